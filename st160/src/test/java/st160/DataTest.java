/*
 * Checks how recorded rows leave and return through files, the printer and the erase paths. Each
 * test starts a window with or without an ST160 and fills the table by running, opening a file or
 * adding rows directly. It then drives toolbar buttons, menu items and keys, answering each
 * chooser with a file from a temporary folder. The results are compared with the files' lines, the
 * table, the panels and the enabled state of the items.
 */
package st160;

import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DebugGraphics;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The recorded rows are saved, opened, erased, printed and saved as they come.
 */
public class DataTest extends GuiFixture {
	
	/**
	 * A fresh folder for each test, so files from one test never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	
	/** An ST160 at 800 V with a 2 s preset; one run gives the row 1, 800, 80, 2. */
	void startAt800() throws Exception {
		start(ST160);
		edt(() -> { gui.stateValues.setHighVoltage(800); gui.stateValues.setTime(2); return null; });
	}
	
	void run() {
		edt(() -> { gui.actions.startCounts(0, true); return null; });
		waitRunDone();
	}
	
	/** Clicks, then picks this file in the chooser the click opens. */
	void clickChoose(AbstractButton b, File f) {
		// The chooser opened by the click is modal, and doClick would not return until it closed.
		// The click is therefore queued so that chooseFile can answer it.
		later(b::doClick);
		chooseFile(f);
		edt(() -> null);
	}
	
	/** Presses a key as the window's key listeners get it; a file, if given, is chosen next. */
	void key(int code, int modifiers, File f) {
		press(code, modifiers);
		if (f != null) chooseFile(f);
		edt(() -> null);
	}
	
	File write(String... lines) throws Exception {
		return Files.write(tmp.newFile().toPath(), Arrays.asList(lines)).toFile();
	}
	
	static List<String> lines(File f) throws Exception {
		return Files.readAllLines(f.toPath());
	}
	
	@Test
	public void saveWritesHeaderAndRowsFromToolbarMenuAndCtrlS() throws Exception {
		startAt800();
		// Save and print, in both the toolbar and the menu, stay off while the table is empty and
		// turn on after the first row.
		AbstractButton[] items = { gui.toolBar.save, gui.menu.save, gui.toolBar.print, gui.menu.print };
		for (AbstractButton b : items) assertFalse(b.isEnabled());
		run();
		for (AbstractButton b : items) assertTrue(b.isEnabled());
		File f = tmp.newFile();
		clickChoose(gui.toolBar.save, f);
		List<String> a = lines(f);
		// The expected file is eight "name<tab>value" lines, a blank line, two heading lines, then
		// the row. The lines are joined with "|" to compare them in one string. Number of Runs is
		// 0 because it was never set.
		assertEquals("Description\t|Number of Runs\t0|Preset Time\t2|Pause Time\t0|Alarm Level\t0|High Voltage\t800|"
				+ "Step Voltage\t0|Volume\t0||Run\tHigh\t\tElapsed|Number\tVoltage\tCounts\tTime\tDate/Time|"
				+ gui.data.writeTabSeparatedLine(0), String.join("|", a));
		clickChoose(gui.menu.save, f = tmp.newFile());
		assertEquals(a, lines(f));
		key(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK, f = tmp.newFile());
		assertEquals(a, lines(f));
		// A save whose writes fail says so.
		later(gui.toolBar.save::doClick);
		// /dev/full opens but fails every write with "no space", so only the message path is
		// tested.
		chooseFile(new File("/dev/full"));
		assertTrue(answer(null).getMessage().toString().startsWith("Unable to save"));
	}
	
	/**
	 * A saved file with three runs and a step of 20. Each data row ends with a tab after the date.
	 */
	static final String[] SAVED = { "Description\tShelf sample", "Number of Runs\t3", "Preset Time\t2",
			"Pause Time\t5", "Alarm Level\t0", "High Voltage\t800", "Step Voltage\t20", "Volume\t0", "",
			"Run\tHigh\t\tElapsed", "Number\tVoltage\tCounts\tTime\tDate/Time",
			"1\t800\t80\t2\t01/02/24 10:11:12 AM\t", "2\t820\t82\t2\t01/02/24 10:11:15 AM\t" };
	
