/*
 * Holds mutable flags for connection, counting, the rate panels and the graph, plus the chosen
 * rate type; the constructor takes the connection state, clears every other flag and starts with
 * the per-second rate.
 */
package st160;

public class stState {

	boolean counting;
	boolean connected;
	boolean digital_rate_active;
	boolean analog_rate_active;
	boolean graph_displayed;
	/**
	 * Meant to hold CPM_RATE or CPS_RATE, but setRateType stores any int as given.
	 */
	int rate_type;
	
	static final int CPM_RATE = 1;
	static final int CPS_RATE = 2;
	
	public stState(boolean connection) {
		
		connected = connection;
		counting = false;
		
		// Initialize the rate panels to down
		
		digital_rate_active = false;
		analog_rate_active = false;
		graph_displayed = false;
		
		// Initialize rate type to 	CPS
			
		rate_type = CPS_RATE;
		
	}
	
	public void setDigitalRateStatus(boolean active) { digital_rate_active = active; }
	public void setAnalogRateStatus(boolean active) { analog_rate_active = active; }
	public void setGraphActive(boolean active) { graph_displayed = active; }
	
	public boolean isDigitalRateActive() { return digital_rate_active; }
	public boolean isAnalogRateActive() { return analog_rate_active; }

	public void setRateType(int type) { rate_type = type; }
	public int getRateType() { return rate_type; }	
	
	public boolean isGraphActive() { return graph_displayed; }
	
}
