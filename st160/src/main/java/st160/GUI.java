/*
 * Builds the main window for a counter instrument and connects it to a device over USB or serial.
 * The no-argument constructor creates the USB link and helper objects and opens a device if one is
 * listed, then queues createAndShowGUI on the Swing event thread; that method lays out the panels
 * and finishes with tryOpenDevice. A successful open passes through openUSBStx or openSerial into
 * genericOpen, which rebuilds the menu, enables tools for the device model and loads settings.
 * Closing a link returns to a background monitor in watch mode 1. writeData and readData save and
 * load run data as tab-separated text lines.
 */
package st160;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedWriter;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class GUI extends JFrame implements KeyListener, MouseListener {
	
	/**
	 * Base panel size; createAndShowGUI gives counts and data the full 600x300 and the four side
	 * panels half of it, 300x150.
	 */
	int xDim = 600;
	int yDim = 300;
	stPanel eTime;
	stCounts counts;
	presetTimePanel pTime;
	highVoltagePanel hVoltage;
	stDataPanel data;
	runsPanel runs;
	topToolBar toolBar;
	JPanel st;
	JPanel left;
	JPanel right;
	JPanel total;
	stMenu menu;
	usbCommSTX comm;
	stCommands stCommand;
	communicationMoniterSTX comm_watch_stx;
	/**
	 * Replaced in the constructor with a not-connected state; genericOpen marks it connected.
	 */
	stState device_state = null;
	digitalRateMeter drm;
	analogRateMeter arm;
	Color guiBackGroundColor = Color.LIGHT_GRAY;
	Color dialogBackGroundColor = Color.LIGHT_GRAY;
	valueControl stateValues;
	actionControl actions;
	SerialComm sComm = null;
	GraphModel gm;
	StGraphWindow sgw = null;
	String[] usb_devices;
	boolean lib_comm;
	boolean stx_comm_mode = false;
	
	/**
	 * Sets no field and builds no window, so usb has no effect; only the no-argument constructor
	 * sets up the program.
	 */
	public GUI(String[] usb) {
		
	}
	
	public GUI() {
		// Created before stCommand, which is built on it.
		comm = new usbCommSTX();
		// Saving and opening files reach the device through this until one is opened.
		stCommand = new stCommands(0, comm);
		lib_comm = false;
		// Names of the USB devices found; used only to pick which one to open.
		usb_devices = comm.getAllUSBDevices();
		stateValues = new valueControl(this);
		actions = new actionControl(this);
		sComm = new SerialComm(this);
		
		this.addKeyListener(this);
		this.setFocusable(true);
		device_state = new stState(false);
		
		// With more than one device, the user picks one in a dialog; a null choice leaves comm
		// closed.
		if (usb_devices != null && usb_devices.length > 1) {
			
			actions.dialogs.usbSelectionDialogCommSTX(usb_devices);
			String dev = stateValues.getSelectedSTXDevice();
			if (dev != null) comm.openComm(dev);
			
		} else if (usb_devices != null && usb_devices.length > 0) {
			// A single zero-length name is never passed to openComm, so comm stays closed and
			// tryOpenDevice takes the no-device path.
			if (usb_devices[0].length() != 0) {
				if (comm.openComm(usb_devices[0]) == false) {
					System.out.println("Open Failed");
				}
			}
		}
		// The window is built later on the event thread, so this constructor returns, and
		// stx_comm_mode is set, before any panel exists.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				createAndShowGUI();
			}
		});	
		
		stx_comm_mode = true;
	}
	private void createAndShowGUI(){
		
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gs = ge.getScreenDevices();
		DisplayMode dm = gs[0].getDisplayMode();
		// Four fifths of the first screen: a 1920x1080 display gives 1536x864.
		Dimension preferred = new Dimension(4*dm.getWidth()/5, 4*dm.getHeight()/5);
		
		counts = new stCounts(xDim, yDim, this);
		data = new stDataPanel(xDim, yDim, "Data:", false, 0, this);
		pTime = new presetTimePanel(xDim/2, yDim/2, this);
		eTime = new stPanel(xDim/2, yDim/2, "Elapsed Time:", false, 0, this);
		runs = new runsPanel(xDim/2, yDim/2, this);
		hVoltage = new highVoltagePanel(xDim/2, yDim/2, this);
		// The data panel also gets the frame's key events, next to the frame's own keyPressed.
		this.addKeyListener(data);
		
		// A 5-pixel strut keeps each side panel's content off its right edge.
		pTime.add(Box.createHorizontalStrut(5), BorderLayout.LINE_END);
		eTime.add(Box.createHorizontalStrut(5), BorderLayout.LINE_END);
		runs.add(Box.createHorizontalStrut(5), BorderLayout.LINE_END);
		hVoltage.add(Box.createHorizontalStrut(5), BorderLayout.LINE_END);
		
		this.setLayout(new BorderLayout());
		st = new JPanel();
		st.setPreferredSize(new Dimension(2*counts.getX()/3, 2*counts.getY()));
		st.setLayout(new GridBagLayout());
		st.addMouseListener(this);
		// counts and data each take a 2x2 block in columns 0 to 1 (rows 0 to 1, then 2 to 3), and
		// the four side panels stack in column 2, rows 0 to 3; c is reused, so the 1x1 span set
		// for pTime carries over to the rest.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 2;
		c.gridheight = 2;
		st.add(counts, c);
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		c.gridheight = 2;
		st.add(data, c);
		c.gridx = 2;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;
		st.add(pTime, c);
		c.gridx = 2;
		c.gridy = 1;
		st.add(eTime, c);
		c.gridx = 2;
		c.gridy = 2;
		st.add(runs, c);
		c.gridx = 2;
		c.gridy = 3;
		st.add(hVoltage, c);
		
		toolBar = new topToolBar(this);
		
		// The path is relative, so the icon is looked up from the working directory.
		ImageIcon icon = new ImageIcon("lib/st360.png");
		this.setIconImage(icon.getImage());
		
		int xLoc = ((dm.getWidth()/2)-(preferred.width/2));
		int yLoc = ((dm.getHeight()/2)-(preferred.height/2));
		
		this.add(toolBar, BorderLayout.NORTH);
		this.add(st, BorderLayout.CENTER);
		// pack sizes the frame to the preferred size, but the user cannot shrink it below 540x540.
		this.setMinimumSize(new Dimension(540,540));
		this.setPreferredSize(preferred);
		this.setDefaultLookAndFeelDecorated(true);
		this.pack();
		this.setVisible(true);

		this.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
			}
			public void focusGained(FocusEvent e) {	
			}
		});
		
		// Only windowClosing does anything; it hands the exit to actionControl.
		this.addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent e) {				
			}
			public void windowDeactivated(WindowEvent e) {	
			}
			public void windowIconified(WindowEvent e) {
			}
			public void windowDeiconified(WindowEvent e) {	
			}
			public void windowOpened(WindowEvent e) {
			}
			public void windowClosed(WindowEvent e) {
			}
			public void windowClosing(WindowEvent e) {
				processClose();
			}
			
		});
		
		// Every resize passes the frame's new bounds to stResize so the panels track the window.
		this.addComponentListener(new ComponentListener() {
			public void componentHidden(ComponentEvent e) {}
			public void componentShown(ComponentEvent e) {}
			public void componentMoved(ComponentEvent e) {}
			
			public void componentResized(ComponentEvent e) {
				Rectangle newSize = e.getComponent().getBounds();
				stResize(newSize.width, newSize.height);
			}
		});
		
		// Runs last, after toolBar and the panels exist, because both branches of tryOpenDevice
		// use them.
		tryOpenDevice();

	}
	/**
	 * If the constructor opened USB, goes through openUSBStx. tryAllSerialPorts returns false
	 * here, so otherwise the window is set to file-only use: a menu with just file options, device
	 * tools off, and a monitor in watch mode 1.
	 */
	public void tryOpenDevice() {
		if (comm != null && comm.isCommOpen()) {
			// open USB
			openUSBStx(comm);
		} else if (tryAllSerialPorts() == false) {
			// no instrument connected - use file option only.
			menu = new stMenu(this);
			this.setJMenuBar(menu.getStMenuBar());
			menu.disableMenuInput();
			menu.enableFileOptions();
			disableDeviceInput();
			this.setTitle("No Device Connected" + " - version " + Main.version_number);
			// begin background watch on USB port.
			comm_watch_stx = new communicationMoniterSTX(this);
			comm_watch_stx.setWatchMode(1); // no comm opened
			comm_watch_stx.start();
			toolBar.disableStartStop();
			toolBar.toggleConfigBatteryToolBar(true);
			
			this.validate();
		}
	}
	/**
	 * Subtracts 80 pixels from the height, then gives counts and data 2/3 of the width and half
	 * the rest each, and the side panels 1/3 of the width and a quarter each. For a 900x680 frame:
	 * counts and data 600x300, side panels 300x150.
	 */
	protected void stResize(int x, int y) {
		int adjustment = 80;
		counts.stPanel_resize(2*x/3, (y-adjustment)/2);
		data.stPanel_resize(2*x/3, (y-adjustment)/2);
		pTime.stPanel_resize(x/3, (y-adjustment)/4);
		hVoltage.stPanel_resize(x/3, (y-adjustment)/4);
		eTime.stPanel_resize(x/3, (y-adjustment)/4);		
		runs.stPanel_resize(x/3, (y-adjustment)/4);
	}
	/**
	 * drm is cleared only when the digital rate display is active.
	 */
	public void eraseAll() {
		counts.clearDisplay();
		data.clearDisplay();
		pTime.clearDisplay();
		eTime.clearDisplay();
		runs.clearDisplay();
		hVoltage.clearDisplay();
		if (device_state.isDigitalRateActive()) {
			drm.clear();
		}
	}
	protected void processClose() {
		actions.exitProgram();
	}
	/**
	 * Stops the 608-model listener before closing the link, then puts the window back into the
	 * no-device state and restarts the watch in mode 1. menu must already exist, as built by
	 * tryOpenDevice or genericOpen.
	 */
	public void closeDevice() {
		System.out.println("Close Device");
		if (actions.is260ListenerActive()) {
			actions.stop260Listener();
		}
		comm.closeComm();
		
		this.setTitle("No Device Connected" + " - version " + Main.version_number);
		// begin background watch on USB port.
		comm_watch_stx = new communicationMoniterSTX(this);
		comm_watch_stx.setWatchMode(1); 
		comm_watch_stx.start();
		stateValues.setHighVoltage(0);
		toolBar.disableStartStop();
		toolBar.toggleConfigBatteryToolBar(true);
		stateValues.clearContinuousSave();
		menu.clearContinuousSave();
		if (device_state.isAnalogRateActive()) {
			arm.deviceLost();
		}
	}
	public void disableDeviceInput() {
		hVoltage.disableTools();
		pTime.disableTools();
		runs.disableTools();
		counts.disableTools();
	}
	/**
	 * Model 608 gets preset time and runs but keeps high voltage off and leaves counts tools
	 * unchanged. Models 352, 864 and 880 get all four. Any other model changes nothing.
	 */
	public void enableDeviceInput(int device_model) {
		if (device_model == 608) {
			hVoltage.disableTools();
			pTime.enableTools();
			runs.enableTools();
		} else if (device_model == 352 || device_model == 864 || device_model == 880) {
			hVoltage.enableTools();
			pTime.enableTools();
			runs.enableTools();
			counts.enableTools();
		}
	}
	public void createDigitalRateWindow() {
		drm = new digitalRateMeter(this);
	}
	public void createAnalogRateWindow() {
		arm = new analogRateMeter(this);
	}
	/**
	 * An existing graph window is disposed only if it is active or showing; sgw is then replaced.
	 * Graph creation is turned off in toolbar and menu, so there is one graph at a time.
	 */
	public void createGraphWindow(GraphModel g) {
		
		// check to see if a graph window is already present, if so close and reopen.
		if (sgw != null) {
			if (sgw.isActive() == true || sgw.isShowing() == true) {
				sgw.dispose();
			}
		}
		
		gm = g;
		device_state.setGraphActive(true);
		sgw = new StGraphWindow(gm, this);
		toolBar.disableGraph();
		menu.disableCreateGraph();

	}
	/**
	 * Reports no serial device, so tryOpenDevice treats a closed USB link as no device.
	 */
	protected boolean tryAllSerialPorts() {
		return false;
	}
	/**
	 * Does nothing unless the serial link is open. SerialComm calls it after a short or ended
	 * read, and it returns the window to the no-device state with a mode 1 watch.
	 */
	public void closeSerialConnection() {
		if (sComm.isCommOpen() == true) {
			sComm.closeComm();
			// begin background watch on USB port.
			comm_watch_stx = new communicationMoniterSTX(this);
			comm_watch_stx.setWatchMode(1); 
			comm_watch_stx.start();
			this.disableDeviceInput();
			menu.disableMenuInput();
			toolBar.disableStartStop();
			this.setTitle("No Device Connected" + " - version " + Main.version_number);
			this.validate();
		}
	}
	/**
	 * The title is built before INTF2 is sent. If the send throws, false is returned and no
	 * monitor starts; otherwise a monitor in watch mode 2 watches this link, then the saved config
	 * for this serial number and device type is read before genericOpen.
	 */
	public boolean openUSBStx(usbCommSTX c) {
		comm = c;
		String title = " " + comm.getDeviceName() + " - USB - SN " + comm.getSerialNumber();
		if (comm.isCommOpen() == true) {
			try {
				comm.sendCommand(st160Commands.INTF2);
			} catch (Exception e) {
				System.out.println("openUSB - Exception");
				System.out.println("\tmessage = " + e.getMessage());
				System.out.println("\t" + title);
				return false;
			}
		}
		try {
			// An exception from the sleep is swallowed and setup goes on.
			Thread.sleep(75); // short pause before the device is polled
		} catch (Exception e) {}
		comm_watch_stx = new communicationMoniterSTX(this, comm);
		comm_watch_stx.setWatchMode(2); 
		comm_watch_stx.start();
		actions.readConfig(comm.getSerialNumber(), getDeviceType());
		genericOpen(title, comm);
		return true;
	}
	/**
	 * On success any running USB monitor is ended so it does not compete with the serial link;
	 * comm_watch_stx must already be set.
	 */
	public void openSerial(String port) {
		if(sComm.openComm(port) == true) {
			String title = "ST" + sComm.getDeviceName() + " - Serial";
			if (comm_watch_stx.isAlive()) {
				comm_watch_stx.endWatch();
			}
			genericOpen(title, sComm);
		}
	}
	/**
	 * The device ID picks the tool set, the menu variant and the toolbar mode. stCommand is
	 * rebuilt on gc, so later reads and writes go to this link.
	 */
	protected void genericOpen(String title, GenericComm gc) {
		// menu items in File are enabled in this section of code
		
		this.setTitle(title + " - version " + Main.version_number);
		enableDeviceInput(gc.getDeviceID());
		stCommand = new stCommands(gc.getDeviceID(), gc);
		menu = new stMenu(this);
		this.setJMenuBar(menu.getStMenuBar());
		menu.enableFileOptions();
		if (gc.getDeviceID() == 608) {
			menu.st260MenuEnable();
		} else {
			menu.stNon260MenuEnable();
		}
		
		// Either loads the saved configuration or reads high voltage and the preset-time index
		// from the device, then turns the index into a time.
		if (stateValues.isLoadPrefered() == true) {
			actions.loadConfig();
		} else { 
			stateValues.setHighVoltage(stCommand.readHighVoltage());
			stateValues.setTime(stateValues.convertTimeIndexToPresetTime(stCommand.readPresetTime()));
		
		}
		if (device_state == null) {
			device_state = new stState(true);
		} else {
			if (device_state.connected == false) {
				device_state.connected = true;
			}
		}
		toolBar.allowStart();
		// Model 608 shows the analog meter in the counts panel and starts its listener.
		if (gc.getDeviceID() == 608) {
			toolBar.toggleConfigBatteryToolBar(false);
			actions.setCountsPanelDisplay(stCounts.ANALOG_METER);
			actions.start260Listener();
		} else {
			toolBar.toggleConfigBatteryToolBar(true);
		}
		
		if (device_state.isAnalogRateActive()) {
			arm.deviceFound();
		}
		
		this.validate();
	}
	/**
	 * USB is checked before serial; 0 means neither link is open.
	 */
	public int getDeviceType() {
		if (comm != null && comm.isCommOpen() == true) {
			return comm.getDeviceID();
		} else if (sComm != null && sComm.isCommOpen() == true) {
			return sComm.getDeviceID();
		}
		return 0;
	}
	public boolean isCommOpen() {
		if (comm != null && comm.isCommOpen() == true) {
			return true;
		} else if (sComm != null && sComm.isCommOpen() == true) {
			return true;
		}
		return false;
	}
	/**
	 * Writes tab-separated header lines, a blank line and two heading lines, then the data rows.
	 * Closes `out`, so the caller cannot write to it afterwards. A failed write shows a message.
	 */
	public void writeData(BufferedWriter out) {
		try {
			out.write("Description\t" + stateValues.getDescription());
			out.newLine();
			out.write("Number of Runs\t" + runs.getInitialRuns());
			out.newLine();
			out.write("Preset Time\t" + pTime.getInitialPresetTime());
			out.newLine();
			out.write("Pause Time\t" + stateValues.getPauseTime());
			out.newLine();
			// Alarm level and volume come from the device through stCommand, not from a panel, so
			// they need a working link.
			out.write("Alarm Level\t" + stCommand.readAlarm());
			out.newLine();
			out.write("High Voltage\t" + hVoltage.getInitialHighVoltage());
			out.newLine();
			out.write("Step Voltage\t" + hVoltage.getInitialStepVoltage());
			out.newLine();
			out.write("Volume\t" + stCommand.readVolume());
			out.newLine();
			// A blank line, then two heading lines; readData accepts them by their first words,
			// "Run" and "Number".
			out.newLine();
			out.write("Run\tHigh\t\tElapsed");
			out.newLine();
			out.write("Number\tVoltage\tCounts\tTime\tDate/Time");
			out.newLine();
		
			data.writeData(out);
		
			out.close();
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Unable to save: " + ex.getMessage());
		} finally {
			// Also runs after a successful close above; closing a BufferedWriter a second time has
			// no effect.
			try { out.close(); } catch (Exception ex) { }
		}
	}
	/**
	 * Splits on single whitespace characters, so "Preset Time\t30" gives ["Preset","Time","30"]
	 * and index 2 is the value, and "Number of Runs\t5" puts the value at index 3. A line with
	 * more than five tokens is a data row. Blank lines and the two headings return true; any other
	 * line returns false. A non-numeric value throws NumberFormatException out of this method.
	 */
	public boolean readData(String line) {
		String[] sLine = line.split("\\s");
		System.out.println("Line: " + line);
		System.out.println("\tLength = " + line.length());
		if (line == null) {
		} else {	
			// Checked before the heading test, because the second heading also starts with
			// "Number".
			if (sLine[0].compareTo("Number") == 0 && sLine[1].compareTo("of") == 0) {
				stateValues.setRunNumber(Integer.valueOf(sLine[3]));
			} else if (sLine[0].compareTo("Description") == 0) {
				if (sLine.length > 1) {
					String d = new String();
					// Joins the words after "Description" with single spaces, so a tab inside the
					// text becomes a space.
					for (int i = 1; i < sLine.length; i++) {
						d = d.concat(sLine[i]);
						if (i+1 < sLine.length) {
							d = d.concat(" ");
						}
					}
					stateValues.setDescription(d);
				}
			} else if (sLine[0].compareTo("Preset") == 0) {
				stateValues.setTime(Integer.valueOf(sLine[2]));
			} else if (sLine[0].compareTo("Pause") == 0) {
				stateValues.setPauseTime(Integer.valueOf(sLine[2]));
			} else if (sLine[0].compareTo("Alarm") == 0) {
				stateValues.setAlarmPoint(Integer.valueOf(sLine[2]));
			} else if (sLine[0].compareTo("High") == 0) {
				stateValues.setHighVoltage(Integer.valueOf(sLine[2]));
			} else if (sLine[0].compareTo("Step") == 0) {
				stateValues.setStepVoltage(Integer.valueOf(sLine[2]));
			} else if (sLine[0].compareTo("Volume") == 0 ) {
				// Takes the last token, not index 2.
				stateValues.setVolume(Integer.valueOf(sLine[sLine.length-1]));
			} else if (sLine.length > 5){
				Object[] tableData = new Object[5];
				tableData[0] = sLine[0];
				tableData[1] = sLine[1];
				tableData[2] = sLine[2];
				tableData[3] = sLine[3];
				// Rebuilds the date/time column from tokens 4 to 6, or 4 and 5 for a time with no AM/PM.
				tableData[4] = sLine[4] + " " + sLine[5] + (sLine.length > 6 ? " " + sLine[6] : "");
				data.addRecord(tableData);
			} else if (line.length() == 0) {
			} else if (sLine[0].compareTo("Run") == 0) {
			} else if (sLine[0].compareTo("Number") == 0) {
			} else {
				return false;
			}
		}
		return true;
	}
	public void disablePanelInput() {
		hVoltage.disablePanelInput();
		pTime.disablePanelInput();
		runs.disablePanelInput();
		menu.disableMenuPresets();
	}
	public void enablePanelInput() {
		hVoltage.enablePanelInput();
		pTime.enablePanelInput();
		runs.enablePanelInput();
		menu.enableMenuPresets();
	}
	public void keyTyped(KeyEvent e) {
		
	}
	/**
	 * Ctrl+O and Ctrl+S open and save. F1 to F4 run whatever modifiers are held and are consumed
	 * so no other listener acts on them.
	 */
	public void keyPressed(KeyEvent e) {
		switch(e.getKeyCode()) {
			case KeyEvent.VK_O:
				if (e.isControlDown()) {
					actions.openFile();
				}
				break;
			case KeyEvent.VK_S:
				if (e.isControlDown()) {
					actions.saveFile();
				}
				break;
			case KeyEvent.VK_F1:
				actions.startCounts(0, true);
				e.consume();
				//start computations..
				break;
			case KeyEvent.VK_F2:
				actions.stopCounts();
				e.consume();
				// stop all computations
				break;
			case KeyEvent.VK_F3:
				// Whether the data is saved before clearing follows the save_on_clear setting.
				actions.clearData(stateValues.save_on_clear);
				e.consume();
				// process clear
		        break;
			case KeyEvent.VK_F4:
				actions.loadConfig();
				e.consume();
				// load configuration
				break;
		}
	}
	public void keyReleased(KeyEvent e) {
	}
	/**
	 * Clicking the panel area gives keyboard focus back to the frame so the key shortcuts keep
	 * working.
	 */
	public void mouseClicked(MouseEvent e) {
		regainFocus();
		if (SwingUtilities.isRightMouseButton(e)) {
		} 
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	public void mousePressed(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
	}
	public void regainFocus() {
		this.requestFocus();
	}
}