	@Test
	public void openRefillsTableAndSettingsWithoutDevice() throws Exception {
		File saved = write(SAVED), f = tmp.newFile();
		start();
		clickChoose(gui.toolBar.open, saved);
		// Index 12 is the second data row. Writing row 1 back reproduces it exactly, including the
		// trailing tab.
		assertEquals(SAVED[12], gui.data.writeTabSeparatedLine(1));
		// The header values come back with no device connected: description, pause 5, HV 800,
		// preset 2 and runs 3.
		assertEquals("2 Shelf sample 5 800 2 3", gui.data.getNumberOfRows() + " " + gui.stateValues.getDescription() + " "
				+ gui.stateValues.getPauseTime() + " " + gui.hVoltage.value.getText() + " " + gui.pTime.value.getText()
				+ " " + gui.runs.value.getText());
		assertTrue(gui.toolBar.save.isEnabled() && gui.menu.save.isEnabled() && gui.toolBar.erase.isEnabled());
		clickChoose(gui.menu.save, f);
		// Saving straight after opening rewrites the file line for line.
		assertEquals(Arrays.asList(SAVED), lines(f));
		String[] blank = SAVED.clone();
		// An empty description value opens as an empty string.
		blank[0] = "Description\t";
		clickChoose(gui.menu.open, write(blank));
		assertEquals("2 ", gui.data.getNumberOfRows() + " " + gui.stateValues.getDescription());
		key(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK, saved);
		assertEquals(2, gui.data.getNumberOfRows());
	}
	
	@Test
	public void fileThatIsNotDataIsRefused() throws Exception {
		File note = write("12 03 lab meeting: notes on the new counter");
		start();
		clickChoose(gui.toolBar.open, write(SAVED));
		later(gui.toolBar.open::doClick);
		chooseFile(note);
		// The refusal message names the file. The table opened before it is left empty and Save is
		// greyed.
		assertTrue(answer(null).getMessage().toString().contains(note.getName()));
		edt(() -> null);
		assertEquals(0, gui.data.getNumberOfRows());
		assertFalse(gui.toolBar.save.isEnabled());
	}
	
	@Test
	public void eraseWaitsForTheRunThenClearsFromToolbarAndKeys() throws Exception {
		startAt800();
		// One row is added by hand before the run, which is why two rows follow it.
		edt(() -> { gui.data.addRecord(new Object[] { 1, "800", "80", "2", "x" }); gui.actions.startCounts(0, true); return null; });
		waitFor(() -> gui.counts.isDisplaying());
		// Erase and open are greyed while counting, so their keys do nothing either.
		for (int k : new int[] { KeyEvent.VK_F3, KeyEvent.VK_F11, KeyEvent.VK_O }) {
			key(k, k == KeyEvent.VK_O ? KeyEvent.CTRL_DOWN_MASK : 0, null);
			assertNull(shownDialog());
		}
		waitRunDone();
		assertEquals(2, gui.data.getNumberOfRows());
		edt(() -> { gui.toolBar.erase.doClick(); return null; });
		// Erase zeroes the table, counts and elapsed time but keeps HV 800 and the 2 s preset.
		assertEquals("0 0 0 800 2", gui.data.getNumberOfRows() + " " + gui.counts.value.getText() + " "
				+ gui.eTime.value.getText() + " " + gui.hVoltage.value.getText() + " " + gui.pTime.value.getText());
		assertFalse(gui.toolBar.erase.isEnabled() || gui.toolBar.save.isEnabled() || gui.menu.save.isEnabled());
		edt(() -> { gui.menu.save_before_clear.doClick(); return null; });
		File kept = tmp.newFile();
		for (int k : new int[] { KeyEvent.VK_F3, KeyEvent.VK_F11 }) {
			edt(() -> { gui.data.addRecord(new Object[] { 1, "800", "80", "2", "x" }); gui.eTime.setSTPanelValue(2); return null; });
			key(k, 0, kept);
			assertEquals("1\t800\t80\t2\tx\t", lines(kept).get(11));
			assertEquals(0, gui.data.getNumberOfRows() + gui.stateValues.getElapsedTime());
		}
	}
	
