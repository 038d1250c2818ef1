package zaldetro;

/**
 * One USB device as the native side lists it. The readable string is the form openDevice parses
 * back: two letters, the product id, a space and the serial number, e.g. "ST160 12345".
 */
public class DeviceInfo {
	
	protected String path;
	protected int product_id;
	protected int serial_number;
	protected int handle = 0;
	
	public DeviceInfo(String p, int pid, int sn) {
		path = p;
		product_id = pid;
		serial_number = sn;
	}
	
	public String getPath() { return path; }
	public int getProductId() { return product_id; }
	public int getSerialNumber() { return serial_number; }
	public int getHandle() { return handle; }
	public void setHandle(int h) { handle = h; }
	
	public String getReadableString() {
		return "ST" + product_id + " " + serial_number;
	}
}
