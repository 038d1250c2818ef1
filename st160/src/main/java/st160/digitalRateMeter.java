package st160;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Small window showing the count rate in large digits, per second or per minute as the rate type
 * says. It keeps device_state's digital rate flag set while it is open.
 */
public class digitalRateMeter extends JFrame {
	
	GUI stGui;
	JLabel value;
	JLabel unit;
	
	public digitalRateMeter(GUI gui) {
		super("Digital Rate Meter");
		stGui = gui;
		
		JPanel p = new JPanel(new BorderLayout());
		p.setOpaque(true);
		p.setBackground(Color.blue);
		p.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 10));
		
		value = new JLabel("0", SwingConstants.RIGHT);
		value.setFont(new Font("Serif", Font.BOLD, 64));
		value.setForeground(Color.YELLOW);
		
		unit = new JLabel(unitText(), SwingConstants.LEFT);
		unit.setFont(new Font("Serif", Font.BOLD, 20));
		unit.setForeground(Color.YELLOW);
		unit.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
		
		p.add(value, BorderLayout.CENTER);
		p.add(unit, BorderLayout.LINE_END);
		add(p);
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosed(WindowEvent e) {
				meterClosed();
			}
		});
		
		setSize(300, 150);
		setLocationRelativeTo(gui);
		stGui.device_state.setDigitalRateStatus(true);
		setVisible(true);
	}
	
	/**
	 * Shows cps, or cps*60 when the rate type is CPM.
	 */
	public void setDisplayValue(int cps) {
		unit.setText(unitText());
		value.setText(Integer.toString(stGui.device_state.getRateType() == stState.CPM_RATE ? cps * 60 : cps));
	}
	
	public void clear() {
		unit.setText(unitText());
		value.setText("0");
	}
	
	private String unitText() {
		return (stGui.device_state.getRateType() == stState.CPM_RATE) ? "CPM" : "CPS";
	}
	
	/**
	 * A meter that the GUI has already replaced with a newer one leaves the flag alone.
	 */
	private void meterClosed() {
		if (stGui.drm == null || stGui.drm == this) {
			stGui.device_state.setDigitalRateStatus(false);
		}
	}
}
