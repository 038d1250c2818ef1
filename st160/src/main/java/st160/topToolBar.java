/*
 * Builds the top tool bar: file buttons, counting buttons (start, stop, erase), config and graph
 * buttons, a message label and a battery gauge. Each listener forwards to a perform method that
 * calls into the shared GUI object, and most of them then hand focus back through
 * stgui.regainFocus. Which buttons are enabled works as a small state machine: the constructor
 * sets the idle state, performStart and setCountingButtonState lock everything but stop, and
 * setStopButtonState or allowStart reopen the rest. The constructor ends by reading stgui.data, so
 * that must already exist when this panel is built.
 */
package st160;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicProgressBarUI;

public class topToolBar extends JPanel {
	JButton open;
	JButton save;
	JButton print;
	JButton stop;
	JButton start;
	JButton erase;
	JButton config;
	JButton graph;
	GUI stgui;
	runThread run;
	JProgressBar battery_life;
	JLabel message;

	public topToolBar(GUI g) {
		stgui = g;
		run = null;
		this.setOpaque(true);
		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		this.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		this.setBackground(Color.LIGHT_GRAY);
		// Width 0 leaves the width to the enclosing layout; the 30-pixel height leaves room for
		// the 26-pixel buttons inside the bevel border.
		this.setPreferredSize(new Dimension(0, 30));

		// Icons are read from the lib folder relative to the working directory. ImageIcon does not
		// throw on a missing file; a wrong path just gives a button with no picture.
		ImageIcon open_icon = new ImageIcon("lib/open24.gif");
		ImageIcon save_icon = new ImageIcon("lib/save24.gif");
		ImageIcon print_icon = new ImageIcon("lib/print24.gif");
		ImageIcon start_icon = new ImageIcon("lib/greenStart24.png");
		ImageIcon stop_icon = new ImageIcon("lib/redStop24.png");
		ImageIcon erase_icon = new ImageIcon("lib/delete.gif");
		ImageIcon graph_icon = new ImageIcon("lib/graph2_24.png");
		ImageIcon config_icon = new ImageIcon("lib/config_24.png");

		// #### Instantiate the buttons with the proper images
		open = new JButton(open_icon);
		save = new JButton(save_icon);
		print = new JButton(print_icon);
		start = new JButton(start_icon);
		stop = new JButton(stop_icon);
		erase = new JButton(erase_icon);
		config = new JButton(config_icon);
		graph = new JButton(graph_icon);

		// #### set the size of the buttons
		Dimension b_size = new Dimension(26, 26);

		// #### Set the mouse over and size of the buttons
		open.setBackground(Color.LIGHT_GRAY);
		open.setToolTipText("Open");
		open.setPreferredSize(b_size);
		save.setBackground(Color.LIGHT_GRAY);
		save.setToolTipText("Save");
		save.setPreferredSize(b_size);
		print.setBackground(Color.LIGHT_GRAY);
		print.setToolTipText("Print");
		print.setPreferredSize(b_size);
		start.setBackground(Color.LIGHT_GRAY);
		start.setToolTipText("Start Counts - F1");
		start.setPreferredSize(b_size);
		stop.setBackground(Color.LIGHT_GRAY);
		stop.setToolTipText("Stop Counts - F2");
		stop.setPreferredSize(b_size);
		erase.setBackground(Color.LIGHT_GRAY);
		erase.setToolTipText("Erase All Data - F3");
		erase.setPreferredSize(b_size);
		graph.setBackground(Color.LIGHT_GRAY);
		graph.setToolTipText("Create Graph");
		graph.setPreferredSize(b_size);
		config.setBackground(Color.LIGHT_GRAY);
		config.setToolTipText("Load Preferences - F4");
		config.setPreferredSize(b_size);

		message = new JLabel();

		battery_life = new JProgressBar(0, 100);
		battery_life.setString("Battery Life: --%");
		battery_life.setForeground(Color.BLUE);
		// Capping the width at 500 stops BoxLayout from stretching the gauge over the whole bar,
		// so spare width goes to the glue around the message.
		battery_life.setMaximumSize(new Dimension(500, 20));
		battery_life.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		battery_life.setStringPainted(true);
		battery_life.setToolTipText("260 Battery Life");
		// In BasicProgressBarUI the selection background colors the text over the unfilled part
		// and the selection foreground colors it over the filled part, so the percentage reads
		// blue on the empty side and white on the blue fill.
		BasicProgressBarUI ui = new BasicProgressBarUI(){
            protected Color getSelectionBackground() { return Color.BLUE; }
            protected Color getSelectionForeground() { return Color.WHITE; }
        };
        battery_life.setUI(ui);

		// Rigid areas split the buttons into file, counting and config/graph groups. BoxLayout
		// shares spare width equally among glues, and the message has one glue before it and two
		// after: with 300 spare pixels it gets 100 on its left and 200 on its right.
		this.add(Box.createRigidArea(new Dimension(5, 0)));
		this.add(open);
		this.add(save);
		this.add(print);
		this.add(Box.createRigidArea(new Dimension(15, 0)));
		this.add(start);
		this.add(stop);
		this.add(erase);
		this.add(Box.createRigidArea(new Dimension(15, 0)));
		this.add(config);
		this.add(graph);
		this.add(Box.createHorizontalStrut(5));
		this.add(Box.createHorizontalGlue());
		this.add(message);
		this.add(Box.createHorizontalGlue());
		this.add(Box.createHorizontalGlue());
		this.add(battery_life);
		this.add(Box.createRigidArea(new Dimension(15, 0)));

		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performPrint();
			}
		});
		save.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performSave();
			}
		});
		erase.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performErase();
			}
		});
		start.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performStart();
			}
		});
		stop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performStop();
			}
		});
		open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performOpen();
			}
		});
		graph.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performGraph();
			}
		});
		config.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				performConfig();
			}
		});

		// #### Set the default start states
		start.setEnabled(true);
		stop.setEnabled(false);
		erase.setEnabled(false);
		config.setEnabled(false);

		enableFileOptions();
	}

	/**
	 * Fires when erase is hit
	 */
	protected void performErase() {
		// After the clear, the file buttons are recomputed because the data they depend on may now
		// be empty.
		stgui.actions.clearData(stgui.stateValues.save_on_clear);
		enableFileOptions();
		// Every handler here except performConfig ends by handing focus back through the GUI.
		stgui.regainFocus();
	}

	/**
	 * Fires when start is hit
	 */
	protected void performStart() {

		// start gathering counts
		stgui.actions.startCounts(0, true);

		// Same state as setCountingButtonState, plus the file buttons of both this bar and the
		// menu stay locked while counts run.
		stop.setEnabled(true);
		start.setEnabled(false);
		erase.setEnabled(false);
		config.setEnabled(false);
		disableFileOptions();
		stgui.menu.disableFileOptions();

		stgui.regainFocus();
	}

	/**
	 * Fires when stop is hit
	 */
	protected void performStop() {
		// No buttons change here; in this class only setStopButtonState and allowStart put the bar
		// back into its stopped state.
		stgui.actions.stopCounts();
		stgui.regainFocus();
	}

	/**
	 * Fires when open is hit.
	 */
	protected void performOpen() {
		stgui.actions.openFile();
		stgui.regainFocus();
	}

	/**
	 * Fires when save is hit.
	 */
	protected void performSave() {
		stgui.actions.saveFile();
		stgui.regainFocus();
	}

	/**
	 * Fires when print is hit. Prints the data.
	 */
	protected void performPrint() {
		stgui.actions.printData();
		stgui.regainFocus();
	}

	/**
	 * Fires when the graph button is hit
	 */
	protected void performGraph() {
		// The graph dialog is built through the menu, so the toolbar and the menu open it the same
		// way.
		stgui.menu.createGraphDialog();
		stgui.regainFocus();
	}

	/**
	 * Fires when the config button is hit
	 */
	protected void performConfig() {
		stgui.actions.loadConfig();
	}

	/**
	 * Enables the start button and, where applicable, config and erase
	 */
	public void allowStart() {
		start.setEnabled(true);
		stop.setEnabled(false);
		// Config is only switched on here, never off: with no valid config it keeps whatever state
		// it had.
		if (stgui.stateValues.getValidConfig()) {
			config.setEnabled(true);
		}
		// Erase needs something to clear: counts or elapsed time on screen, or at least one data
		// row. A false check leaves erase as it was.
		if (stgui.counts.isDisplaying() == true || stgui.eTime.isDisplaying() == true || stgui.data.getNumberOfRows() > 0) {
			erase.setEnabled(true);
		}
	}

	/**
	 * sets the buttons the right state when you are stopping the counting.
	 */
	public void setStopButtonState() {
		// Unlike allowStart, erase is enabled here without checking for data.
		stop.setEnabled(false);
		start.setEnabled(true);
		erase.setEnabled(true);
		if (stgui.stateValues.getValidConfig()) {
			config.setEnabled(true);
		}
	}

	/**
	 * sets the buttons the right state when counting has begun
	 */
	public void setCountingButtonState() {
		stop.setEnabled(true);
		start.setEnabled(false);
		erase.setEnabled(false);
		config.setEnabled(false);
	}

	/**
	 * Disables the toolbar file buttons
	 */
	public void disableFileOptions() {
		save.setEnabled(false);
		open.setEnabled(false);
		print.setEnabled(false);
	}

	/**
	 * Enables the toolbar file buttons; save and print only when there is data
	 */
	public void enableFileOptions() {
		// Save and print follow whether data is populated; open is always re-enabled.
		if (stgui.data.isPopulated()) {
			save.setEnabled(true);
			print.setEnabled(true);
		} else {
			save.setEnabled(false);
			print.setEnabled(false);
		}
		open.setEnabled(true);
	}

	/**
	 * Disables clear button
	 */
	public void disableClear() {
		erase.setEnabled(false);
	}

	/**
	 * Disables the start, stop and config buttons
	 */
	public void disableStartStop() {
		start.setEnabled(false);
		stop.setEnabled(false);
		config.setEnabled(false);
	}

	/**
	 * Enables clear button
	 */
	public void enableClear() {
		erase.setEnabled(true);
	}

	/**
	 * Disables graph
	 */
	public void disableGraph() {
		graph.setEnabled(false);
	}

	/**
	 * Enables graph
	 */
	public void enableGraph() {
		graph.setEnabled(true);
	}

	/**
	 * Enables or disables the config button
	 */
	public void setConfigEnable(boolean b) {
		config.setEnabled(b);
	}

	/**
	 * switches between the battery toolbar and the config toolbar items
	 */
	public void toggleConfigBatteryToolBar(boolean b) {
		// The config button and the battery gauge share one slot: true shows config and hides the
		// gauge, false does the reverse.
		config.setVisible(b);
		battery_life.setVisible(!b);
	}

	/**
	 * Sets the message label
	 */
	public void setMessage(String new_message) {
		message.setText(new_message);
		// revalidate makes BoxLayout recompute the label's width for the new text, so the glue
		// around it rebalances.
		message.revalidate();
	}
	
	/**
	 * Swaps the color scheme only when charge crosses 20, using the current foreground to tell
	 * which scheme is installed. Charge 15 on a blue bar installs the red UI; a later call with 12
	 * finds red already set and installs nothing; 21 switches back to blue. The text shows the raw
	 * charge, while the bar's model keeps its value within 0 to 100.
	 */
	public void setBatteryLife(int charge){
		battery_life.setString("Battery Life: "+ charge + "%");
		battery_life.setValue(charge);
		if(charge <= 20 && battery_life.getForeground() != Color.RED){
			BasicProgressBarUI ui = new BasicProgressBarUI(){
	            protected Color getSelectionBackground() { return Color.RED; }
	            protected Color getSelectionForeground() { return Color.WHITE; }
	        };
	        battery_life.setForeground(Color.RED);
	        battery_life.setBackground(Color.WHITE);
	        battery_life.setUI(ui);
		}else if (charge > 20 && battery_life.getForeground() != Color.BLUE){
			BasicProgressBarUI ui = new BasicProgressBarUI(){
	            protected Color getSelectionBackground() { return Color.BLUE; }
	            protected Color getSelectionForeground() { return Color.WHITE; }
	        };
	        battery_life.setForeground(Color.BLUE);
	        battery_life.setBackground(Color.WHITE);
	        battery_life.setUI(ui);
		}
	}
}
