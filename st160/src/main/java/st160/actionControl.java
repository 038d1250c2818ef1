package st160;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Properties;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * What the toolbar, menu and keys ask for: runs, files, printing, preferences and the ST260's
 * battery listener. Printing goes through print(), one page of fixed-width lines at a time.
 */
public class actionControl implements Printable {
	
	GUI stGui;
	stDialogs dialogs = new stDialogs();
	runThread run = null;
	Thread listener_260 = null;
	Properties config = new Properties();
	
	public actionControl(GUI g) {
		stGui = g;
	}
	
	class stDialogs {
		// The device list whose selection was cancelled; the watch does not offer it again.
		String cancelled_list = null;
		
		// Hands the chosen device to valueControl; cancel leaves it null.
		public void usbSelectionDialogCommSTX(String[] devices) {
			stGui.stateValues.selected_device = (String) JOptionPane.showInputDialog(stGui,
					"Select a device:", "USB Devices", JOptionPane.QUESTION_MESSAGE, null,
					devices, devices[0]);
			cancelled_list = stGui.stateValues.selected_device == null ? Arrays.toString(devices) : null;
		}
	}
	
	/**
	 * Starts a run or sequence while a device is connected and nothing runs; a paused sequence is
	 * resumed instead, and its interrupted run is repeated.
	 */
	public void startCounts(int initialPause, boolean reset) {
		if (!isConnected()) {
			return;
		}
		if (run != null && run.isAlive()) {
			if (run.paused) {
				synchronized (run) {
					run.paused = false;
					run.notifyAll();
				}
				countingState();
			}
			return;
		}
		stGui.hVoltage.setInitialHighVoltage();
		stGui.hVoltage.setInitialStepVoltage();
		stGui.pTime.setInitialPresetTime();
		stGui.runs.setInitialRuns();
		if (reset) {
			stGui.stCommand.reset();
		}
		countingState();
		run = new runThread(stGui, stGui.runs.getInitialRuns(), stGui.stateValues.getPauseTime(),
				stGui.hVoltage.getStepVoltage(), initialPause);
		run.start();
	}
	
	protected void countingState() {
		stGui.toolBar.setCountingButtonState();
		stGui.toolBar.disableFileOptions();
		stGui.menu.disableFileOptions();
	}
	
	/**
	 * Stops the device; a sequence is paused first, so the run it stops is not recorded.
	 */
	public void stopCounts() {
		if (!isConnected()) {
			return;
		}
		if (run != null && run.isAlive() && run.number_of_runs > 0) {
			run.paused = true;
		}
		stGui.stCommand.stopCounts();
		stGui.toolBar.setStopButtonState();
	}
	
	public void clearData(boolean save) {
		if (isCounting()) {
			return;
		}
		if (save && stGui.data.isPopulated()) {
			saveFile();
		}
		stGui.eraseAll();
		// eraseAll zeroes the displays, so show what the device holds again.
		if (isConnected()) {
			stGui.stCommand.reset();
			stGui.stateValues.setHighVoltage(stGui.stCommand.readHighVoltage());
			stGui.stateValues.setTime(stGui.stateValues.convertTimeIndexToPresetTime(stGui.stCommand.readPresetTime()));
		}
		stGui.toolBar.enableFileOptions();
		stGui.menu.enableFileOptions();
		stGui.toolBar.disableClear();
	}
	
