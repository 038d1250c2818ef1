/*
 * Starts two serial counter processes for the class: one that answers and one halted with kill
 * -STOP, whose port stays open but silent. Both ports are listed in gnu.io.rxtx.SerialPorts before
 * any GUI starts. One test connects to the answering port and runs a count like a USB device; the
 * other picks the silent port first, expects no device, then connects to the answering one.
 */
package st160;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Connecting the stand-in serial counter through Device > Connect Serial Port, with no USB
 * device. The port list is fixed when gnu.io first loads, so each test class has its own JVM.
 */
public class SerialTest extends GuiFixture {
	
	static Process counter;
	static String port;
	// a second counter, stopped: its port stays open and nothing answers there
	static Process silent;
	static String silent_port;
	
	@BeforeClass
	public static void startSerialCounter() throws Exception {
		counter = new ProcessBuilder("../stubs/target/stserial", "160").start();
		// The counter prints its port name as the first line of its output.
		port = new BufferedReader(new InputStreamReader(counter.getInputStream())).readLine();
		// The shell prints its own pid and then execs the counter, so that pid is the counter's
		// and kill -STOP can halt it.
		silent = new ProcessBuilder("sh", "-c", "echo $$; exec ../stubs/target/stserial 160").start();
		BufferedReader out = new BufferedReader(new InputStreamReader(silent.getInputStream()));
		String pid = out.readLine();
		silent_port = out.readLine();
		new ProcessBuilder("kill", "-STOP", pid).start().waitFor();
		// Both ports are joined with the path separator as the property's list.
		System.setProperty("gnu.io.rxtx.SerialPorts", port + File.pathSeparator + silent_port);
	}
	
	@AfterClass
	public static void stopSerialCounter() {
		counter.destroy();
		// A halted process does not act on SIGTERM until resumed, so it is killed outright.
		silent.destroyForcibly();
	}
	
	@Test
	public void theSerialPortIsChosenAndCountsLikeUSB() throws Exception {
		start();
		later(() -> gui.menu.connect_serial.doClick());
		answer(port);
		waitFor(() -> gui.getTitle().equals("ST160 - Serial - version 1.2.05"));
		edt(() -> null);
		assertTrue(gui.hVoltage.stButton1.isVisible());
		assertTrue(gui.toolBar.start.isEnabled());
		assertFalse(gui.menu.connect_serial.isEnabled());
		// The watch thread must have ended before a run is started.
		waitFor(() -> !gui.comm_watch_stx.isAlive());
		edt(() -> {
			gui.stateValues.setHighVoltage(800);
			gui.stateValues.setTime(1);
			gui.actions.startCounts(0, true);
			return null;
		});
		waitRunDone();
		assertEquals(800, gui.stCommand.readHighVoltage());
		assertEquals(1, gui.stCommand.readPresetTime());
		// Column 2 of the first row is expected to read "40" for this 800 V, 1 s run.
		assertEquals("40", gui.data.data.getValueAt(0, 2));
	}
	
	@Test(timeout = 20000)
	public void aPortWithNoCounterLeavesNoDeviceConnected() throws Exception {
		start();
		later(() -> gui.menu.connect_serial.doClick());
		// Choosing the silent port makes the connect attempt wait on a read that gets no answer.
		answer(silent_port);
		try {
			// Waits behind the connect attempt; the 20 s test timeout bounds that wait.
			edt(() -> null);
		} finally {
			// a read still waiting there ends
			silent.destroyForcibly();
		}
		assertEquals("No Device Connected - version 1.2.05", gui.getTitle());
		assertTrue(gui.menu.connect_serial.isEnabled());
		later(() -> gui.menu.connect_serial.doClick());
		answer(port);
		waitFor(() -> gui.getTitle().equals("ST160 - Serial - version 1.2.05"));
		edt(() -> null);
	}
}
