package st160;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.CellRendererPane;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Base panel with a label on top and a counter in the center. The counter holds the up/down tools
 * and a large value label, drawn yellow on blue.
 */
public class stPanel extends JPanel {
	
	int xDim, yDim;		// Desired length and width of panel object.
	
	JLabel label; // Label notifying the type of st160 panel.
	JLabel value; // Value notifying the value of st160 panel in string format.
	JButton stButton1; // Pushbutton of st160 panel.
	JButton stButton2; // Pushbutton of st160 panel.
	JTextField stInput; 
	
	JPanel counterLabel;
	JPanel counter;
	JPanel counterDisplay;
	JPanel counterTools;

	CellRendererPane pane;
	Font value_font;
	
	int incValue; // integer to hold st160 panel increment value
	
	GUI stGui;
	
	boolean tools;
	/**
	 * Constructor for st160 panel class. st160 panels are identified by a string and hold an integer value. String is to display 
	 * the panel type in the label and the value field holds the instruments return value for the current panel. 
	 * 
	 * 
	 * @param x Length of the panel to be added
	 * @param y Height of the panel to be added
	 * @param s String to place in panels label field
	 * @param t Whether the up/down buttons and input field are active
	 * @param inc Increment value used by the up/down buttons
	 * @param g The owning GUI
	 * 
	 */
	
	public stPanel(int x, int y, String s,boolean t, int inc, GUI g) {
		
		// Initialize internal variables.
		xDim = x;
		// The stored height is 10 less than requested and the preferred size uses it. For example,
		// y = 100 gives yDim 90 and a 60 point value font.
		yDim = y-10;
		label = new JLabel(s);
		tools = t;
		value = new JLabel("0");
		incValue = inc;
		stGui = g;
		
		// Sets the background color of the panel.
		setOpaque(true);
		setBackground(Color.blue);
		setLayout(new BorderLayout());
		
		// Sets the label font for the counter value.
		Font f = new Font("Serif",Font.BOLD,15);
		label.setFont(f);
		label.setForeground(Color.YELLOW);
		
		// Sets the counter font for the counter value.
		value_font = new Font("Serif",Font.BOLD,2*yDim/3);
		value.setFont(value_font);
		value.setForeground(Color.YELLOW);
		
		counterLabel = new JPanel();
		counterLabel.setOpaque(true);
		counterLabel.setBackground(Color.blue);
		counterLabel.setLayout(new BoxLayout(counterLabel,BoxLayout.LINE_AXIS));
		counterLabel.add(Box.createRigidArea(new Dimension(5,0)));
		counterLabel.add(label);
		counterLabel.add(Box.createHorizontalGlue());
		
		counterDisplay = new JPanel();
		counterDisplay.setOpaque(true);
		counterDisplay.setBackground(Color.blue);
		counterDisplay.setLayout(new BoxLayout(counterDisplay,BoxLayout.LINE_AXIS));
		counterDisplay.add(Box.createHorizontalGlue());
		counterDisplay.add(value);
		counterDisplay.add(Box.createRigidArea(new Dimension(5,0)));
				
		// This block always runs, so the buttons and input field exist even when tools is false;
		// the code below hides them instead.
		if (tools || !tools) {
		
		// Icons load from a path relative to the working directory.
		ImageIcon b1Icon = new ImageIcon("lib/yellowUp24.png");
		ImageIcon b2Icon = new ImageIcon("lib/yellowDown24.png");
				
		// Create the pushbutton for the st160 panel.
		int xButtonSize = 45;
		int yButtonSize = 30;

		stButton1 = new JButton(b1Icon);
		stButton1.setFont(new Font("Serif", Font.BOLD, 18));
		// Custom yellow border.
		stButton1.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
		stButton1.setBackground(Color.BLUE);
		stButton1.setForeground(Color.YELLOW);
		stButton1.setMaximumSize(new Dimension(xButtonSize,yButtonSize));
		stButton1.setMinimumSize(new Dimension(xButtonSize,yButtonSize));
		stButton1.setPreferredSize(new Dimension(xButtonSize,yButtonSize));

		stButton2 = new JButton(b2Icon);
		stButton2.setFont(new Font("Serif", Font.BOLD, 18));
		stButton2.setBorderPainted(true);
		// Custom yellow border.
		stButton2.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
		stButton2.setBackground(Color.BLUE);
		stButton2.setForeground(Color.YELLOW);
		stButton2.setMaximumSize(new Dimension(xButtonSize,yButtonSize));
		stButton2.setPreferredSize(new Dimension(xButtonSize,yButtonSize));
		stButton2.setMinimumSize(new Dimension(xButtonSize,yButtonSize));
		
		// Create an input in the panels counter field
		stInput = new JTextField(value.getText(),5);

		stInput.setMaximumSize(new Dimension(80,20));
		
		counterTools = new JPanel();
		counterTools.setOpaque(true);
		counterTools.setBackground(Color.blue);
		counterTools.setLayout(new BoxLayout(counterTools,BoxLayout.PAGE_AXIS));	

		counterTools.add(Box.createVerticalGlue());
		
		counterTools.add(stButton1);
		counterTools.add(Box.createRigidArea(new Dimension(0,5)));
		counterTools.add(stInput);
		counterTools.add(Box.createRigidArea(new Dimension(0,5)));
		counterTools.add(stButton2);
		counterTools.add(Box.createRigidArea(new Dimension(0,5)));
		
		}
		
		// Sets the background color of the panel.
		counter = new JPanel();
		counter.setOpaque(true);
		counter.setBackground(Color.blue);
		counter.setLayout(new BoxLayout(counter,BoxLayout.LINE_AXIS));
		counter.setBorder(BorderFactory.createLineBorder(Color.YELLOW, 1));
		
		// Add the components to the st160 sub-panel.
		if (tools || !tools) {
			counterTools.add(Box.createRigidArea(new Dimension(5,0)));
			counter.add(counterTools);
		}
		
		// With tools off, the widgets stay in the layout but are hidden and inert, and no
		// listeners are attached.
		if (!tools) {
			stButton1.setEnabled(false);
			stButton2.setEnabled(false);
			stInput.setEditable(false);
			stButton1.setVisible(false);
			stButton2.setVisible(false);
			stInput.setVisible(false);
		}
		// Added after the tools so the value sits to their right.
		counter.add(counterDisplay);
		
				
		add(counterLabel,BorderLayout.PAGE_START);
		add(counter,BorderLayout.CENTER);
		// The struts leave a 1 px bottom and a 2 px left margin of blue background.
		add(Box.createVerticalStrut(1),BorderLayout.PAGE_END);
		add(Box.createHorizontalStrut(2),BorderLayout.LINE_START);
		
		// Check tools boolean value before adding listeners.
		if (tools) {
			
			stButton1.addActionListener(new ActionListener() {							
					
					public void actionPerformed(ActionEvent e) {st1Push();}
				
			});

			stButton2.addActionListener(new ActionListener() {							
				
				public void actionPerformed(ActionEvent e) {st2Push();}
			
			});
			
			stInput.addActionListener(new ActionListener() {							
				
				public void actionPerformed(ActionEvent e) {stIAction();}
			
			});
			
		}
		// Set the length and width of the desired component.
		setPreferredSize(new Dimension(xDim,yDim));

	}
	
