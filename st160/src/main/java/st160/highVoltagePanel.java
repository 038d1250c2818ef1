/*
 * Shows and sets the high voltage, and can show a step voltage beside it. Edits from the text
 * field or the up and down buttons are clamped and rounded to multiples of 5. Each new value goes
 * to the display label and is copied into the split view's HV label. It is also sent to the
 * hardware as the value divided by 5, in hex. The split flag decides whether the panel shows its
 * combined layout or the side-by-side HV and step counters, and so which font-sizing and coloring
 * path runs. Starting values are saved so a run can put them back.
 */
package st160;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Reuses stPanel's value label, stInput field, two buttons and counter panels. It adds a second
 * set of panels for the split view, built once in the constructor and swapped in by splitHVPanel.
 */
public class highVoltagePanel extends stPanel {

	String stepVoltageValue;
	/**
	 * Saved by setInitialHighVoltage and setInitialStepVoltage; both stay 0 until those are
	 * called.
	 */
	int initial_high_voltage;
	int initial_step_voltage;

	JPanel splitPanel;
	JPanel originalPanel;

	JPanel hvTitle;
	JPanel stepTitle;
	JPanel splitTitle;
	
	JPanel hvCounter;
	JPanel stepCounter;

	JPanel hvCounterDisplay;
	JPanel stepCounterDisplay;
	
	JLabel hvLabel;
	JLabel hvValue;
	
	JLabel splitLabel;
	JLabel splitValue;
	
	/**
	 * True while the split layout is shown. checkFont reads it to choose how labels are sized, and
	 * updatePanelColoring reads it to decide whether to color the step counter.
	 */
	boolean split = false;
	
	public highVoltagePanel(int x, int y, GUI gui)
	{	
		super(x, y, "High Voltage:", true, 20, gui);
		// createPanel reads value, xDim and yDim, which come from stPanel, so it must run after
		// super.
		createPanel();
	}
	
	private void createPanel()
	{ 
        Font f = new Font("Serif", Font.BOLD, 13);
        
		hvLabel = new JLabel("HV:");
		hvLabel.setForeground(Color.YELLOW);
		hvLabel.setFont(f);
		
		// Starts as a copy of the combined display; updateHVValue keeps the two the same after
		// each change.
		hvValue = new JLabel(value.getText());
		hvValue.setForeground(value.getForeground());
		
		splitLabel = new JLabel("Step:");
		splitLabel.setForeground(Color.YELLOW);
		splitLabel.setFont(f);
		
		splitValue = new JLabel("0");
		splitValue.setForeground(Color.YELLOW);
		
		hvTitle = new JPanel();
		hvTitle.setOpaque(true);
		hvTitle.setBackground(Color.BLUE);
		hvTitle.setLayout(new BoxLayout(hvTitle,BoxLayout.X_AXIS));
		hvTitle.add(Box.createRigidArea(new Dimension(5,0)));
		hvTitle.add(hvLabel);
		hvTitle.add(Box.createHorizontalGlue());
		
		hvCounterDisplay = new JPanel();
		hvCounterDisplay.setOpaque(true);
		hvCounterDisplay.setBackground(Color.BLUE);
		hvCounterDisplay.setLayout(new BoxLayout(hvCounterDisplay,BoxLayout.X_AXIS));
		hvCounterDisplay.add(Box.createHorizontalGlue());
		hvCounterDisplay.add(hvValue);
		hvCounterDisplay.add(Box.createRigidArea(new Dimension(5,0)));
		
		hvCounter = new JPanel();
		hvCounter.setOpaque(true);
		hvCounter.setBackground(Color.BLUE);
		hvCounter.setLayout(new BoxLayout(hvCounter, BoxLayout.X_AXIS));
		hvCounter.setBorder(BorderFactory.createEtchedBorder(Color.YELLOW,Color.BLACK));
		hvCounter.add(hvCounterDisplay);
		// Limits each counter to half the panel width so HV and step share the row evenly, e.g.
		// xDim 300 gives 150 each; stPanel_resize sets this again.
		hvCounter.setMaximumSize(new Dimension(xDim/2, yDim));
		
		stepTitle = new JPanel();
		stepTitle.setOpaque(true);
		stepTitle.setBackground(Color.BLUE);
		stepTitle.setLayout(new BoxLayout(stepTitle,BoxLayout.X_AXIS));
		stepTitle.add(Box.createRigidArea(new Dimension(5,0)));
		stepTitle.add(splitLabel);
		stepTitle.add(Box.createHorizontalGlue());
		
		stepCounterDisplay = new JPanel();
		stepCounterDisplay.setOpaque(true);
		stepCounterDisplay.setBackground(Color.BLUE);
		stepCounterDisplay.setLayout(new BoxLayout(stepCounterDisplay,BoxLayout.X_AXIS));
		stepCounterDisplay.add(Box.createHorizontalGlue());
		stepCounterDisplay.add(splitValue);
		stepCounterDisplay.add(Box.createRigidArea(new Dimension(5,0)));
		
		stepCounter = new JPanel();
		stepCounter.setOpaque(true);
		stepCounter.setBackground(Color.BLUE);
		stepCounter.setLayout(new BoxLayout(stepCounter, BoxLayout.X_AXIS));
		stepCounter.setBorder(BorderFactory.createEtchedBorder(Color.YELLOW,Color.BLACK));
		stepCounter.add(stepCounterDisplay);
		stepCounter.setMaximumSize(new Dimension(xDim/2, yDim));
		
		// Title row for the split view, putting the HV and Step labels above their counters.
		splitTitle = new JPanel();
		splitTitle.setOpaque(true);
		splitTitle.setBackground(Color.BLUE);
		splitTitle.setLayout(new BoxLayout(splitTitle, BoxLayout.X_AXIS));
		splitTitle.add(hvTitle);
		splitTitle.add(stepTitle);
		
		splitPanel = new JPanel();
		splitPanel.setOpaque(true);
		splitPanel.setBackground(Color.BLUE);
		splitPanel.setLayout(new BoxLayout(splitPanel, BoxLayout.X_AXIS));
		splitPanel.add(hvCounter);
		splitPanel.add(stepCounter);
		// Colors the panel for the starting value; split is still false here, so only the HV side
		// is colored.
		updatePanelColoring();
	}
	
