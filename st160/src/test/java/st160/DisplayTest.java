/*
 * Checks the counts panel modes, the CPS/CPM switch, the two rate meter windows and the graph
 * window against a running ST160 at 800 V with a 2 s preset. Tests switch views and open windows
 * with menu and toolbar clicks inside edt, start a run, then poll until the shown values reach the
 * expected rate. The analog meter's auto-ranging is also checked on its own, outside any window.
 */
package st160;

import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.junit.Test;

/**
 * The counts panel's modes, CPS/CPM, the rate meter windows and the graph, counting
 * against the stand-in with a 2 s preset (800 V: 40 counts/s).
 */
public class DisplayTest extends GuiFixture {
	
	void start800() throws Exception {
		start(ST160);
		setHV(800);
		edt(() -> { gui.stateValues.setTime(2); return null; });
	}
	
	void setHV(int hv) {
		edt(() -> { gui.stateValues.setHighVoltage(hv); return null; });
	}
	
	static void click(AbstractButton b) {
		edt(() -> { b.doClick(); return null; });
	}
	
	void count() {
		edt(() -> { gui.actions.startCounts(0, true); return null; });
	}
	
	/** Answers the graph dialog with these X and Y columns. */
	static void chooseAxes(int x, int y) {
		// The panel holds a label, the X box, a label and the Y box in that order, so components 1
		// and 3 are the boxes. Setting OK_OPTION on the pane closes it as if OK were pressed.
		JOptionPane pane = dialogWith(JOptionPane.class);
		edt(() -> {
			JPanel p = (JPanel) pane.getMessage();
			((JComboBox<?>) p.getComponent(1)).setSelectedIndex(x);
			((JComboBox<?>) p.getComponent(3)).setSelectedIndex(y);
			pane.setValue(JOptionPane.OK_OPTION);
			return null;
		});
	}
	