	/**
	 * This method will resize the stPanel to new dimensions
	 * 
	 * 
	 * @param x Integer length for new x dimension
	 * @param y Integer length for new y dimension
	 */
	
	public void stPanel_resize(int x, int y) {
		// Reset the length and width of the desired component.
		xDim = x; yDim = y;
		setPreferredSize(new Dimension(xDim,yDim));
		setMinimumSize(new Dimension(xDim,yDim));
		// Refits the value font to the new width.
		checkFont(value.getText());
	}
	
	/** 
	 * This method defines the action taken when stButton1 is pressed.
	 */
	
	protected void st1Push() {
		// Scan the label value into an integer
		int displayValue = Integer.parseInt(value.getText());
		// Add the increment value to the display value
		displayValue+=incValue;
		// Update the counter labels with the revised value
		value.setText(String.valueOf(displayValue));
		// Keeps the input field in step with the label. There is no upper bound, so passing
		// Integer.MAX_VALUE wraps to a negative value.
		stInput.setText(value.getText());
		checkFont(value.getText());
		// Every button or field action hands keyboard focus back to the GUI.
		stGui.regainFocus();
	}
	
	/**
	 * This method defines the action taken when stButton2 is pressed.
	 */	
	
	protected void st2Push() {
		// Scan the label value into an integer
		int displayValue = Integer.parseInt(value.getText());
		// Remove the increment value to the display value
		displayValue-=incValue;
		// Check to see if the new value is less than zero
		if (displayValue < 0) {
			// Clamps at zero: with value 3 and increment 5, the result is 0.
			displayValue = 0;
		}
		// Update the counter labels with the revised value
		value.setText(String.valueOf(displayValue));
		stInput.setText(value.getText());
		checkFont(value.getText());
		stGui.regainFocus();
	}
	
	/**
	 * This method defines the action taken when stInput field is used.
	 */	
	
