package st160;

/**
 * The counter's command bytes. 0x40 to 0x4F answer the command echoed and a 4-byte value; every
 * other byte answers its echo. A set command is followed by one value byte.
 */
public class st160Commands {
	
	public static final String START = "0x01";
	public static final String STOP = "0x02";
	public static final String RESET = "0x03";
	
	public static final String SET_HV = "0x10";	// value: volts/5
	public static final String SET_PRESET_TIME = "0x11";	// value: time table index
	public static final String SET_ALARM = "0x12";
	public static final String SET_VOLUME = "0x13";
	
	public static final String READ_COUNTS = "0x40";
	public static final String READ_ELAPSED_TIME = "0x41";
	public static final String READ_CPS = "0x42";
	public static final String READ_HV = "0x43";
	public static final String READ_PRESET_TIME = "0x44";
	public static final String READ_ALARM = "0x45";
	public static final String READ_VOLUME = "0x46";
	public static final String READ_MODE = "0x47";
	public static final String READ_BATTERY = "0x48";
	public static final String READ_DEVICE_NAME = "0x4B";
	
	public static final String INTF1 = "0x51";	// serial handshake
	public static final String INTF2 = "0x52";	// USB interface
}
