/*
 * Shows the counter reading as raw counts, a digital rate or an analog meter, chosen by
 * count_display_mode. setPanelText switches the mode, label and layout. setSTPanelValue receives
 * new readings and converts CPS to CPM when that rate type is chosen. Analog mode swaps the center
 * of the panel from the numeric counter to an AnalogPanel.
 */
package st160;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class stCounts extends stPanel implements MouseListener {
	
	static final int RAW_COUNTS = 0;
	static final int COUNT_RATE = 1;
	static final int ANALOG_METER = 2;
	
	int count_display_mode = RAW_COUNTS;
	
	boolean analog_mode = false;
	
	JPanel analog_panel;
	
	/**
	 * Field initializers run after the super constructor, so counter exists here; its size is
	 * taken at that moment.
	 */
	AnalogPanel analog_display = new AnalogPanel(counter.getWidth(), counter.getHeight());
	
	public stCounts(int x, int y, GUI gui) 
	{
		super(x, y, "Counts", false, 20, gui);     /*  Not button functional   */		
		this.addMouseListener(this);
	}
	
	public int getCountDisplayMode()
	{
		return count_display_mode;
	}
	
	public void setSTPanelValue(int newValue)
	{
		int displayValue = newValue;
    	
		// Negative readings are shown as 0.
		if (displayValue < 0)
	    	displayValue = 0;
	    
    	if (count_display_mode == COUNT_RATE || count_display_mode == ANALOG_METER)
    	{	
    		// CPM_RATE shows per minute, e.g. 5 cps -> 300. The analog meter's full scale is
    		// then 600, otherwise 10.
    		if (stGui.device_state.getRateType() == stState.CPM_RATE)
    			displayValue = displayValue*60;
    		
    		if (count_display_mode == ANALOG_METER)
    		{
    			if (stGui.device_state.getRateType() == stState.CPM_RATE)
    				analog_display.setRate(displayValue, 600, true);
    			else
    				analog_display.setRate(displayValue, 10, true);
    			
				return; // Exits function to avoid the setting of stCount visible display elements
    		}
    	}
    	
    	
    	value.setText(String.valueOf(displayValue));
    	if (tools) stInput.setText(value.getText());
    	
    	checkFont(value.getText());
	}
	
	/**
	 * Reads a fresh value from stCommand so the new mode shows at once rather than after the next
	 * reading.
	 */
	public void setPanelText(int display_mode)
	{
		count_display_mode = display_mode;
		
		if (count_display_mode == RAW_COUNTS)
		{
			// Leaving analog mode first puts the numeric counter back before its text is set.
			if (analog_mode)
    			toggleAnalog(false);
			value.setText(stGui.stCommand.readCounts().toString());
			label.setText("Counts");
		}
		else if (count_display_mode == COUNT_RATE)
		{
			if (analog_mode)
    			toggleAnalog(false);
			
			Integer cps = stGui.stCommand.readCPS();
			
			// CPS_RATE shows CPS. Any other type shows CPM as CPS times 60.
			if (stGui.device_state.getRateType() == stState.CPS_RATE)
			{
				value.setText(cps.toString());
				label.setText("Digital Count Rate:  CPS");
			}
			else
			{
				value.setText(Integer.toString(cps.intValue()*60));
				label.setText("Digital Count Rate:  CPM");
			}
		}
		else if (count_display_mode == ANALOG_METER)
		{
			// In analog mode value is not updated; the meter is repainted with new labels instead.
			analog_display.setLabelType(stGui.stCommand.getDeviceType());
			
			if (!analog_mode)
    			toggleAnalog(true);
			
			if (stGui.device_state.getRateType() == stState.CPS_RATE)
			{
				label.setText("Analog Count Rate:  CPS");
				analog_display.setRateTypeLabel("CPS");
			}
			else
			{	
				label.setText("Analog Count Rate:  CPM");
				analog_display.setRateTypeLabel("CPM");
			}
			analog_display.repaint();
		}
		checkFont(value.getText());
	}
	
	public boolean isAnalog()
	{
		return analog_mode;
	}
	
	public void toggleAnalog(boolean  enable)
	{
		analog_mode = enable;
		// Rebuilds the whole panel: the label, struts and either the meter or the numeric counter
		// in the center.
		removeAll();
		
		if (enable)
		{
			add(counterLabel, BorderLayout.PAGE_START);
			add(analog_display,BorderLayout.CENTER);
			add(Box.createVerticalStrut(1),BorderLayout.PAGE_END);
			add(Box.createHorizontalStrut(2),BorderLayout.LINE_START);
		}
		else
		{
			add(counterLabel, BorderLayout.PAGE_START);
			add(counter,BorderLayout.CENTER);
			add(Box.createVerticalStrut(1),BorderLayout.PAGE_END);
			add(Box.createHorizontalStrut(2),BorderLayout.LINE_START);
		}
		
		revalidate();
	}
	
	public void stPanel_resize(int x, int y)
	{
		xDim = x;
		yDim = y;
		
		this.setPreferredSize(new Dimension(xDim, yDim));
		this.setMinimumSize(new Dimension(xDim, yDim));

		checkFont(value.getText());
	}
	
	public void mouseClicked(MouseEvent e) {

		if (SwingUtilities.isRightMouseButton(e))
		{
			// A right-click only prints a message to standard output.
			System.out.println("stCounts Panel Message - Pop-up now!");
		}
	}
	
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
}