	protected void stIAction() {
		// Text that is not an integer, empty text included, resets the field to the current label.
		// A negative entry becomes 0 in both the field and the label.
		try {
		// Acquire the input field in an integer form
		int displayValue = Integer.parseInt(stInput.getText());
		// Check to see if revised value is less than zero
			if (displayValue < 0) {
				displayValue = 0;
				stInput.setText("0");
			}
				// Update the counter labels with the revised value
				value.setText(String.valueOf(displayValue));
				checkFont(value.getText());
		} catch (Exception e) {
			stInput.setText(value.getText());
		}
		// Runs after both a valid and an invalid entry.
		stGui.regainFocus();
	}
	
	/**
	 * This method will check value string to see if it will fit into the display
	 * area.  If it doesn't fit, the method will decrease the font size until the string
	 * has a length small enough to fit into the display area.
	 * 
	 */
	
	protected synchronized void checkFont(String s) {
		
		// Create a temporary label to find the size of string
		JLabel temp = new JLabel(value.getText());
		// The parameter is not read; the value label's text is measured. The fit always restarts
		// at the full size of two thirds of yDim, so a wider panel enlarges the text again. It
		// then shrinks one point at a time until the text fits xDim - 60; for yDim 90 and xDim
		// 200, it starts at 60 points and needs a width of 140 px or less.
		temp.setFont(new Font("Serif", Font.BOLD, (2*yDim)/3));
		FontMetrics fm = temp.getFontMetrics(temp.getFont());
		int size = temp.getFont().getSize();
		int width = fm.stringWidth(temp.getText());
		
		// Check the width of string against possible display area
		if (width > xDim - 60) {
			while (width > xDim - 60) {
				size--;
				temp.setFont(new Font("Serif", Font.BOLD, size));
				width = temp.getFontMetrics(temp.getFont()).stringWidth(temp.getText());
				}
			}
		// Resize the label text to new size
		value.setFont(new Font("Serif", Font.BOLD, size));
	}
		
	/**
	 * This method will clear out the st160 panel's value display
	 * 
	 * 
	 */	

	public void clearDisplay() { 
		
		value.setText("0");
		// The input field is updated only on panels built with tools.
		if (tools) { stInput.setText("0"); }
		checkFont(value.getText());
		
	}	

	/**
	 * This method will reset the st160 panel's value display to choosen value.
	 * 
	 * 
	 */
	
	public void setSTPanelValue(int i) {

		// Set panel value to i
		int displayValue = i;
		
		// Check if the new value is less than zero
		if (displayValue < 0) {
			// Negative values are shown as 0.
			displayValue = 0;
		}
		
		// Update the counter labels with the revised value
		value.setText(String.valueOf(displayValue));
		if (tools) { stInput.setText(value.getText()); }
		checkFont(value.getText());
	}
	
	/**
	 * This method tells whether the panel displays a nonzero value.
	 * @return returns false if the displayed value is zero, true otherwise.
	 */
	
	public boolean isDisplaying() {
		// Throws NumberFormatException if the label does not hold a plain integer.
		Integer disValue = new Integer(value.getText());
		if (disValue.intValue() == 0) {return false;} else {return true;}
	}
	
	/**
	 * This method returns the current value displayed in the st panel.
	 * @return returns the number held in the value display as Integer object.
	 */
	
	public Integer getDisplayValue() {
		return new Integer(value.getText());
	}
	
	/**
	 * This method disables the panels tool panel so the user can not mess with the stPanel's input fields.
	 * 
	 */
	
	public void disableTools() {
		// Acts only on panels built with tools; it hides the widgets as well as disabling them.
		if (tools) {
		stButton1.setEnabled(false);
		stButton2.setEnabled(false);
		stInput.setEditable(false);
		stButton1.setVisible(false);
		stButton2.setVisible(false);
		stInput.setVisible(false);
		}
	}
	
	/**
	 * This method enables the panels tool panel to give user ability to mess with the stPanel's input fields.
	 * 
	 */	
	
	public void enableTools() {
		if(tools) {
		stButton1.setEnabled(true);
		stButton2.setEnabled(true);
		stInput.setEditable(true);
		stInput.setVisible(true);
		stButton1.setVisible(true);
		stButton2.setVisible(true);
		}
	}
	
	public void disablePanelInput() {
		if(tools) { 
		// Unlike disableTools, the widgets stay visible but inert.
		stButton1.setEnabled(false);
		stButton2.setEnabled(false);
		stInput.setEditable(false);
		}
	}
	
	public void enablePanelInput() {
		if(tools) {
		stButton1.setEnabled(true);
		stButton2.setEnabled(true);
		stInput.setEditable(true);
		}
	}

}  // End of stPanel Class
