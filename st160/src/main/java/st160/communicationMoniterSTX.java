package st160;

import java.util.Arrays;

import javax.swing.SwingUtilities;

/**
 * Watches the USB port about once a second. Mode 1 (no device open) opens a device once one
 * appears and hands it to the GUI; mode 2 tells the GUI when the open device is gone. Either way
 * the watch then ends, and the GUI starts the next one.
 */
public class communicationMoniterSTX extends Thread {
	
	GUI stGui;
	usbCommSTX comm;
	int watch_mode = 1;
	volatile boolean watching = true;
	
	public communicationMoniterSTX(GUI g) {
		this(g, g.comm);
	}
	
	public communicationMoniterSTX(GUI g, usbCommSTX c) {
		stGui = g;
		comm = c;
		setDaemon(true);
	}
	
	public void setWatchMode(int mode) {
		watch_mode = mode;
	}
	
	public void endWatch() {
		watching = false;
	}
	
	public void run() {
		while (watching) {
			try {
				sleep(1000);
			} catch (InterruptedException e) { }
			if (!watching) {
				break;
			}
			if (watch_mode == 2 && comm.deviceLost()) {
				watching = false;
				// With the link closed a run on the lost device ends at its next read; it must end
				// before the GUI closes the device, or its clean-up enables Start again.
				comm.closeComm();
				runThread run = stGui.actions.run;
				while (run != null && run.isAlive()) {
					run.paused = false;
					run.interrupt();
					try {
						run.join(100);
					} catch (InterruptedException e) { }
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						stGui.closeDevice();
					}
				});
			} else if (watch_mode == 1 && openFoundDevice()) {
				watching = false;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						stGui.openUSBStx(comm);
					}
				});
			}
		}
	}
	
	protected boolean openFoundDevice() {
		String[] devices = comm.getAllUSBDevices();
		if (devices == null || devices.length == 0 || devices[0].length() == 0) {
			stGui.actions.dialogs.cancelled_list = null;
			return false;
		}
		String dev = devices[0];
		if (devices.length > 1) {
			if (Arrays.toString(devices).equals(stGui.actions.dialogs.cancelled_list)) {
				return false;
			}
			stGui.actions.dialogs.usbSelectionDialogCommSTX(devices);
			dev = stGui.stateValues.getSelectedSTXDevice();
			if (dev == null) {
				return false;
			}
		}
		return watching && comm.openComm(dev);
	}
}
