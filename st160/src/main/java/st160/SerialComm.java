/*
 * Talks to a counter over a serial port through the gnu.io library. One command byte goes out and
 * a fixed number of reply bytes come back as hex text. openComm opens the port at 9600 baud, 8N1,
 * sends the INTF1 handshake through connectToDevice, then reads the device name to set deviceType.
 * Each failure returns false after closing whatever was already opened. sendCommand and
 * readSerialResponse are synchronized, so a command and its reply are not interleaved, and a short
 * read calls back to the GUI to drop the link.
 */
package st160;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class SerialComm extends GenericComm {
	
	/**
	 * Static, so the port identifier is shared by all instances.
	 */
	static CommPortIdentifier portId;
	static Enumeration portList; 
	InputStream inStream = null;
	OutputStream outStream = null;
	SerialPort serialPort;
	boolean serialPortOpen = false;
	/**
	 * Stays null until establishDeviceType succeeds; getDeviceID unboxes it, so calling it earlier
	 * throws NullPointerException.
	 */
	Integer deviceType = null;
	int cmdNum = 0;
	GUI stGui;
	/**
	 * Set only during the two-byte sendCommand, to force one-byte replies.
	 */
	boolean twoByte = false;
	
	public SerialComm(GUI g) {
		stGui = g;
	}
	/**
	 * An exception at any step skips the remaining closes, but the link is still marked closed.
	 */
	public void closeComm() {
		try{
			outStream.close();
			outStream = null;
			inStream.close();
			inStream = null;
			serialPort.close();
		} catch (Exception ex) { }
		serialPortOpen = false;
	}
	public boolean openComm(String comm) {
		System.setSecurityManager(null);
		System.out.println("Trying to open " + comm);
		try {
			portId = CommPortIdentifier.getPortIdentifier(comm);		
		} catch (Exception e) {
			System.out.println(comm + ":  Unable to be opened");
			return false;
		}
		try {
			// Claims the port under the owner name "Main", waiting up to 500 ms if another owner
			// holds it.
			serialPort = (SerialPort) portId.open("Main", 500);	
		} catch (PortInUseException e) {
			System.out.println("Port in Use");
			return false;
		} catch (Exception e) {
			System.out.println("SerialComm::openSerialPort\tException:  " + e.getMessage());
			return false;
		}
		serialPort.notifyOnDataAvailable(true);
		try {
			serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			// A port with no counter on it then reads nothing instead of blocking for good.
			serialPort.enableReceiveTimeout(1000);
		} catch (UnsupportedCommOperationException e) {
			System.out.println("SerialComm::openSerialPort\tException:  " + e.getMessage());
			serialPort.close();
		 	return false;
		}
		if (connectToDevice(st160Commands.INTF1) == false) {
			try {
				inStream.close();
				outStream.close();
				outStream = null;
				inStream = null;
			} catch (IOException e) {
				System.out.println("Error - " + e.getMessage());
				
			}
			serialPort.close();
			serialPort = null;
			return false;
		} else {
			try {
				serialPortOpen = true;
				deviceType = establishDeviceType();
			} catch (Exception e) {	
				System.out.println("establishDeviceType Exception  " + e.getMessage());
				serialPortOpen = false;
				try {
					inStream.close();
					outStream.close();
					outStream = null;
					inStream = null;
				} catch (IOException ex) {
					System.out.println("Error - " + ex.getMessage());
					
				}
				try {
					serialPort.close();
				} catch (Exception ex) {
					System.out.println("Error " + ex.getMessage());
				}
				serialPort = null;
				return false;
			}
		}
		System.out.println("Got to the end of it " + comm);
		return true;
	}
	/**
	 * s goes through Integer.decode, so "0x"-prefixed hex is accepted. The streams are created on
	 * first use. A reply shorter than one byte means no device, and false is returned.
	 */
	protected boolean connectToDevice(String s) {
		int cmdByte = Integer.decode(s);
		try{
			if (inStream == null)
				inStream = serialPort.getInputStream();
			if (outStream == null)
				outStream = serialPort.getOutputStream();
			outStream.write(cmdByte);
			outStream.flush();
		} catch (IOException e) {
			System.out.println("In/Out failure");
			return false;
		}
		String retString = readSerialResponse(1);
		
		System.out.println("connectToDevice return string = " + retString);
		if (retString == null || retString.length() == 0) {
			return false;
		}
		return true;
		

	}
	/**
	 * Each byte read becomes two lowercase hex digits, so byte 10 gives "0a" and a 5-byte reply
	 * gives 10 characters. Reading stops after returnSize bytes; fewer, or end of stream, makes
	 * the GUI close the serial link.
	 */
	protected synchronized String readSerialResponse(int returnSize) {
		String displayString = new String();
		int c = 0;
		int i = 0;
		try{
			while((c = inStream.read()) != -1){
				String sByte = Integer.toHexString(c);
				if (sByte.length() == 1) {
					sByte = "0" + sByte;
				}
				displayString = displayString.concat(sByte);
				
				++i;
				if (i == returnSize) {
					break;
				}
			}
		}
		catch(Exception ex) { }
		if (i != returnSize || c == -1) {
			stGui.closeSerialConnection();
		}
		return displayString;
	}
	/**
	 * A command that fails to decode returns null. Codes 64 to 79 expect 5 reply bytes and all
	 * others 1; "0x40" is 64, so it reads 5 bytes.
	 */
	public synchronized String sendCommand(String s) {
		int returnSize = 1;
		
		int cmdByte;
		try {
			cmdByte = Integer.decode(s);
		} catch (Exception e) {
			System.out.println("Error\n"); 
			return null;
		}
		
		try {
			if (serialPortOpen) {
				outStream.write(cmdByte);
			}
		} catch (IOException e) {
			System.out.println("*********************************************************");
			System.out.println("------------  Failed to Write to the Device -------------");
			System.out.println("*********************************************************");
		}
		if (cmdByte > 63 && cmdByte <= 79) {
			returnSize = 5;
		}
		if (twoByte == true) { 
			returnSize = 1;
		}
		return readSerialResponse(returnSize);
	}
	/**
	 * Sends the command, then v as a second hex byte; each reads a one-byte reply because twoByte
	 * is set.
	 */
	public synchronized void sendCommand(String s, String v) {
		twoByte  = true;
		sendCommand(s);
		sendCommand("0x" + v);
		twoByte = false;
	}
	public boolean isCommOpen() {
		return serialPortOpen;
	}
	/**
	 * Makes two passes over the ports: the first counts the serial ones to size the array, the
	 * second fills in their names.
	 */
	public static String[] getComList() {
		portList = CommPortIdentifier.getPortIdentifiers();
		int size = 0;
		while (portList.hasMoreElements()) {
			CommPortIdentifier cpi = (CommPortIdentifier) portList.nextElement();
			if (cpi.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				size++;
			}
		}
		String[] c_options = new String[size];
		int i = 0;
		portList = CommPortIdentifier.getPortIdentifiers();
		while (portList.hasMoreElements()) {
			CommPortIdentifier cpi = (CommPortIdentifier) portList.nextElement();
			
			if (cpi.getPortType() == CommPortIdentifier.PORT_SERIAL) {
				c_options[i] = cpi.getName();
				i++;
			}
		}
		return c_options;
	}
	/**
	 * Drops the first two hex characters, reads the rest as hex, writes it in decimal and drops
	 * the last digit. A reply "000d80" gives "0d80" = 3456, then "345". A null reply throws.
	 */
	public String getDeviceName() {
		String s = sendCommand(st160Commands.READ_DEVICE_NAME);
		System.out.println(s);
		s = s.substring(2);
		s = "0x" + s;
		Integer i = Integer.decode(s);
		s = i.toString();
		s = s.substring(0, s.length()-1);
		
		return s;
	}
	/**
	 * The trimmed decimal name is read back as hex: "345" becomes 0x345 = 837.
	 */
	public int establishDeviceType() {
		String s = getDeviceName();
		s = "0x" + s;
		return Integer.decode(s);
	}
	public int getDeviceID() {
		return deviceType;
	}
}
