package st160;

/**
 * The counter's operations over whichever link is open. A read takes the reply after its first
 * byte (the echo) as hex; a missing or short reply, as from a closed or lost link, reads as 0.
 */
public class stCommands {
	
	int device;
	GenericComm comm;
	
	public stCommands(int deviceID, GenericComm gc) {
		device = deviceID;
		comm = gc;
	}
	
	public int getDeviceType() { return device; }
	
	public void startCounts() { comm.sendCommand(st160Commands.START); }
	public void stopCounts() { comm.sendCommand(st160Commands.STOP); }
	public void reset() { comm.sendCommand(st160Commands.RESET); }
	
	public boolean readMode() { return readValue(st160Commands.READ_MODE) == 1; }
	public Integer readCounts() { return readValue(st160Commands.READ_COUNTS); }
	public Integer readCPS() { return readValue(st160Commands.READ_CPS); }
	public int readElapsedTime() { return readValue(st160Commands.READ_ELAPSED_TIME); }
	public int readHighVoltage() { return readValue(st160Commands.READ_HV); }
	public int readPresetTime() { return readValue(st160Commands.READ_PRESET_TIME); }
	public int readAlarm() { return readValue(st160Commands.READ_ALARM); }
	public int readVolume() { return readValue(st160Commands.READ_VOLUME); }
	public int readBattery() { return readValue(st160Commands.READ_BATTERY); }
	
	// Each value is hex digits without a prefix; the HV is sent as volts/5.
	public void setHighVoltage(String hex) { comm.sendCommand(st160Commands.SET_HV, hex); }
	public void setPresetTime(String hex) { comm.sendCommand(st160Commands.SET_PRESET_TIME, hex); }
	public void setAlarm(String hex) { comm.sendCommand(st160Commands.SET_ALARM, hex); }
	public void setVolume(String hex) { comm.sendCommand(st160Commands.SET_VOLUME, hex); }
	
	protected int readValue(String command) {
		String reply = comm.sendCommand(command);
		if (reply == null || reply.length() < 10) {
			return 0;
		}
		try {
			return (int) Long.parseLong(reply.substring(2, 10), 16);
		} catch (Exception e) {
			return 0;
		}
	}
}
