/*
 * Builds the menu bar with its four menus and sends every item's action through one listener to
 * menuAction. menuAction compares the event source with the stored item fields and calls into the
 * GUI's actions, stateValues, stCommand and device_state. The constructor reads the initial
 * checkbox and radio states from stateValues and device_state, so those must exist before the menu
 * is built. The enable methods switch groups of items to match the connected device and whether
 * the table has data. setDeviceItems always sets connect_serial to the opposite of the device
 * items.
 */
package st160;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.FileWriter;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;

/**
 * The menu bar. Each item calls what the toolbar, actionControl and valueControl already do; the
 * enable methods follow the device that is connected and whether a run is going.
 */
public class stMenu {
	
	GUI stGui;
	JMenuBar menu_bar;
	/**
	 * The items are kept in fields so that menuAction can recognise an event source by reference
	 * and the enable methods can reach each item.
	 */
	JMenu file, device, presets, view;
	JMenuItem open, save, print, save_preferences, exit, connect_serial;
	JMenuItem description, pause_time, step_voltage, alarm_level, volume;
	JMenuItem counts_view, digital_view, analog_view, digital_meter, analog_meter, create_graph;
	JCheckBoxMenuItem continuous_save, save_before_clear;
	JRadioButtonMenuItem cps, cpm;
	
