/*
 * Edits the device list while the program runs and checks that the watch connects, asks,
 * disconnects and reconnects to match it. Titles are polled with waitTitle, since the watch acts
 * on its own thread. Other tests cover the analog meter's connected flag across unplug and replug,
 * a sequence cut short by an unplug, and the ST260's battery display and listener thread.
 */
package st160;

import static org.junit.Assert.*;

import java.awt.Color;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * The device watch, editing the stand-in's device list while the program runs, and the
 * ST260 (the test JVM's ZALDETRO_BATTERY is 20, see the pom).
 */
public class WatchTest extends GuiFixture {
	
	static final String NONE = "No Device Connected - version 1.2.05";
	static final String SN = " ST160 - USB - SN 12345 - version 1.2.05";
	
	void waitTitle(String title) {
		waitFor(() -> title.equals(gui.getTitle()));
		edt(() -> null);
	}
	
	@Test
	public void pluggedInDeviceOpensAsAtStart() throws Exception {
		start();
		// The device appears after start, and the watch must open it as a device present at start
		// would be.
		plug(ST160);
		waitTitle(SN);
		assertTrue(gui.toolBar.start.isEnabled());
		assertTrue(gui.hVoltage.stButton1.isVisible());
		assertTrue(gui.pTime.stButton1.isVisible());
		assertTrue(gui.menu.presets.isEnabled());
		assertFalse(gui.menu.connect_serial.isEnabled());
	}
	
	@Test
	public void cancelledChoiceIsNotOfferedAgainUntilTheListChanges() throws Exception {
		start();
		plug(ST160, "pid_0360;00054321");
		// Cancels the choice offered for two devices; with the list unchanged no dialog may
		// follow, and a one-device list then connects.
		answer(null, JOptionPane.CANCEL_OPTION);
		noDialogComes();
		assertEquals(NONE, gui.getTitle());
		plug(ST160);
		waitTitle(SN);
	}
	
	@Test
	public void unplugClosesAndReplugReconnects() throws Exception {
		start(ST160);
		assertFalse(gui.comm.deviceLost());
		// The meter is opened now and kept as arm, so the same meter is checked across unplug and
		// replug.
		edt(() -> { gui.menu.analog_meter.doClick(); return null; });
		analogRateMeter arm = gui.arm;
		plug();
		waitTitle(NONE);
		assertFalse(gui.toolBar.start.isEnabled());
		assertFalse(arm.meter.device_connected);
		plug(ST160);
		waitTitle(SN);
		assertTrue(arm.meter.device_connected);
		edt(() -> {
			gui.stateValues.setTime(2);
			gui.stateValues.setHighVoltage(800);
			gui.toolBar.start.doClick();
			return null;
		});
		// A 2 s run at 800 V must drive the reopened meter's rate to 40.
		waitFor(() -> arm.meter.rate == 40);
		waitRunDone();
	}
	
	@Test
	public void unplugDuringASequenceLeavesStartOff() throws Exception {
		start(ST160);
		edt(() -> {
			gui.stateValues.setTime(2);
			gui.stateValues.setHighVoltage(800);
			gui.stateValues.setRunNumber(2);
			gui.stateValues.setPauseTime(2);
			gui.toolBar.start.doClick();
			return null;
		});
		// unplugged in the pause after the first run
		waitFor(() -> gui.data.getNumberOfRows() == 1);
		plug();
		waitTitle(NONE);
		// The run thread must end after the unplug, and start must stay disabled.
		waitRunDone();
		assertFalse(gui.toolBar.start.isEnabled());
		// a meter opened now says there is no device
		edt(() -> { gui.menu.analog_meter.doClick(); return null; });
		assertFalse(gui.arm.meter.device_connected);
	}
	
	@Test
	public void st260ShowsItsBatteryAndCounts() throws Exception {
		start("pid_0260;00011111");
		assertEquals(" ST260 - USB - SN 11111 - version 1.2.05", gui.getTitle());
		assertFalse(gui.toolBar.config.isVisible());
		// An ST260 hides config and shows battery life, expected at 20% in red.
		assertTrue(gui.toolBar.battery_life.isVisible());
		waitFor(() -> "Battery Life: 20%".equals(gui.toolBar.battery_life.getString()));
		assertEquals(Color.RED, gui.toolBar.battery_life.getForeground());
		// the listener puts the device's value back
		edt(() -> { gui.toolBar.setBatteryLife(50); return null; });
		assertEquals(Color.BLUE, gui.toolBar.battery_life.getForeground());
		waitFor(() -> "Battery Life: 20%".equals(gui.toolBar.battery_life.getString()));
		assertEquals(Color.RED, gui.toolBar.battery_life.getForeground());
		assertFalse(gui.hVoltage.stButton1.isVisible());
		assertTrue(gui.counts.analog_display.isShowing());
		assertEquals("ST260", gui.counts.analog_display.model_label);
		assertTrue(gui.menu.presets.isEnabled());
		assertFalse(gui.menu.step_voltage.isEnabled());
		edt(() -> {
			gui.stateValues.setTime(2);
			gui.toolBar.start.doClick();
			return null;
		});
		waitRunDone();
		// Row 0 reads 500 in column 1 and 50 in column 2.
		assertEquals("500", gui.data.data.getValueAt(0, 1));
		assertEquals("50", gui.data.data.getValueAt(0, 2));
		// The thread is kept before unplugging, so it can be watched until it ends.
		Thread listener = gui.actions.listener_260;
		plug();
		waitTitle(NONE);
		waitFor(() -> !listener.isAlive());
		assertFalse(gui.actions.is260ListenerActive());
	}
}
