/*
 * Checks that Device > Connect Serial Port with an empty serial port list shows "No serial ports
 * found." and leaves no device connected.
 */
package st160;

import static org.junit.Assert.*;

import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Device > Connect Serial Port on a machine without serial ports.
 */
public class NoSerialPortTest extends GuiFixture {
	
	@Test
	public void theMenuSaysThereAreNoPorts() throws Exception {
		// Set before start so the empty list is in place when the program first looks for ports.
		System.setProperty("gnu.io.rxtx.SerialPorts", "");
		start();
		later(() -> gui.menu.connect_serial.doClick());
		JOptionPane pane = answer(null);
		assertEquals("No serial ports found.", pane.getMessage());
		assertEquals("No Device Connected - version 1.2.05", gui.getTitle());
	}
}