	/**
	 * Copies the combined display's text into the split view's HV label; call it after every
	 * change to value.
	 */
	protected void updateHVValue()
	{
		hvValue.setText(value.getText());
	}
	
	protected void updatePanelColoring()
	{
        // Throws NumberFormatException if the display text is not an integer.
        Integer intValue = new Integer(value.getText());
        Color bgColor;
        Color textColor;
        
        // Zero is shown blue with yellow text, icons and borders; any non-zero value switches to
        // red with white.
        if (intValue.intValue() == 0)
        {
            bgColor = Color.BLUE;
            textColor = Color.YELLOW;
            
            // Icons are loaded by relative file path, so they resolve against the working
            // directory.
            ImageIcon b1Icon = new ImageIcon("lib/yellowUp24.png");
            ImageIcon b2Icon = new ImageIcon("lib/yellowDown24.png");
            
            stButton1.setIcon(b1Icon);
            stButton1.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
            
            stButton2.setIcon(b2Icon);
            stButton2.setBorder(BorderFactory.createLineBorder(Color.YELLOW));
        }
        else
        {
            bgColor = Color.RED;
            textColor = Color.WHITE;
            
            ImageIcon b1Icon = new ImageIcon("lib/whiteUp24.png");
            ImageIcon b2Icon = new ImageIcon("lib/whiteDown24.png");
            
            stButton1.setIcon(b1Icon);
            stButton1.setBorder(BorderFactory.createLineBorder(Color.WHITE));
            
            stButton2.setIcon(b2Icon);
            stButton2.setBorder(BorderFactory.createLineBorder(Color.WHITE));
        }
        
		updateBackgroundColor(bgColor);
		updateValueColor(textColor);
		
		// The step counter is colored by its own value, e.g. HV 500 with step 0 gives a red HV
		// counter beside a blue step counter.
		if (split)
		{
			// splitValue starts as "0" and setStepVoltageValue writes it only from an int, so this
			// parse sees a number.
			Integer step_voltage_value = new Integer(splitValue.getText());
			
			if (step_voltage_value.intValue() == 0)
			{
				bgColor = Color.BLUE;
				textColor = Color.YELLOW;
			}
			else
			{
				bgColor = Color.RED;
				textColor = Color.WHITE;
			}
			
			splitValue.setForeground(textColor);
			stepCounter.setBackground(bgColor);
			stepCounterDisplay.setBackground(bgColor);
		}
		
		revalidate();	
	}
	
	protected void issueHVCommand(int HV)
	{
		stGui.stCommand.setHighVoltage(Integer.toHexString(HV/5));
	}
	
	protected void updateValueColor(Color textColor)
	{
		value.setForeground(textColor);	
		hvValue.setForeground(textColor);
	}
	
