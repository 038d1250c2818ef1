package st160;

import java.io.BufferedWriter;

/**
 * The settings and readings the program works with. It is made before the panels exist, so it
 * reaches them through the GUI when called; a set goes to the panel and to the device.
 */
public class valueControl {
	
	GUI stGui;
	
	// Preset times in seconds, by the device's time index; 0 counts until stopped.
	String[] time = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "15", "20", "25",
			"30", "40", "50", "60", "75", "90", "100", "120", "150", "180", "200", "240", "300",
			"360", "400", "480", "500", "600", "720", "900", "1000", "1200", "1500", "1800", "2000",
			"2400", "3000", "3600", "4800", "6000", "7200", "9000", "10800", "14400", "18000",
			"21600", "28800", "36000", "43200", "64800", "86400" };
	
	boolean save_on_clear = false;
	String selected_device = null;
	String description = "";
	int pause_time = 0;
	BufferedWriter continuous_save = null;
	boolean valid_config = false;
	boolean load_prefered = false;
	
	public valueControl(GUI g) {
		stGui = g;
	}
	
	public String getSelectedSTXDevice() { return selected_device; }
	
	public void setHighVoltage(int v) {
		stGui.hVoltage.setSTPanelValue(v);
		stGui.hVoltage.issueHVCommand(stGui.hVoltage.getDisplayValue());
	}
	
	public int getHighVoltage() { return stGui.hVoltage.getDisplayValue(); }
	
	/**
	 * Takes the preset time in seconds; a time that is not in the table changes nothing.
	 */
	public void setTime(int seconds) {
		for (int i = 0; i < time.length; i++) {
			if (time[i].equals(String.valueOf(seconds))) {
				stGui.pTime.setSTPanelValue(i);
				stGui.stCommand.setPresetTime(Integer.toHexString(i));
				return;
			}
		}
	}
	
	public int convertTimeIndexToPresetTime(int index) {
		return Integer.valueOf(time[index]);
	}
	
	public void setRunNumber(int n) { stGui.runs.setSTPanelValue(n); }
	
	public void setDescription(String d) { description = d; }
	public String getDescription() { return description; }
	
	public void setPauseTime(int seconds) { pause_time = seconds; }
	public int getPauseTime() { return pause_time; }
	
	// The device takes one byte; a wider level does not go out, and the device would take the
	// next command for it.
	public void setAlarmPoint(int level) {
		if (level >= 0 && level < 256) stGui.stCommand.setAlarm(Integer.toHexString(level));
	}
	public void setVolume(int level) {
		if (level >= 0 && level < 256) stGui.stCommand.setVolume(Integer.toHexString(level));
	}
	
	/**
	 * A non-zero step splits the HV panel, which starts a plateau; zero combines it again.
	 */
	public void setStepVoltage(int v) {
		stGui.hVoltage.setStepVoltageValue(v);
		if (stGui.hVoltage.getVoltageStep() != 0) {
			stGui.hVoltage.splitHVPanel();
		} else {
			stGui.hVoltage.combineHVPanel();
		}
	}
	
	public int getStepVoltage() { return stGui.hVoltage.getStepVoltage(); }
	
	public boolean isRunPlateau() { return stGui.hVoltage.isSplit(); }
	public void plateauFinished() { stGui.hVoltage.combineHVPanel(); }
	
	public int getCounts() { return stGui.stCommand.readCounts(); }
	
	public int getElapsedTime() { return stGui.eTime.getDisplayValue(); }
	public void setElapsedTime(int t) { stGui.eTime.setSTPanelValue(t); }
	
	public boolean isContinuousSaveSet() { return continuous_save != null; }
	
	public void clearContinuousSave() {
		if (continuous_save != null) {
			try {
				continuous_save.close();
			} catch (Exception e) { }
			continuous_save = null;
		}
	}
	
	public boolean isLoadPrefered() { return load_prefered; }
	public boolean getValidConfig() { return valid_config; }
}
