/*
 * Starts the program with an empty, one-line and two-line device list and checks the title and
 * which controls are enabled. With two devices the GUI constructor waits on a choice dialog, so it
 * runs on its own thread while the test answers the dialog and then waits for the window. The last
 * test closes the window under a security manager that records the exit status instead of ending
 * the JVM.
 */
package st160;

import static org.junit.Assert.*;

import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import org.junit.Test;

/**
 * Starting the program with no, one and two USB devices, and closing it.
 */
public class StartTest extends GuiFixture {
	
	@Test
	public void noDeviceGivesFileOnlyMode() throws Exception {
		start();
		assertEquals("No Device Connected - version 1.2.05", gui.getTitle());
		assertFalse(gui.toolBar.start.isEnabled());
		assertFalse(gui.hVoltage.stButton1.isVisible());
		assertFalse(gui.pTime.stButton1.isVisible());
		assertTrue(gui.toolBar.open.isEnabled());
		assertTrue(gui.menu.open.isEnabled());
		assertTrue(gui.menu.connect_serial.isEnabled());
		assertFalse(gui.menu.presets.isEnabled());
	}
	
	@Test
	public void oneDeviceOpensWithItsSettings() throws Exception {
		start(ST160);
		assertEquals(" ST160 - USB - SN 12345 - version 1.2.05", gui.getTitle());
		assertTrue(gui.toolBar.start.isEnabled());
		assertTrue(gui.hVoltage.stButton1.isVisible());
		assertTrue(gui.pTime.stButton1.isVisible());
		assertEquals(gui.stCommand.readHighVoltage(), gui.hVoltage.getDisplayValue().intValue());
		// The panel's time index matches the preset time read from the device.
		assertEquals(gui.stCommand.readPresetTime(), gui.pTime.timeIndex);
		assertFalse(gui.menu.connect_serial.isEnabled());
	}
	
	@Test
	public void twoDevicesAreChosenFromTheList() throws Exception {
		plug(ST160, "pid_0360;00054321");
		// The constructor blocks until the choice is answered, so it runs off the test thread.
		new Thread(() -> gui = new GUI()).start();
		JComboBox<?> choices = dialogWith(JComboBox.class);
		String[] listed = new String[choices.getItemCount()];
		for (int i = 0; i < listed.length; i++) listed[i] = (String) choices.getItemAt(i);
		// Entries read "ST", the product id, a space and the serial number.
		assertEquals(Arrays.asList("ST160 12345", "ST360 54321"), Arrays.asList(listed));
		answer("ST360 54321");
		waitFor(() -> gui != null);
		waitShown();
		assertEquals(" ST360 - USB - SN 54321 - version 1.2.05", gui.getTitle());
		assertEquals(864, gui.stCommand.getDeviceType());
	}
	
	@Test
	public void cancelledChoiceLeavesNoDevice() throws Exception {
		plug(ST160, "pid_0360;00054321");
		new Thread(() -> gui = new GUI()).start();
		// Cancel on the choice dialog, with no input value set.
		answer(null, JOptionPane.CANCEL_OPTION);
		waitFor(() -> gui != null);
		waitShown();
		assertEquals("No Device Connected - version 1.2.05", gui.getTitle());
		assertFalse(gui.toolBar.start.isEnabled());
		// the watch does not offer the same list again
		noDialogComes();
	}
	
	@Test
	public void closingTheWindowClosesTheLinkAndExits() throws Exception {
		start(ST160);
		final int[] status = { -1 };
		// Allows every permission except exit, which records the status and throws so the JVM
		// keeps running.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission p) { }
			public void checkExit(int s) {
				status[0] = s;
				throw new SecurityException("exit");
			}
		});
		try {
			edt(() -> {
				try {
					gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
				} catch (SecurityException e) { }
				return null;
			});
		} finally {
			// Removed in finally so later tests run without the exit trap.
			System.setSecurityManager(null);
		}
		assertEquals(0, status[0]);
		// The window close must have closed the device link before exiting with status 0.
		assertFalse(gui.comm.isCommOpen());
	}
}