	public void saveFile() {
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(stGui) == JFileChooser.APPROVE_OPTION) {
			try {
				stGui.writeData(new BufferedWriter(new FileWriter(chooser.getSelectedFile())));
			} catch (Exception e) {
				JOptionPane.showMessageDialog(stGui, "Unable to save: " + e.getMessage());
			}
		}
	}
	
	/**
	 * Refills the table from a saved file; a line the GUI does not recognise stops the load.
	 */
	public void openFile() {
		if (isCounting()) {
			return;
		}
		JFileChooser chooser = new JFileChooser();
		if (chooser.showOpenDialog(stGui) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		File f = chooser.getSelectedFile();
		stGui.data.clearDisplay();
		// A header with no description leaves none.
		stGui.stateValues.setDescription("");
		try {
			BufferedReader in = new BufferedReader(new FileReader(f));
			String line;
			try {
				while ((line = in.readLine()) != null) {
					if (!stGui.readData(line)) {
						throw new Exception(line);
					}
				}
			} finally {
				in.close();
			}
			// Each row's run and counts must be numbers, as the graph reads them.
			stGui.data.getDataPoints(0, 2);
			// A later save writes the header just read.
			stGui.hVoltage.setInitialHighVoltage();
			stGui.hVoltage.setInitialStepVoltage();
			stGui.pTime.setInitialPresetTime();
			stGui.runs.setInitialRuns();
		} catch (Exception e) {
			stGui.data.clearDisplay();
			JOptionPane.showMessageDialog(stGui, f.getName() + " is not a data file.");
		}
		stGui.toolBar.enableFileOptions();
		stGui.menu.enableFileOptions();
		if (stGui.data.isPopulated()) {
			stGui.toolBar.enableClear();
		}
	}
	
	public void printData() {
		if (!stGui.data.isPopulated()) {
			return;
		}
		PrinterJob job = PrinterJob.getPrinterJob();
		job.setPrintable(this);
		if (job.printDialog()) {
			try {
				job.print();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(stGui, "Unable to print: " + e.getMessage());
			}
		}
	}
	
	public int print(Graphics g, PageFormat pf, int page) {
		Object[] summary = stGui.data.dataSummary();
		String[] head = { stGui.stateValues.getDescription(),
				"Runs: " + summary[0] + "   Elapsed: " + summary[1] + "   HV: " + summary[2]
				+ "   Step: " + summary[3], "",
				"Run         HV   Counts Elapsed Date/Time" };
		g.setFont(new Font("Monospaced", Font.PLAIN, 10));
		int line_height = g.getFontMetrics().getHeight();
		int per_page = (int) (pf.getImageableHeight() / line_height);
		int lines = head.length + stGui.data.getNumberOfRows();
		if (page * per_page >= lines) {
			return NO_SUCH_PAGE;
		}
		int y = (int) pf.getImageableY();
		for (int i = page * per_page; i < lines && i < (page + 1) * per_page; i++) {
			y += line_height;
			String text = i < head.length ? head[i] : stGui.data.writeFormattedLine(i - head.length);
			g.drawString(text, (int) pf.getImageableX(), y);
		}
		return PAGE_EXISTS;
	}
	
	public void continuousSaveWrite() {
		stGui.data.writeLastLine(stGui.stateValues.continuous_save);
		try {
			stGui.stateValues.continuous_save.flush();
		} catch (Exception e) { }
	}
	
	// The toolbar greys erase, open and config while counting; their keys must not get past that.
	protected boolean isCounting() {
		return run != null && run.isAlive() && !run.paused;
	}
	
	public boolean isConnected() {
		return stGui.isCommOpen();
	}
	
	protected File configFile(int serialNumber) {
		return new File(System.getProperty("user.home"), ".st160/" + serialNumber + ".properties");
	}
	
	/**
	 * Reads the preferences saved for this device, if any.
	 */
	public void readConfig(int serialNumber, int deviceType) {
		config = new Properties();
		try {
			FileInputStream in = new FileInputStream(configFile(serialNumber));
			config.load(in);
			in.close();
		} catch (Exception e) { }
		stGui.stateValues.valid_config = String.valueOf(deviceType).equals(config.getProperty("device"));
		stGui.stateValues.load_prefered = stGui.stateValues.valid_config
				&& Boolean.parseBoolean(config.getProperty("load_on_connect"));
	}
	
	public void loadConfig() {
		if (!stGui.stateValues.getValidConfig() || !isConnected() || isCounting()) {
			return;
		}
		stGui.stateValues.setHighVoltage(Integer.parseInt(config.getProperty("high_voltage")));
		stGui.stateValues.setTime(Integer.parseInt(config.getProperty("preset_time")));
		stGui.stateValues.setRunNumber(Integer.parseInt(config.getProperty("runs")));
		stGui.stateValues.setPauseTime(Integer.parseInt(config.getProperty("pause_time")));
		stGui.stateValues.setStepVoltage(Integer.parseInt(config.getProperty("step_voltage")));
	}
	
	/**
	 * Saves the panels' values for the open USB device, and whether to load them on connect.
	 */
	public void savePreferences() {
		if (!stGui.comm.isCommOpen()) {
			return;
		}
		config = new Properties();
		config.setProperty("device", String.valueOf(stGui.getDeviceType()));
		config.setProperty("high_voltage", String.valueOf(stGui.stateValues.getHighVoltage()));
		config.setProperty("preset_time", stGui.stateValues.time[stGui.pTime.timeIndex]);
		config.setProperty("runs", String.valueOf(stGui.runs.getDisplayValue()));
		config.setProperty("pause_time", String.valueOf(stGui.stateValues.getPauseTime()));
		config.setProperty("step_voltage", String.valueOf(stGui.hVoltage.getVoltageStep()));
		int load = JOptionPane.showConfirmDialog(stGui, "Load these preferences whenever this device connects?",
				"Save Preferences", JOptionPane.YES_NO_OPTION);
		config.setProperty("load_on_connect", String.valueOf(load == JOptionPane.YES_OPTION));
		try {
			File f = configFile(stGui.comm.getSerialNumber());
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			config.store(out, "ST160 preferences");
			out.close();
		} catch (Exception e) {
			JOptionPane.showMessageDialog(stGui, "Unable to save preferences: " + e.getMessage());
			return;
		}
		stGui.stateValues.valid_config = true;
		stGui.stateValues.load_prefered = load == JOptionPane.YES_OPTION;
		stGui.toolBar.setConfigEnable(true);
	}
	
	public void setCountsPanelDisplay(int mode) {
		stGui.counts.setPanelText(mode);
	}
	
	/**
	 * While an ST260 is open, reads its battery about once a second into the toolbar.
	 */
	public void start260Listener() {
		listener_260 = new Thread() {
			public void run() {
				while (listener_260 == this) {
					final int battery = stGui.stCommand.readBattery();
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							stGui.toolBar.setBatteryLife(battery);
						}
					});
					try {
						sleep(1000);
					} catch (InterruptedException e) { }
				}
			}
		};
		listener_260.setDaemon(true);
		listener_260.start();
	}
	
	public void stop260Listener() {
		listener_260 = null;
	}
	
	public boolean is260ListenerActive() {
		return listener_260 != null;
	}
	
	public void exitProgram() {
		stop260Listener();
		stGui.stateValues.clearContinuousSave();
		if (stGui.comm.isCommOpen()) {
			stGui.comm.closeComm();
		}
		if (stGui.sComm.isCommOpen()) {
			stGui.sComm.closeComm();
		}
		System.exit(0);
	}
}
