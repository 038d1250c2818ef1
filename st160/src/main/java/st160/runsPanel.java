package st160;

/**
 * Number of runs in a sequence; 0 means one run that goes until the device stops. The shown value
 * is counted down as runs finish and put back from the snapshot afterwards.
 */
public class runsPanel extends stPanel {
	
	int initial_runs = 0;
	
	public runsPanel(int x, int y, GUI gui) {
		super(x, y, "Runs:", true, 1, gui);
	}
	
	public void setInitialRuns() {
		initial_runs = getDisplayValue();
	}
	
	public int getInitialRuns() {
		return initial_runs;
	}
	
	public void decrementRuns() {
		setSTPanelValue(getDisplayValue() - 1);
	}
}
