package st160;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

/**
 * Small window holding a needle meter of the count rate, scaled as the counts panel's meter is.
 * It keeps device_state's analog rate flag set while it is open.
 */
public class analogRateMeter extends JFrame {
	
	GUI stGui;
	AnalogPanel meter;
	
	public analogRateMeter(GUI gui) {
		super("Analog Rate Meter");
		stGui = gui;
		
		meter = new AnalogPanel(0, 0);
		meter.setLabelType(stGui.stCommand.getDeviceType());
		meter.setDeviceConnected(stGui.isCommOpen());
		meter.setRateTypeLabel(rateLabel());
		meter.setRate(0, fullScale(), true);
		add(meter, BorderLayout.CENTER);
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				meterClosed();
			}
		});
		
		setSize(400, 300);
		setLocationRelativeTo(gui);
		stGui.device_state.setAnalogRateStatus(true);
		setVisible(true);
	}
	
	/**
	 * CPM shows cps*60 on a 600 scale, CPS shows cps on a 10 scale; both auto range.
	 */
	public void setRate(int cps) {
		meter.setRateTypeLabel(rateLabel());
		meter.setRate(isCPM() ? cps * 60 : cps, fullScale(), true);
	}
	
	public void deviceLost() {
		meter.setDeviceConnected(false);
		meter.setRate(0, fullScale(), true);
	}
	
	public void deviceFound() {
		meter.setLabelType(stGui.stCommand.getDeviceType());
		meter.setDeviceConnected(true);
	}
	
	private boolean isCPM() {
		return stGui.device_state.getRateType() == stState.CPM_RATE;
	}
	
	private String rateLabel() {
		return isCPM() ? "CPM" : "CPS";
	}
	
	private int fullScale() {
		return isCPM() ? 600 : 10;
	}
	
	/**
	 * A meter that the GUI has already replaced with a newer one leaves the flag alone.
	 */
	private void meterClosed() {
		if (stGui.arm == null || stGui.arm == this) {
			stGui.device_state.setAnalogRateStatus(false);
		}
	}
}