	protected void updateBackgroundColor(Color bgColor)
	{
		counterDisplay.setBackground(bgColor);
		stButton1.setBackground(bgColor);
		stButton2.setBackground(bgColor);
		counterTools.setBackground(bgColor);
		counter.setBackground(bgColor);
		// Colors both the combined and the split HV panels, so either layout shows the right
		// colors when switched to.
		hvCounter.setBackground(bgColor);
		hvCounterDisplay.setBackground(bgColor);
	}
	
	protected void stIAction()
	{
		try
		{
			// Non-numeric text throws here and is caught below, which puts the current value back
			// into the field.
			int displayValue = Integer.parseInt(stInput.getText());
		            	
            // Device-specific limits come first: with device 864 anything above 1200 becomes 1200,
            // and with device 352 anything above 800 becomes 800. setSTPanelValue then applies the
            // general 0 to 1200 range and the rounding.
            if (displayValue < 0)
            	displayValue = 0;
            else if ((displayValue > 1200) && (stGui.stCommand.device == 864))
            	displayValue = 1200;
            else if ((displayValue > 800) && (stGui.stCommand.device == 352))
            	displayValue = 800;
            	
            setSTPanelValue(displayValue);
            stInput.setText(value.getText());
            updateHVValue();
            checkFont(value.getText());
            // Sends the value read back from the display, which is already rounded, e.g. typed 347
            // is sent as 345.
            issueHVCommand(getDisplayValue());
            updatePanelColoring();
		}
		catch (Exception e) { stInput.setText(value.getText()); }
		
		// Runs after both a good entry and a failed one.
		stGui.regainFocus();
	}
	
	protected void st1Push()
	{
		int displayValue = Integer.parseInt(value.getText());
		
        // Only the upper, device-specific limit is checked here; setSTPanelValue still enforces 0
        // to 1200.
        displayValue += incValue;	
        
        if ((displayValue > 1200) && (stGui.stCommand.device == 864))
        	displayValue = 1200;
        else if ((displayValue > 800) && (stGui.stCommand.device == 352))
        	displayValue = 800;
        	
        setSTPanelValue(displayValue);
        stInput.setText(value.getText());
        updateHVValue();
        checkFont(value.getText());
        issueHVCommand(getDisplayValue());
        updatePanelColoring();
        stGui.regainFocus();
	}
	
	protected void st2Push()
	{
		int displayValue = Integer.parseInt(value.getText());
    	
        // Only the lower bound is checked on the way down.
        displayValue -= incValue;
        
        if (displayValue < 0)
        	displayValue = 0;
        
        setSTPanelValue(displayValue);
        stInput.setText(value.getText());
        updateHVValue();
        checkFont(value.getText());
        // Sends the local clamped value, not the value read back from the display as the other two
        // paths do.
        issueHVCommand(displayValue);
        updatePanelColoring();
        stGui.regainFocus();
	}
	
	protected void checkFont(String text)
    {
		// In the combined layout stPanel's own sizing applies; in the split layout each label is
		// sized separately to fit half the width.
		if (!split)
    	{
    		super.checkFont(text);
    	}
		else if (split)
		{
	    	// Check for font resizing of panels
	    	JLabel stepTemp = new JLabel(splitValue.getText());
	    	JLabel hvTemp = new JLabel(hvValue.getText());
			
			// Sizing starts at two thirds of the panel height, e.g. yDim 60 gives 40 points. It
			// then drops one point at a time until the text fits in (xDim - 30) / 2 pixels.
			stepTemp.setFont (new Font("Serif", Font.BOLD, (2*yDim)/3));
			hvTemp.setFont (new Font("Serif", Font.BOLD, (2*yDim)/3));
			
			FontMetrics fm = stepTemp.getFontMetrics(stepTemp.getFont());
			int size = stepTemp.getFont().getSize();
			int width = fm.stringWidth(stepTemp.getText());
			
			if (width > (xDim-30)/2)
				while (width > (xDim-30)/2)
				{
					--size;
					stepTemp.setFont (new Font("Serif", Font.BOLD, size));
					width = stepTemp.getFontMetrics(stepTemp.getFont()).stringWidth(stepTemp.getText());
				}
			
			// The size found for the step text is applied even when no shrinking was needed.
			splitValue.setFont(new Font("Serif", Font.BOLD, size));
			
			fm = hvTemp.getFontMetrics(hvTemp.getFont());
			size = hvTemp.getFont().getSize();
			width = fm.stringWidth(hvTemp.getText());
			
			if (width > (xDim-30)/2)
				while (width > (xDim-30)/2)
				{
					--size;
					hvTemp.setFont (new Font("Serif", Font.BOLD, size));
					width = hvTemp.getFontMetrics(hvTemp.getFont()).stringWidth(hvTemp.getText());
				}
			
			// The HV label is sized on its own, so the two halves can end up with different font
			// sizes.
			hvValue.setFont(new Font("Serif", Font.BOLD, size));
		}
    }
	
