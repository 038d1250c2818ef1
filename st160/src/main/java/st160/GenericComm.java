package st160;

/**
 * A link to a counter, over USB (usbCommSTX) or a serial line (SerialComm).
 */
public abstract class GenericComm {
	
	public abstract boolean openComm(String device);
	public abstract String getDeviceName();
	public abstract int getDeviceID();
	// Sends one command byte and returns the reply as hex digits, or null when nothing was sent.
	public abstract String sendCommand(String s);
	// Sends a command byte followed by its value byte, given as hex digits without a prefix.
	public abstract void sendCommand(String s, String v);
	public abstract boolean isCommOpen();
	public abstract void closeComm();
}
