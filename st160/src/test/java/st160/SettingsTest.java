/*
 * Checks that the high-voltage, preset-time and runs panels change both their shown value and the
 * device's setting, through the up and down buttons, typed text and valueControl. Typed text is
 * rounded, capped per model or rejected, and the counter background shows whether HV is zero. Each
 * change runs on the event thread via edt, so the asserts see the finished result.
 */
package st160;

import static org.junit.Assert.*;

import java.awt.Color;

import org.junit.Test;

/**
 * High voltage, preset time and number of runs, set on the panels and on the device.
 */
public class SettingsTest extends GuiFixture {
	
	static void type(stPanel panel, String text) {
		// Sets the text and posts an action event, the same path as pressing Enter in the field.
		edt(() -> { panel.stInput.setText(text); panel.stInput.postActionEvent(); return null; });
	}
	
	@Test
	public void highVoltageButtonsAndTypedValueReachTheDevice() throws Exception {
		start(ST160);
		// Two clicks of the up button end at 40 on panel and device, with the counter background
		// red.
		edt(() -> { gui.hVoltage.stButton1.doClick(); gui.hVoltage.stButton1.doClick(); return null; });
		assertEquals(40, gui.hVoltage.getDisplayValue().intValue());
		assertEquals(40, gui.stCommand.readHighVoltage());
		assertEquals(Color.RED, gui.hVoltage.counter.getBackground());
		// 603 is shown and sent as 600; 1000 is capped to 800 on an ST160; the text "high" is
		// rejected and the field shows 800 again; one down click from 800 gives 780.
		type(gui.hVoltage, "603");
		assertEquals(600, gui.hVoltage.getDisplayValue().intValue());
		assertEquals(600, gui.stCommand.readHighVoltage());
		type(gui.hVoltage, "1000");
		assertEquals(800, gui.stCommand.readHighVoltage());
		type(gui.hVoltage, "high");
		assertEquals("800", gui.hVoltage.stInput.getText());
		edt(() -> { gui.hVoltage.stButton2.doClick(); return null; });
		assertEquals(780, gui.stCommand.readHighVoltage());
		type(gui.hVoltage, "0");
		assertEquals(Color.BLUE, gui.hVoltage.counter.getBackground());
	}
	
	@Test
	public void highVoltageOfAnST360OrST370GoesTo1200AsShown() throws Exception {
		// The ST360 caps typed 1500 at 1200 on both panel and device.
		start("pid_0360;00054321");
		type(gui.hVoltage, "1500");
		assertEquals(1200, gui.hVoltage.getDisplayValue().intValue());
		assertEquals(1200, gui.stCommand.readHighVoltage());
		closeProgram();
		// the ST370 is capped only by the panel, and the device gets what it shows
		start("pid_0370;00037000");
		type(gui.hVoltage, "1250");
		assertEquals(1200, gui.hVoltage.getDisplayValue().intValue());
		assertEquals(1200, gui.stCommand.readHighVoltage());
		type(gui.hVoltage, "2000");
		assertEquals(1200, gui.stCommand.readHighVoltage());
		// At 1200 an up click leaves the device at 1200.
		edt(() -> { gui.hVoltage.stButton1.doClick(); return null; });
		assertEquals(1200, gui.stCommand.readHighVoltage());
	}
	
	@Test
	public void presetTimeStepsThroughTheTimeTable() throws Exception {
		start(ST160);
		// Eleven up clicks reach index 11, shown as 15 s; 60 more stop at index 54, shown as
		// 86400; 60 down clicks return to index 0, shown as 0.
		edt(() -> { for (int i = 0; i < 11; i++) gui.pTime.stButton1.doClick(); return null; });
		assertEquals("15", gui.pTime.value.getText());
		assertEquals(11, gui.stCommand.readPresetTime());
		edt(() -> { for (int i = 0; i < 60; i++) gui.pTime.stButton1.doClick(); return null; });
		assertEquals("86400", gui.pTime.value.getText());
		assertEquals(54, gui.stCommand.readPresetTime());
		edt(() -> { for (int i = 0; i < 60; i++) gui.pTime.stButton2.doClick(); return null; });
		assertEquals("0", gui.pTime.value.getText());
		assertEquals(0, gui.stCommand.readPresetTime());
	}
	
	@Test
	public void runsAreSetNeverBelowZeroAndCountedDown() throws Exception {
		start(ST160);
		// Runs rise one per click; three down clicks from 2 stop at 0 rather than -1, and typed -4
		// is also held at 0.
		edt(() -> { gui.runs.stButton1.doClick(); gui.runs.stButton1.doClick(); return null; });
		assertEquals(2, gui.runs.getDisplayValue().intValue());
		edt(() -> { for (int i = 0; i < 3; i++) gui.runs.stButton2.doClick(); return null; });
		assertEquals(0, gui.runs.getDisplayValue().intValue());
		type(gui.runs, "-4");
		assertEquals(0, gui.runs.getDisplayValue().intValue());
		type(gui.runs, "5");
		// setInitialRuns records 5; decrementRuns then shows 4 while the initial count stays 5.
		edt(() -> { gui.runs.setInitialRuns(); gui.runs.decrementRuns(); return null; });
		assertEquals(4, gui.runs.getDisplayValue().intValue());
		assertEquals(5, gui.runs.getInitialRuns());
	}
	
	@Test
	public void valueControlSetsPanelAndDevice() throws Exception {
		start(ST160);
		edt(() -> {
			// 452 V is stored and sent as 450.
			gui.stateValues.setHighVoltage(452);
			gui.stateValues.setTime(60);
			gui.stateValues.setRunNumber(3);
			return null;
		});
		assertEquals(450, gui.stCommand.readHighVoltage());
		assertEquals(450, gui.stateValues.getHighVoltage());
		assertEquals("60", gui.pTime.value.getText());
		assertEquals(17, gui.stCommand.readPresetTime());
		assertEquals(3, gui.runs.getDisplayValue().intValue());
		// 61 s is not a step of the time table, so the device keeps index 17 from 60 s.
		edt(() -> { gui.stateValues.setTime(61); return null; });
		assertEquals(17, gui.stCommand.readPresetTime());
	}
}