	public void setSTPanelValue(int newValue)
	{
		int displayValue = newValue;
		
		// Clamps to 0 to 1200 and then rounds down, e.g. 1203 becomes 1200 and 347 becomes 345.
		// Negatives are already removed, so the integer division acts as a floor.
		if (displayValue < 0)
			displayValue = 0;
		if (displayValue > 1200)
			displayValue = 1200;
        if (displayValue%5 != 0) // Force input to a multiple of 5
        	displayValue = (displayValue/5)*5;
        
        value.setText(String.valueOf(displayValue));
        // Updates every view of the value: the input field, the split HV label, the font size and
        // the colors.
        stInput.setText(value.getText());
        updateHVValue();
        checkFont(value.getText());
        updatePanelColoring();
        repaint();
	}
	
	public void setStepVoltageValue(int split_display_value)
	{
		// Same rule as the high voltage but capped at 100, e.g. 57 becomes 55 and 130 becomes 100.
		if (split_display_value < 0)
			split_display_value = 0;
		if (split_display_value > 100)
			split_display_value = 100;
        if (split_display_value%5 != 0) // Force input to a multiple of 5
        	split_display_value = (split_display_value/5)*5;
        
        splitValue.setText(String.valueOf(split_display_value));
        checkFont(splitValue.getText());
        updatePanelColoring();
	}
	
	public void splitHVPanel()
	{
		// The split check makes repeated calls do nothing.
		if (!split)
		{

			// Removes every child, including the combined layout's label and counter, which
			// combineHVPanel adds back.
			removeAll();
			add(splitTitle, BorderLayout.PAGE_START);
			add(splitPanel, BorderLayout.CENTER);
			split = true;
		
			// Call resize method to layout the split panel correctly.
			Rectangle bounds = stGui.getBounds();	
			// Resizing the GUI to its current bounds makes the new children lay out at the current
			// size.
			stGui.stResize(bounds.width, bounds.height);
		}
	}
	
	public void combineHVPanel()
	{
		if (split)
		{
			// Remove the split panel and replace with the combined display
			removeAll();
			// Rebuilds the combined layout in the BorderLayout regions: label on top, counter in
			// the center, and thin struts below and to the left.
			add(counterLabel, BorderLayout.PAGE_START);
			add(counter,BorderLayout.CENTER);
			add(Box.createVerticalStrut(1),BorderLayout.PAGE_END);
			add(Box.createHorizontalStrut(2),BorderLayout.LINE_START);
			
			split = false;
			
			// Call the resize method to layout the combined panel correctly.
			Rectangle bounds = stGui.getBounds();
			stGui.stResize(bounds.width, bounds.height);
		}
	}
	
	public int getStepVoltage()
	{
		// Returns 0 whenever the split view is hidden, whatever the step label holds;
		// getVoltageStep below reads the label either way.
		if (split) 
		{
			return (new Integer(splitValue.getText()));
		}
		else
		{
			return 0;
		}
	}
	
	public boolean isSplit()
	{
		return split;
	}
	
	public void stPanel_resize(int x, int y) 
	{
		xDim = x;
		yDim = y;
		
		// Sets preferred and minimum size to the new dimensions, then works out the half-width
		// limits and font size again from them.
		this.setPreferredSize(new Dimension(xDim, yDim));
		this.setMinimumSize(new Dimension(xDim, yDim));
		
		hvCounter.setMaximumSize(new Dimension(xDim/2, yDim));
		stepCounter.setMaximumSize(new Dimension(xDim/2, yDim));

		checkFont(value.getText());
	}
	
	public int getVoltageStep()
	{
		return new Integer(splitValue.getText());
	}
	
	public void setInitialHighVoltage()
	{
		// Saves the current HV, which runThread puts back through getInitialHighVoltage when a run
		// ends.
		initial_high_voltage = (new Integer(value.getText()));
	}
	
	public void setInitialStepVoltage()
	{
		// Saves 0 when not split, matching getStepVoltage.
		if (split)
		{
			initial_step_voltage = (new Integer(splitValue.getText()));
		}
		else
		{	
			initial_step_voltage = 0;
		}	
	}
	
	public int getInitialHighVoltage()
	{
		return initial_high_voltage;
	}
	
	public int getInitialStepVoltage()
	{
		return initial_step_voltage;
	}
}
