/*
 * Drives whole counting runs through the GUI and checks the rows recorded and the state of the
 * buttons afterwards. Each test sets the HV, preset time and run count, starts counting from a
 * button, a key or startCounts, and waits for the run to finish. It then reads table cells, whose
 * columns are run number, HV, counts, elapsed time and a date stamp.
 */
package st160;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;

import org.junit.Test;

/**
 * Counting against the stand-in ST160, which counts HV / 20 per second.
 */
public class CountingTest extends GuiFixture {
	
	/**
	 * The settings are applied inside edt, in the same way the other GUI calls in these tests are
	 * made.
	 */
	void setUp(int hv, int seconds, int runs) throws Exception {
		start(ST160);
		edt(() -> {
			gui.stateValues.setHighVoltage(hv);
			gui.stateValues.setTime(seconds);
			gui.stateValues.setRunNumber(runs);
			return null;
		});
	}
	
	Object cell(int row, int column) {
		return gui.data.data.getValueAt(row, column);
	}
	
	@Test
	public void startRecordsOneRowWhenThePresetTimeIsReached() throws Exception {
		// A run count of 0 still gives one run and one row.
		setUp(800, 2, 0);
		edt(() -> { gui.toolBar.start.doClick(); return null; });
		assertFalse(gui.toolBar.start.isEnabled());
		assertFalse(gui.toolBar.open.isEnabled());
		assertFalse(gui.menu.open.isEnabled());
		waitFor(() -> gui.stCommand.readCounts() > 0);
		waitFor(() -> gui.counts.getDisplayValue() > 0 && gui.eTime.getDisplayValue() > 0);
		waitRunDone();
		assertEquals(1, gui.data.getNumberOfRows());
		assertEquals("1", cell(0, 0).toString());
		assertEquals("800", cell(0, 1));
		// 800 V counts 800 / 20 = 40 per second, so a 2 s preset records 80.
		assertEquals("80", cell(0, 2));
		assertEquals("2", cell(0, 3));
		assertTrue(cell(0, 4).toString().matches("\\d\\d/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d [AP]M"));
		assertTrue(gui.toolBar.start.isEnabled());
		assertTrue(gui.toolBar.save.isEnabled());
		assertTrue(gui.menu.save.isEnabled());
		// F1 starts another run, and its row continues the numbering at 2.
		press(KeyEvent.VK_F1, 0);
		waitRunDone();
		assertEquals("2", cell(1, 0).toString());
	}
	
	@Test
	public void stopEndsAnOpenRunAndRecordsIt() throws Exception {
		// A preset of 0 counts until stopped. Here F9 and F10 start and stop the run, and later F1
		// and F2 do the same.
		setUp(800, 0, 0);
		press(KeyEvent.VK_F9, 0);
		waitFor(() -> gui.stCommand.readCounts() >= 40);
		press(KeyEvent.VK_F10, 0);
		waitRunDone();
		assertEquals(1, gui.data.getNumberOfRows());
		// The recorded counts match what the counter reports after the stop.
		assertEquals(gui.stCommand.readCounts().toString(), cell(0, 2));
		assertFalse(gui.stCommand.readMode());
		press(KeyEvent.VK_F1, 0);
		waitFor(() -> gui.stCommand.readMode());
		press(KeyEvent.VK_F2, 0);
		waitRunDone();
		assertEquals(2, gui.data.getNumberOfRows());
	}
	
	@Test
	public void aSequenceCountsTheRunsDownAndRestoresThem() throws Exception {
		// 400 V gives 20 counts a second, so each 1 s run records 20. The run display counts down
		// from 3 during the sequence and is back at 3 afterwards.
		setUp(400, 1, 3);
		gui.stateValues.setPauseTime(1);
		edt(() -> { gui.actions.startCounts(0, true); return null; });
		waitFor(() -> gui.runs.getDisplayValue() == 2);
		waitRunDone();
		assertEquals(3, gui.data.getNumberOfRows());
		for (int i = 0; i < 3; i++) {
			assertEquals(String.valueOf(i + 1), cell(i, 0).toString());
			assertEquals("20", cell(i, 2));
		}
		assertEquals(3, gui.runs.getDisplayValue().intValue());
	}
	
	@Test
	public void aPlateauStepsTheVoltageAndPutsItBack() throws Exception {
		// A step of 50 from 600 gives runs at 600, 650 and 700. The last counts 700 / 20 = 35 in 1
		// s. Afterwards the HV is 600 again on both the panel and the counter.
		setUp(600, 1, 3);
		later(() -> gui.menu.step_voltage.doClick());
		answer("50");
		waitFor(() -> gui.hVoltage.isSplit());
		waitFor(() -> gui.hVoltage.splitTitle.getHeight() > 0);
		edt(() -> { gui.actions.startCounts(0, true); return null; });
		waitRunDone();
		assertEquals("600", cell(0, 1));
		assertEquals("650", cell(1, 1));
		assertEquals("700", cell(2, 1));
		assertEquals("35", cell(2, 2));
		assertEquals(600, gui.hVoltage.getDisplayValue().intValue());
		assertEquals(600, gui.stCommand.readHighVoltage());
		assertFalse(gui.hVoltage.isSplit());
	}
	
	@Test
	public void stopPausesASequenceAndStartRepeatsTheRun() throws Exception {
		setUp(800, 2, 2);
		edt(() -> { gui.actions.startCounts(0, true); return null; });
		waitFor(() -> gui.stCommand.readCounts() > 0);
		edt(() -> { gui.toolBar.stop.doClick(); return null; });
		// A stop during a sequence leaves the run thread WAITING and records no row. Start then
		// repeats the run from its beginning, so both rows still get 80.
		waitFor(() -> gui.actions.run.getState() == Thread.State.WAITING);
		assertTrue(gui.toolBar.start.isEnabled());
		assertEquals(0, gui.data.getNumberOfRows());
		edt(() -> { gui.toolBar.start.doClick(); return null; });
		assertFalse(gui.toolBar.start.isEnabled());
		waitRunDone();
		assertEquals(2, gui.data.getNumberOfRows());
		assertEquals("80", cell(0, 2));
		assertEquals("2", cell(1, 0).toString());
	}
	
	@Test
	public void startWithoutADeviceDoesNothing() throws Exception {
		// With no device started, F1 creates no run thread and Stop stays disabled.
		start();
		press(KeyEvent.VK_F1, 0);
		assertNull(gui.actions.run);
		assertFalse(gui.toolBar.stop.isEnabled());
	}
}
