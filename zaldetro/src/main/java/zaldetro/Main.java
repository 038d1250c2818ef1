package zaldetro;

public class Main {
	static {
		System.loadLibrary("ZaldeTroNative");
	}
	
	protected DeviceInfo[] st_devices;
	protected DeviceInfo open_device;
	
	public Main() {
		st_devices = null;
		open_device = null;
	}
	
	public String[] getDevices() {
		int device_count = 0;
		// stxfindusbdevices() should return a string structure of the format:
		// pid_0004;00012345:pid_0004;00054321
		// where all found USB device IDs are separated by colons
		String devices = stxFindUSBDevices();
		
		// discard bad results
		if (devices.length() <= 0) {
			return null;
		}
		
		// split based on the : symbol, and store the found device IDs
		String[] device_list = devices.split(":");
		st_devices = new DeviceInfo[device_list.length];
		
		// store readable string results
		String[] human_readable = new String[device_list.length];
		
		// we're returning a representation of the devices we operate
		// on, as a human readable string, so translate and build it now.

		try {
			// break apart the product ID, serial number and path
			for (int i = 0; i < device_list.length; i++) {
				System.out.println("device list[" + i + "]: " + device_list[i]);
				int pid_index = device_list[i].indexOf("pid_");
				// Exactly four characters follow "pid_". For example, "pid_0004;00012345" gives
				// "0004", which parses as 4.
				String pid = device_list[i].substring(pid_index + 4, pid_index + 8);
				
				// store the serial number as anything past the separator ';'
				int sn_index = device_list[i].indexOf(";");
				String sn = device_list[i].substring(sn_index + 1);
				
				// store the path as anything leading up to the separator ';'
				String path = device_list[i].substring(0, sn_index);
				
				// Both IDs parse as decimal, so leading zeros drop ("00012345" becomes 12345).
				// Non-numeric text throws, which ends the loop.
				st_devices[i] = new DeviceInfo(path, new Integer(pid), new Integer(sn));
				human_readable[i] = st_devices[i].getReadableString();
				
				device_count++;
			}
			
		} catch (Exception e) {
			// keep only the devices that were parsed successfully
			String[] rebuilt_human_readable = new String[device_count];
			DeviceInfo[] rebuilt_devices = new DeviceInfo[device_count];
			
			// Only entries before the first failure are kept. Later entries are dropped even if
			// they are well formed.
			for (int i = 0; i < device_count; i++) {
				rebuilt_human_readable[i] = human_readable[i];
				rebuilt_devices[i] = st_devices[i];
			}
			human_readable = rebuilt_human_readable;
			st_devices = rebuilt_devices;
		}
		
		return human_readable;
	}
	
	public boolean openDevice(String s) {
		if (st_devices == null) {
			return false;
		}
		
		// parse the product ID and serial number from the readable string
		int space_index = s.indexOf(" ");
		// Expects two leading characters, then the product ID, a space and the serial number.
		// Malformed input throws NumberFormatException to the caller.
		int pid = new Integer(s.substring(2, space_index));
		
		int sn = new Integer(s.substring(space_index + 1));
		
		for (int i = 0; i < st_devices.length; i++){
			if (st_devices[i].getProductId() == pid && st_devices[i].getSerialNumber() == sn) {
				// get the device path
				String path = st_devices[i].getPath();
				
				// open the USB port
				int handle = stxOpenUSB(path);
				
				if (handle > 0) {
					open_device = st_devices[i];
					open_device.setHandle(handle);
					return true;
				}
				
				// Only the first matching device is tried, and a handle of zero or below counts as
				// failure.
				break;
			}
		}
		
		return false;
	}
	
	public void closeDevice() {
		if (open_device == null) {
			return;
		}
		
		stxCloseUSB(open_device.getHandle());
		// Clearing this makes later calls return early instead of using the closed handle.
		open_device = null;
	}
	
	public int sendCommand(String cmd) {
		if (open_device == null) {
			// need to have an open device first.
			return -1;
		}
		
		// pre-fix command with 0x 
		if (!cmd.startsWith("0x")) {
			cmd = "0x" + cmd;
		}
		
		// make sure the command is only 4 characters, including the 0x prefix
		if (cmd.length() != 4) {
			return -1;
		}
		
		// parse the hex string
		int cmd_value = 0;
		try {
			cmd_value = Integer.decode(cmd);
		} catch (Exception e) {
			// bad command, need to return -1
			return -1;
		}
		
		// now we can call out to the native c side, and return success or failure
		return stxWriteUSB(open_device.getHandle(), cmd_value);
	}
	
	public String readDevice() {
		if (open_device == null) {
			// can't read without an open device.
			return null;
		}
		
		return stxReadUSB(open_device.getHandle());
	}
	
	public boolean isDeviceConnected() {
		if (open_device == null) {
			// can't be connected without an open device.
			return false;
		}
		
		int ret_value = stxIsConnected(open_device.getHandle(), open_device.getSerialNumber(), deviceToHex());
		
		// Any nonzero native result counts as connected.
		if (ret_value == 0) {
			return false;
		}
		
		return true;
	}
	
	// reinterprets the digits of the product ID as a hex number
	private int deviceToHex() {
		int pid = open_device.getProductId();
		
		// Product ID 12 becomes "0x12", which is 18. IDs 0 to 9 are unchanged.
		return Integer.decode("0x" + pid);
	}
	
	public DeviceInfo getDeviceInfo() {
		return open_device;
	}
	
	public static void main(String[] args) {
		new Main();
	}
	
	// the native method family
	private native String stxFindUSBDevices();
	private native int stxOpenUSB(String path);
	private native void stxCloseUSB(int handle);
	private native int stxWriteUSB(int handle, int command);
	private native String stxReadUSB(int handle);
	private native int stxIsConnected(int handle, int serial, int product_id);
}