	static void close(Window w) {
		edt(() -> { w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)); return null; });
		// The empty call is queued after the closing event, so the window's close handling has run
		// by the time it returns.
		edt(() -> null);
	}
	
	@Test
	public void viewItemsSwitchTheCountsPanel() throws Exception {
		start800();
		click(gui.menu.digital_view);
		count();
		// 800 V gives 800 / 20 = 40 counts a second, shown as CPS.
		waitFor(() -> "40".equals(gui.counts.value.getText()));
		assertEquals("Digital Count Rate:  CPS", gui.counts.label.getText());
		click(gui.menu.analog_view);
		AnalogPanel meter = gui.counts.analog_display;
		waitFor(() -> meter.rate == 40);
		assertTrue(meter.isShowing());
		assertEquals("ST160", meter.model_label);
		assertEquals("CPS", meter.rate_type_label);
		// 40 is off the 10 scale, so it reads on x10
		assertEquals(10, meter.multiplier);
		waitRunDone();
		click(gui.menu.counts_view);
		assertEquals("Counts", gui.counts.label.getText());
		// After the run, the counts view shows the total: 40 × 2 s = 80.
		assertEquals("80", gui.counts.value.getText());
		assertTrue(gui.counts.value.isShowing());
	}
	
	@Test
	public void cpmShowsSixtyTimesTheRateEverywhere() throws Exception {
		start800();
		click(gui.menu.cpm);
		click(gui.menu.digital_view);
		assertEquals("Digital Count Rate:  CPM", gui.counts.label.getText());
		click(gui.menu.digital_meter);
		click(gui.menu.analog_meter);
		count();
		// CPM is 40 × 60 = 2400. A full scale of 600 is exceeded, so the meter reads on ×10, up to
		// 6000.
		waitFor(() -> "2400".equals(gui.counts.value.getText()) && "2400".equals(gui.drm.value.getText())
				&& gui.arm.meter.rate == 2400);
		assertEquals("CPM", gui.drm.unit.getText());
		assertEquals("CPM", gui.arm.meter.rate_type_label);
		assertEquals(600, gui.arm.meter.full_scale);
		assertEquals(10, gui.arm.meter.multiplier);
		click(gui.menu.analog_view);
		assertEquals("Analog Count Rate:  CPM", gui.counts.label.getText());
		waitFor(() -> gui.counts.analog_display.rate == 2400);
		assertEquals("CPM", gui.counts.analog_display.rate_type_label);
		waitRunDone();
		// Switching back to CPS relabels the analog panel that is already showing.
		click(gui.menu.cps);
		assertEquals("Analog Count Rate:  CPS", gui.counts.label.getText());
		assertEquals("CPS", gui.counts.analog_display.rate_type_label);
	}
	
	@Test
	public void rateMetersFollowTheRateUntilClosed() throws Exception {
		start800();
		click(gui.menu.digital_meter);
		click(gui.menu.analog_meter);
		digitalRateMeter drm = gui.drm;
		analogRateMeter arm = gui.arm;
		assertTrue(drm.isShowing() && arm.isShowing());
		count();
		waitFor(() -> "40".equals(drm.value.getText()) && arm.meter.rate == 40);
		waitRunDone();
		click(gui.toolBar.erase);
		assertEquals("0", drm.value.getText());
		// the last reading of a run may come after the counter stopped, as 0
		int shown = arm.meter.rate;
		close(drm);
		close(arm);
		setHV(400);
		count();
		waitRunDone();
		assertEquals("40", gui.data.data.getValueAt(0, 2));
		// Closed meters are no longer updated: the digital one keeps 0 and the analog one keeps
		// its last rate, even though this run counted 40.
		assertEquals("0", drm.value.getText());
		assertEquals(shown, arm.meter.rate);
		// closed, they can be opened again
		click(gui.menu.digital_meter);
		// Reopening creates a new window object instead of reusing the closed one.
		assertNotSame(drm, gui.drm);
	}
	
	@Test
	public void graphPlotsChosenColumnsFollowsRunsAndSelectedRows() throws Exception {
		start800();
		count();
		waitRunDone();
		setHV(400);
		count();
		waitRunDone();
		later(() -> gui.toolBar.graph.doClick());
		chooseAxes(1, 2);
		waitFor(() -> gui.sgw != null && gui.sgw.isShowing());
		StGraphWindow w = gui.sgw;
		assertEquals("HV", gui.data.columns[w.model.x_data_column]);
		assertEquals("Counts", gui.data.columns[w.model.y_data_column]);
		// The points are stored flat as x, y pairs per row: (800, 80) then (400, 40).
		assertArrayEquals(new int[] { 800, 80, 400, 40 }, w.model.data_points);
		assertFalse(gui.toolBar.graph.isEnabled());
		assertFalse(gui.menu.create_graph.isEnabled());
		setHV(600);
		count();
		waitRunDone();
		// While open, the graph gets each new row appended, here (600, 60).
		assertArrayEquals(new int[] { 800, 80, 400, 40, 600, 60 }, w.model.data_points);
		close(w);
		assertTrue(gui.toolBar.graph.isEnabled());
		assertTrue(gui.menu.create_graph.isEnabled());
		// with rows selected only they are plotted
		edt(() -> { gui.data.dataTable.setRowSelectionInterval(1, 1); return null; });
		later(() -> gui.menu.create_graph.doClick());
		chooseAxes(0, 2);
		waitFor(() -> gui.sgw != w && gui.sgw.isShowing());
		assertArrayEquals(new int[] { 2, 40 }, gui.sgw.model.data_points);
	}
	
	@Test
	public void meterAutoRangesByTens() {
		// A rate of 600 on a 600 scale stays ×1. 6001 is past 600 × 10, so it moves to ×100. With
		// the last argument false, the multiplier stays 1. The final paint on an image makes any
		// drawing error fail the test.
		AnalogPanel p = new AnalogPanel(300, 200);
		p.setRate(600, 600, true);
		assertEquals(1, p.multiplier);
		p.setRate(6001, 600, true);
		assertEquals(100, p.multiplier);
		p.setRate(6001, 600, false);
		assertEquals(1, p.multiplier);
		p.setSize(300, 200);
		p.paint(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB).getGraphics());
	}
}
