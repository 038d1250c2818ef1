/*
 * Wraps a zaldetro.Main handle as a GenericComm. Commands are normalized and sent, and the single
 * reply read after each one is compacted into a hex string. The open_device flag gates sendCommand
 * and is cleared by isCommOpen or deviceLost once the device is gone.
 */
package st160;

/**
 * Talks to a device through zaldetro.Main. open_device records whether openComm succeeded and
 * is cleared once the device is seen disconnected.
 */
public class usbCommSTX extends GenericComm {
	
	boolean allow_read = true;
	int read_counter = 0;
	zaldetro.Main usb_comm;
	protected boolean open_device = false;
	
	public usbCommSTX(){
		usb_comm = new zaldetro.Main();
	}
	
	public usbCommSTX(String dev){
		usb_comm = new zaldetro.Main();
		openComm(dev);
	}
	
	@Override
	public boolean openComm(String device){
		System.out.println("Open " + device);
		open_device = usb_comm.openDevice(device);
		return open_device;
	}

	@Override
	public String getDeviceName() {
		if(usb_comm.isDeviceConnected()){
			// The decimal product id is appended as is, so 160 gives "ST160".
			int dev_id = usb_comm.getDeviceInfo().getProductId();
			return "ST" + dev_id;
		}
		return "No Device Found";
	}
	
	@Override
	public int getDeviceID() {
		if(usb_comm.isDeviceConnected()){
			// Product id 160 becomes "0x160", which decodes to 352.
			int dev_id = usb_comm.getDeviceInfo().getProductId();
			// the decimal digits of the product id are read as hex
			return (Integer.decode("0x" + dev_id));
		}
		return -1;
	}

	@Override
	public synchronized String sendCommand(String s) {
		if(!this.open_device){
			System.out.println("Device isn't open for command " + s);
			return null;
		}
		String ret_string = null;
		// Three-character commands are widened to two hex digits: "0x5" becomes "0x05".
		if(s.length() == 3){
			s = "0x0" + s.charAt(2);
		}
		if(usb_comm.sendCommand(s) > 0){
			ret_string = usb_comm.readDevice();
			// Only the command equal to st160Commands.INTF2 gets one resend after an ERROR reply,
			// and the second reply is used whatever it is.
			if(ret_string.compareTo("ERROR") == 0 && s.compareTo(st160Commands.INTF2) == 0){
				System.out.println("Second Chance on 0x52");
				usb_comm.sendCommand(s);
				ret_string = usb_comm.readDevice();
			}
			ret_string = this.processReturn(ret_string);
		}else{
			System.out.println("SendCommand Failed " + s);
		}
		return ret_string;
	}

	@Override
	public synchronized void sendCommand(String s, String v) {
		// Sends the command and then the value as a second command with a 0x prefix; both replies
		// are discarded.
		this.sendCommand(s);
		this.sendCommand("0x" + v);
	}
	
	// joins the space separated bytes, padding single digits with a leading zero
	protected synchronized String processReturn(String dev_response){
		// For example "A 1F 3" becomes "0A1F03".
		String[] split = dev_response.split(" ");
		String ret_string = new String();
		for(int i=0; i<split.length;i++){
			if(split[i].length() == 1){
				split[i] = "0" + split[i];
			}
			ret_string = ret_string + split[i];
		}
		return ret_string;
	}

	@Override
	public boolean isCommOpen() {
		if(!open_device){
			return false;
		}else{
			boolean b = usb_comm.isDeviceConnected();
			if(!b){
				open_device = false;
			}
			return b;
		}
	}

	@Override
	public void closeComm() {
		usb_comm.closeDevice();
		open_device = false;
	}

	public int getSerialNumber() {
		// Unlike getDeviceName and getDeviceID, this does not check for a connected device first.
		return usb_comm.getDeviceInfo().getSerialNumber();
	}

	public boolean deviceLost() {
		if(!open_device){
			return true;
		}else{
			boolean b = usb_comm.isDeviceConnected();
			if(!b){
				open_device = false;
			}
			return !b;
		}
	}

	public String[] getAllUSBDevices() {
		return usb_comm.getDevices();
	}

}