	public stMenu(GUI g) {
		stGui = g;
		menu_bar = new JMenuBar();
		file = new JMenu("File");
		device = new JMenu("Device");
		presets = new JMenu("Presets");
		view = new JMenu("View");
		menu_bar.add(file);
		menu_bar.add(device);
		menu_bar.add(presets);
		menu_bar.add(view);
		
		open = addItem(file, "Open");
		save = addItem(file, "Save");
		print = addItem(file, "Print");
		file.addSeparator();
		// This box starts ticked only if stateValues already holds an open continuous-save writer.
		continuous_save = new JCheckBoxMenuItem("Continuous Save", stGui.stateValues.isContinuousSaveSet());
		file.add(continuous_save);
		save_preferences = addItem(file, "Save Preferences");
		file.addSeparator();
		exit = addItem(file, "Exit");
		
		connect_serial = addItem(device, "Connect Serial Port");
		
		description = addItem(presets, "Description");
		pause_time = addItem(presets, "Pause Time");
		step_voltage = addItem(presets, "Step Voltage");
		alarm_level = addItem(presets, "Alarm Level");
		volume = addItem(presets, "Volume");
		presets.addSeparator();
		save_before_clear = new JCheckBoxMenuItem("Save Data Before Clear", stGui.stateValues.save_on_clear);
		presets.add(save_before_clear);
		
		counts_view = addItem(view, "Counts");
		digital_view = addItem(view, "Digital Count Rate");
		analog_view = addItem(view, "Analog Count Rate");
		view.addSeparator();
		ButtonGroup rate_group = new ButtonGroup();
		// Both radio items share a ButtonGroup, so selecting one clears the other. The one whose
		// constant equals the current rate type starts selected.
		cps = new JRadioButtonMenuItem("CPS", stGui.device_state.getRateType() == stState.CPS_RATE);
		cpm = new JRadioButtonMenuItem("CPM", stGui.device_state.getRateType() == stState.CPM_RATE);
		rate_group.add(cps);
		rate_group.add(cpm);
		view.add(cps);
		view.add(cpm);
		view.addSeparator();
		digital_meter = addItem(view, "Digital Rate Meter");
		analog_meter = addItem(view, "Analog Rate Meter");
		view.addSeparator();
		create_graph = addItem(view, "Create Graph");
		// The item is greyed while a graph is active; disableCreateGraph and enableCreateGraph
		// change it later.
		create_graph.setEnabled(!stGui.device_state.isGraphActive());
		
		// One listener serves every item. After any action, whichever item it came from,
		// regainFocus is called on the GUI.
		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				menuAction(e.getSource());
				stGui.regainFocus();
			}
		};
		// Listeners are attached only after all items exist, so an item added later would get
		// none. getItem returns null at a separator, which is why the null check is needed.
		for (JMenu menu : new JMenu[] { file, device, presets, view }) {
			for (int i = 0; i < menu.getItemCount(); i++) {
				if (menu.getItem(i) != null) {
					menu.getItem(i).addActionListener(listener);
				}
			}
		}
	}
	
	protected JMenuItem addItem(JMenu menu, String name) {
		JMenuItem item = new JMenuItem(name);
		menu.add(item);
		return item;
	}
	
	/**
	 * Items are matched by reference, and a source that matches no field does nothing. Checkbox
	 * and radio items have already changed their own selection before this runs, so their new
	 * state is simply read.
	 */
	protected void menuAction(Object item) {
		if (item == open) {
			stGui.actions.openFile();
		} else if (item == save) {
			stGui.actions.saveFile();
		} else if (item == print) {
			stGui.actions.printData();
		} else if (item == continuous_save) {
			continuousSave();
		} else if (item == save_preferences) {
			stGui.actions.savePreferences();
		} else if (item == exit) {
			stGui.actions.exitProgram();
		} else if (item == connect_serial) {
			connectSerial();
		} else if (item == description) {
			// A cancelled dialog returns null and keeps the old description. An empty entry sets
			// an empty description.
			String d = JOptionPane.showInputDialog(stGui, "Description:", stGui.stateValues.getDescription());
			if (d != null) {
				stGui.stateValues.setDescription(d);
			}
		} else if (item == pause_time) {
			Integer n = askNumber("Pause Time (seconds):", stGui.stateValues.getPauseTime());
			if (n != null) stGui.stateValues.setPauseTime(n);
		} else if (item == step_voltage) {
			Integer n = askNumber("Step Voltage:", stGui.stateValues.getStepVoltage());
			if (n != null) stGui.stateValues.setStepVoltage(n);
		} else if (item == alarm_level) {
			// Alarm and volume start from what the counter reports, not from a stored setting.
			// With no reply from the counter, the dialog shows 0.
			Integer n = askNumber("Alarm Level:", stGui.stCommand.readAlarm());
			if (n != null) stGui.stateValues.setAlarmPoint(n);
		} else if (item == volume) {
			Integer n = askNumber("Volume:", stGui.stCommand.readVolume());
			if (n != null) stGui.stateValues.setVolume(n);
		} else if (item == save_before_clear) {
			stGui.stateValues.save_on_clear = save_before_clear.isSelected();
		} else if (item == counts_view) {
			stGui.actions.setCountsPanelDisplay(stCounts.RAW_COUNTS);
		} else if (item == digital_view) {
			stGui.actions.setCountsPanelDisplay(stCounts.COUNT_RATE);
		} else if (item == analog_view) {
			stGui.actions.setCountsPanelDisplay(stCounts.ANALOG_METER);
		} else if (item == cps || item == cpm) {
			// Choosing CPM sets CPM_RATE, then redraws the counts panel in its current mode so the
			// label changes at once, for example to "Digital Count Rate:  CPM".
			stGui.device_state.setRateType(item == cps ? stState.CPS_RATE : stState.CPM_RATE);
			stGui.actions.setCountsPanelDisplay(stGui.counts.getCountDisplayMode());
		} else if (item == digital_meter && !stGui.device_state.isDigitalRateActive()) {
			stGui.createDigitalRateWindow();
		} else if (item == analog_meter && !stGui.device_state.isAnalogRateActive()) {
			stGui.createAnalogRateWindow();
		} else if (item == create_graph) {
			createGraphDialog();
		}
	}
	
	/**
	 * A small input dialog; cancel, an empty or a non-numeric entry give null.
	 */
	protected Integer askNumber(String message, int current) {
		// On cancel s is null, so trim throws and the catch returns null. "" or "12.5" fail to
		// parse and also give null. " 50 " trims to 50.
		String s = JOptionPane.showInputDialog(stGui, message, String.valueOf(current));
		try {
			return Integer.valueOf(s.trim());
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Ticked, each new row is appended to the chosen file; unticked, the file is closed.
	 */
	protected void continuousSave() {
		// The checkbox has already toggled when this runs, so unselected here means the user just
		// unticked it.
		if (!continuous_save.isSelected()) {
			stGui.stateValues.clearContinuousSave();
			return;
		}
		// The box is unticked first, so a cancelled chooser or a failed open leaves it unticked.
		// Only a writer that opens ticks it again. FileWriter's true flag appends, so an existing
		// file keeps its lines.
		continuous_save.setSelected(false);
		JFileChooser chooser = new JFileChooser();
		if (chooser.showSaveDialog(stGui) == JFileChooser.APPROVE_OPTION) {
			try {
				stGui.stateValues.continuous_save = new BufferedWriter(new FileWriter(chooser.getSelectedFile(), true));
				continuous_save.setSelected(true);
			} catch (Exception e) {
				JOptionPane.showMessageDialog(stGui, "Unable to open: " + e.getMessage());
			}
		}
	}
	
	protected void connectSerial() {
		// The first port is preselected. Cancel returns null and no port is opened.
		String[] ports = SerialComm.getComList();
		if (ports.length == 0) {
			JOptionPane.showMessageDialog(stGui, "No serial ports found.");
			return;
		}
		String port = (String) JOptionPane.showInputDialog(stGui, "Serial port:", "Connect Serial Port",
				JOptionPane.QUESTION_MESSAGE, null, ports, ports[0]);
		if (port != null) {
			stGui.openSerial(port);
		}
	}
	
	public JMenuBar getStMenuBar() {
		return menu_bar;
	}
	
	public void enableFileOptions() {
		open.setEnabled(true);
		// Save and Print are enabled only when the table holds rows; Open is always enabled.
		save.setEnabled(stGui.data.isPopulated());
		print.setEnabled(stGui.data.isPopulated());
	}
	
	public void disableFileOptions() {
		open.setEnabled(false);
		save.setEnabled(false);
		print.setEnabled(false);
	}
	
	/**
	 * When b is true the device items are enabled and connect_serial is disabled; false does the
	 * reverse. The file items, create_graph, and the CPS/CPM items are untouched. Disabling
	 * presets greys the whole Presets menu.
	 */
	protected void setDeviceItems(boolean b) {
		continuous_save.setEnabled(b);
		save_preferences.setEnabled(b);
		presets.setEnabled(b);
		counts_view.setEnabled(b);
		digital_view.setEnabled(b);
		analog_view.setEnabled(b);
		digital_meter.setEnabled(b);
		analog_meter.setEnabled(b);
		step_voltage.setEnabled(b);
		connect_serial.setEnabled(!b);
	}
	
	public void disableMenuInput() {
		setDeviceItems(false);
	}
	
	// The ST260 has no HV control, so it gets no plateau.
	public void st260MenuEnable() {
		setDeviceItems(true);
		// This must come after setDeviceItems, which enables step_voltage.
		step_voltage.setEnabled(false);
	}
	
	public void stNon260MenuEnable() {
		setDeviceItems(true);
	}
	
	public void disableMenuPresets() { presets.setEnabled(false); }
	public void enableMenuPresets() { presets.setEnabled(true); }
	
	public void disableCreateGraph() { create_graph.setEnabled(false); }
	public void enableCreateGraph() { create_graph.setEnabled(true); }
	
	/**
	 * Only the checkbox is cleared here; the writer in stateValues is closed by its own
	 * clearContinuousSave.
	 */
	public void clearContinuousSave() { continuous_save.setSelected(false); }
	
	/**
	 * Picks the X and Y columns; the points come from the selected rows when any are selected.
	 */
	public void createGraphDialog() {
		// The selected indices 0–3 go to GraphModel as column numbers. Y starts on Counts (2) and
		// X on Run (0).
		String[] columns = { "Run", "HV", "Counts", "Elapsed" };
		JComboBox x_axis = new JComboBox(columns);
		JComboBox y_axis = new JComboBox(columns);
		y_axis.setSelectedIndex(2);
		JPanel panel = new JPanel();
		panel.add(new JLabel("X:"));
		panel.add(x_axis);
		panel.add(new JLabel("Y:"));
		panel.add(y_axis);
		if (JOptionPane.showConfirmDialog(stGui, panel, "Create Graph", JOptionPane.OK_CANCEL_OPTION)
				!= JOptionPane.OK_OPTION) {
			return;
		}
		int x = x_axis.getSelectedIndex();
		int y = y_axis.getSelectedIndex();
		// When rows are selected only those rows are plotted. For example, selecting row 1 with X
		// = Run and Y = Counts gives the points 2 and 40.
		if (stGui.data.isAnyRowSelected()) {
			stGui.createGraphWindow(new GraphModel(x, y, stGui.data.getSelectedDataPoints(x, y)));
		} else {
			stGui.createGraphWindow(new GraphModel(x, y, stGui.data.getDataPoints(x, y)));
		}
	}
}
