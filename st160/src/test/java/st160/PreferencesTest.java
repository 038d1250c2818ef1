/*
 * Saves preferences to a properties file named by serial number under a temporary user home, then
 * reloads them through the config button, F4 and load-on-connect. It also enters pause, alarm and
 * volume through input dialogs. savePreferences is the shared setup: it starts an ST160, sets 800,
 * 7, 3, 4 and 20, and answers the save dialog. The checks read both the panels and what the device
 * reports back.
 */
package st160;

import static org.junit.Assert.*;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Preferences saved per serial number, loaded by the config button, F4 or on connect,
 * and the small preset dialogs.
 */
public class PreferencesTest extends GuiFixture {
	
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	@Before
	public void home() {
		// Each test gets a fresh folder as user.home, so saved files land there and no test sees
		// another's preferences.
		System.setProperty("user.home", tmp.getRoot().getPath());
	}
	
	/** Sets HV, preset time, runs, pause and step voltage on panels and device. */
	void set(int hv, int seconds, int runs, int pause, int step) {
		valueControl v = gui.stateValues;
		// All five setters run in one event-thread task, and edt returns only after every one has
		// been applied.
		edt(() -> { v.setHighVoltage(hv); v.setTime(seconds); v.setRunNumber(runs); v.setPauseTime(pause); v.setStepVoltage(step); return null; });
	}
	
	/** Checks the panels, the device and the pause against the values saved in savePreferences. */
	void assertSaved() {
		// Expected order: HV on panel and device (800, 800), preset time on panel and device (7,
		// 7), runs (3), pause (4) and step voltage (20), as set in savePreferences.
		assertEquals("800 800 7 7 3 4 20", gui.hVoltage.value.getText() + " " + gui.stCommand.readHighVoltage() + " "
				+ gui.pTime.value.getText() + " " + gui.stCommand.readPresetTime() + " " + gui.runs.value.getText()
				+ " " + gui.stateValues.getPauseTime() + " " + gui.stateValues.getStepVoltage());
	}
	
	JOptionPane savePreferences(int loadOnConnect) throws Exception {
		start(ST160);
		set(800, 7, 3, 4, 20);
		// With no preferences yet for this serial number, config starts disabled; the save test
		// expects it enabled afterwards.
		assertFalse(gui.toolBar.config.isEnabled());
		later(gui.menu.save_preferences::doClick);
		// The option given here is stored as load_on_connect: YES is read back as true.
		JOptionPane pane = answer(null, loadOnConnect);
		// Waits until the events queued by the save action have been handled.
		edt(() -> null);
		return pane;
	}
	
	void key(int code) {
		press(code, 0);
	}
	
	void restart(String device) throws Exception {
		// closeProgram ends the watch and links, disposes every window and empties the device
		// list, so start lists only the given device.
		closeProgram();
		start(device);
	}
	
	@Test
	public void savePreferencesStoresValuesForThisSerialNumber() throws Exception {
		JOptionPane pane = savePreferences(JOptionPane.YES_OPTION);
		assertTrue(pane.getMessage().toString().contains("connects"));
		Properties p = new Properties();
		p.load(new FileReader(new File(tmp.getRoot(), ".st160/12345.properties")));
		String saved = "";
		// Joins the six stored values with a trailing space each, giving "800 7 3 4 20 true ".
		for (String k : "high_voltage preset_time runs pause_time step_voltage load_on_connect".split(" ")) saved += p.getProperty(k) + " ";
		assertEquals("800 7 3 4 20 true ", saved);
		assertTrue(gui.toolBar.config.isEnabled());
	}
	
	@Test
	public void configButtonAndF4ApplyThem() throws Exception {
		savePreferences(JOptionPane.NO_OPTION);
		set(500, 2, 1, 0, 0);
		edt(() -> { gui.toolBar.config.doClick(); return null; });
		assertSaved();
		set(500, 2, 1, 0, 0);
		key(KeyEvent.VK_F4);
		assertSaved();
		// not while counting, as the button is greyed: the 1 s run keeps its 500 V
		set(500, 1, 0, 0, 0);
		// A run started here keeps the button greyed, so F4 during it must not apply the saved 800
		// V; the first data row beginning "1", "500" shows it did not.
		edt(() -> { gui.actions.startCounts(0, true); return null; });
		key(KeyEvent.VK_F4);
		waitRunDone();
		assertTrue(gui.data.writeTabSeparatedLine(0).startsWith("1\t500\t25\t1\t"));
		restart(ST160);
		// Saved with NO, so the restart leaves HV at 0, yet config is still enabled for this
		// serial number.
		assertEquals(0, gui.hVoltage.getDisplayValue().intValue());
		assertTrue(gui.toolBar.config.isEnabled());
	}
	
	@Test
	public void loadOnConnectOnlyForTheSameDevice() throws Exception {
		savePreferences(JOptionPane.YES_OPTION);
		restart(ST160);
		assertSaved();
		assertTrue(gui.toolBar.config.isEnabled());
		// Another serial number, 54321, gets neither the saved values nor an enabled config
		// button, and F4 leaves panel and device at 0.
		restart("pid_0160;00054321");
		assertEquals(0, gui.hVoltage.getDisplayValue().intValue());
		assertFalse(gui.toolBar.config.isEnabled());
		key(KeyEvent.VK_F4);
		assertEquals(0, gui.hVoltage.getDisplayValue().intValue());
		assertEquals(0, gui.stCommand.readHighVoltage());
	}
	
	void enter(JMenuItem item, String input) {
		later(item::doClick);
		// Answers with OK and the given text as the input value.
		answer(input);
		edt(() -> null);
	}
	
	@Test
	public void pauseAlarmAndVolumeReachRunsDeviceAndFile() throws Exception {
		start(ST160);
		set(800, 1, 2, 0, 0);
		enter(gui.menu.pause_time, "2");
		enter(gui.menu.alarm_level, "7");
		enter(gui.menu.volume, "3");
		long t = System.currentTimeMillis();
		edt(() -> { gui.actions.startCounts(0, true); return null; });
		waitRunDone();
		// two 1 s runs with a 2 s pause between them
		assertTrue(System.currentTimeMillis() - t >= 3900);
		assertEquals(2, gui.data.getNumberOfRows());
		File f = tmp.newFile();
		later(gui.menu.save::doClick);
		chooseFile(f);
		edt(() -> null);
		// the header reads alarm and volume back from the device
		List<String> lines = Files.readAllLines(f.toPath());
		assertEquals("Pause Time\t2 Alarm Level\t7 Volume\t3", lines.get(3) + " " + lines.get(4) + " " + lines.get(7));
	}
	
	@Test
	public void emptyNonNumericOrOutOfRangeEntryChangesNothing() throws Exception {
		start(ST160);
		// Known values are set directly first, so a rejected entry shows up as no change.
		edt(() -> { gui.stateValues.setPauseTime(4); gui.stateValues.setAlarmPoint(7); gui.stateValues.setVolume(3); return null; });
		enter(gui.menu.pause_time, "");
		enter(gui.menu.alarm_level, "abc");
		enter(gui.menu.volume, " ");
		assertEquals("4 7 3", gui.stateValues.getPauseTime() + " " + gui.stCommand.readAlarm() + " " + gui.stCommand.readVolume());
		// The device takes one byte: another level is not sent, and the link stays in step.
		enter(gui.menu.alarm_level, "300");
		enter(gui.menu.volume, "-1");
		assertEquals("7 3", gui.stCommand.readAlarm() + " " + gui.stCommand.readVolume());
	}
}
