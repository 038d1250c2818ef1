/*
 * Chooses the preset time from the table in stGui.stateValues.time using the up and down buttons.
 * Only an index, timeIndex, is kept, and the panel shows the table entry at that index.
 */
package st160;

public class presetTimePanel extends stPanel {

	int timeIndex;
	int initial_preset_time = 0;
	
	public presetTimePanel(int x, int y,  GUI gui)
	{
		super(x, y,  "Preset Time:", true, 1, gui);	
		timeIndex = 0;
		// The text field is removed, so a time can only be chosen by stepping through the table.
		counterTools.remove(stInput);
		revalidate();
	}
	
	protected void st1Push()
	{
		timeIndex = timeIndex + 1;
		
		// Keeps the index within 0 to 54; the index is sent as hex, e.g. 10 becomes "a".
		if (timeIndex >= 55)
			timeIndex = 54;
		
		value.setText(stGui.stateValues.time[timeIndex]);
		checkFont(value.getText());
		
		stGui.stCommand.setPresetTime(Integer.toHexString(timeIndex));
		stGui.regainFocus();
	}
	
	protected void st2Push()
	{
		timeIndex = timeIndex - 1;
		
		if (timeIndex < 0)
			timeIndex = 0;
		
		value.setText(stGui.stateValues.time[timeIndex]);
		checkFont(value.getText());
		
		stGui.stCommand.setPresetTime(Integer.toHexString(timeIndex));
		stGui.regainFocus();
	}
	
	public String getHexTimeIndex()
	{
		int tIndex = 0;
		
		for (tIndex=0; tIndex<55; tIndex++)
		{
			if (stGui.stateValues.time[tIndex] == value.getText())
			{
				break;
			}
		}
		
		return (Integer.toHexString(tIndex));
	}
	
	public void setSTPanelValue(int newValue)
	{	
		timeIndex = newValue;
		value.setText(stGui.stateValues.time[timeIndex]);
		checkFont(value.getText());
	}
	
	public void setInitialPresetTime()
	{
		initial_preset_time = (Integer.valueOf(stGui.stateValues.time[timeIndex]));
	}
	
	public int getInitialPresetTime()
	{
		return initial_preset_time;
	}
}