	/**
	 * Returns the first showing dialog among all windows, or null if none is showing.
	 */
	static Dialog shownDialog() {
		for (Window w : Window.getWindows()) {
			if (w instanceof Dialog && w.isShowing()) return (Dialog) w;
		}
		return null;
	}
	
	@Test
	public void printShowsDialogAndPrintsFixedWidthLines() throws Exception {
		startAt800();
		gui.stateValues.setDescription("Shelf sample");
		run();
		for (AbstractButton b : new AbstractButton[] { gui.toolBar.print, gui.menu.print }) {
			later(b::doClick);
			waitFor(() -> shownDialog() != null);
			edt(() -> { Dialog d = shownDialog(); d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)); return null; });
			waitFor(() -> shownDialog() == null);
		}
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// LOG_OPTION makes DebugGraphics write each drawing call to the log stream, so the printed
		// strings can be read back as text.
		DebugGraphics g = new DebugGraphics(new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).createGraphics());
		DebugGraphics.setLogStream(new PrintStream(log, true));
		g.setDebugOptions(DebugGraphics.LOG_OPTION);
		// One row fits on page 0, so page 1 reports NO_SUCH_PAGE.
		int[] pages = edt(() -> new int[] { gui.actions.print(g, new PageFormat(), 0), gui.actions.print(g, new PageFormat(), 1) });
		DebugGraphics.setLogStream(System.out);
		assertArrayEquals(new int[] { Printable.PAGE_EXISTS, Printable.NO_SUCH_PAGE }, pages);
		assertTrue(log.toString().contains("family=Monospaced"));
		List<String> drawn = new ArrayList<String>();
		for (String l : log.toString().split("\\R")) {
			// Strips the log text around each drawn string, leaving only what was drawn.
			if (l.contains("Drawing string")) drawn.add(l.replaceAll(".*Drawing string: \"|\" at: .*", ""));
		}
		// The drawn lines are, in order: description, summary, a blank line, headings, then the
		// first row.
		String head = drawn.get(3), row = drawn.get(4);
		assertEquals(Arrays.asList("Shelf sample", "", row), Arrays.asList(drawn.get(0), drawn.get(2), gui.data.writeFormattedLine(0)));
		assertTrue(drawn.get(1), drawn.get(1).startsWith("Runs: 1   Elapsed: 2   HV: 800"));
		// The headings end where the right-aligned values end.
		assertEquals(row.indexOf(" 800 ") + 4, head.indexOf("HV") + 2);
		assertEquals(row.indexOf(" 80 ") + 3, head.indexOf("Counts") + 6);
		assertEquals(row.indexOf(" 2 ") + 2, head.indexOf("Elapsed") + 7);
	}
	
	@Test
	public void continuousSaveAppendsEachRowUntilUnticked() throws Exception {
		startAt800();
		File live = tmp.newFile();
		clickChoose(gui.menu.continuous_save, live);
		assertTrue(gui.menu.continuous_save.isSelected());
		run();
		// The live file gets only the row, with no header lines.
		assertEquals(Arrays.asList(gui.data.writeTabSeparatedLine(0)), lines(live));
		edt(() -> { gui.menu.continuous_save.doClick(); return null; });
		assertFalse(gui.stateValues.isContinuousSaveSet());
		String row = gui.data.writeTabSeparatedLine(0);
		edt(() -> { gui.data.clearDisplay(); return null; });
		// The headerless live file still opens back into the same single row.
		clickChoose(gui.toolBar.open, live);
		assertEquals(1, gui.data.getNumberOfRows());
		assertEquals(row, gui.data.writeTabSeparatedLine(0));
	}
	
	@Test
	public void descriptionGoesIntoTheSavedHeader() throws Exception {
		startAt800();
		later(gui.menu.description::doClick);
		// The description entered through the menu becomes the value of the first header line.
		answer("Shelf sample 3");
		run();
		File f = tmp.newFile();
		clickChoose(gui.menu.save, f);
		assertEquals("Description\tShelf sample 3", lines(f).get(0));
	}
}
