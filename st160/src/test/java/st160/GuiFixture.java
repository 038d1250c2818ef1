package st160;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;

/**
 * Runs the program as Main does, against the USB stand-in whose device list is the file named by
 * ZALDETRO_DEVICES (set by the build), and answers its dialogs.
 */
public abstract class GuiFixture {
	
	static final File DEVICES = new File(System.getenv("ZALDETRO_DEVICES"));
	static final String ST160 = "pid_0160;00012345";
	GUI gui;
	
	static void plug(String... lines) throws Exception {
		FileWriter out = new FileWriter(DEVICES);
		for (String line : lines) {
			out.write(line + "\n");
		}
		out.close();
	}
	
	/** Starts the program with these devices listed and waits for its window. */
	GUI start(String... devices) throws Exception {
		plug(devices);
		gui = new GUI();
		waitShown();
		return gui;
	}
	
	void waitShown() {
		waitFor(() -> gui.menu != null && gui.isShowing() && gui.getTitle().length() > 0);
		edt(() -> null);
	}
	
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try { Thread.sleep(50); } catch (InterruptedException e) { }
		}
	}
	
	static <T> T edt(Callable<T> task) {
		AtomicReference<T> result = new AtomicReference<T>();
		try {
			SwingUtilities.invokeAndWait(() -> {
				try { result.set(task.call()); } catch (Exception e) { throw new RuntimeException(e); }
			});
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return result.get();
	}
	
	/** Runs a user action on the event thread without waiting, as a click that opens a dialog. */
	static void later(Runnable action) {
		SwingUtilities.invokeLater(action);
	}
	
	static <T extends Component> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) return found;
			}
		}
		return null;
	}
	
	/**
	 * Waits for a shown dialog holding a component of this type. A modal dialog shown off the
	 * event thread is answered only once its thread waits in the dialog's loop: hidden sooner,
	 * the dialog never ends that loop and the thread waits for good.
	 */
	static <T extends Component> T dialogWith(Class<T> type) {
		AtomicReference<T> found = new AtomicReference<T>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) found.set(find((JDialog) w, type));
				if (found.get() != null) return true;
			}
			return false;
		});
		waitFor(() -> {
			for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
				String stack = Arrays.toString(t.getValue());
				if (stack.contains("java.awt.Dialog.show(") && !t.getKey().getName().startsWith("AWT-EventQueue")
						&& !(stack.contains("java.lang.Object.wait") && stack.contains("java.awt.WaitDispatchSupport.enter("))) {
					return false;
				}
			}
			return true;
		});
		return found.get();
	}
	
	/** Checks that no dialog shows in the next two and a half seconds, two rounds of the watch. */
	static void noDialogComes() throws InterruptedException {
		Thread.sleep(2500);
		for (Window w : Window.getWindows()) {
			assertFalse(w instanceof JDialog && w.isShowing());
		}
	}
	
	static void chooseFile(File f) {
		JFileChooser chooser = dialogWith(JFileChooser.class);
		edt(() -> { chooser.setSelectedFile(f); chooser.approveSelection(); return null; });
	}
	
	/** Answers the next option pane with OK / Yes and this input (null: none), or with Cancel. */
	static JOptionPane answer(Object input, int option) {
		JOptionPane pane = dialogWith(JOptionPane.class);
		edt(() -> {
			if (input != null) pane.setInputValue(input);
			pane.setValue(option);
			return null;
		});
		return pane;
	}
	
	static JOptionPane answer(Object input) {
		return answer(input, JOptionPane.OK_OPTION);
	}
	
	/** A key as AWT hands it to the window's key listeners; a dialog it opens stays open. */
	void press(int code, int modifiers) {
		later(() -> {
			for (KeyListener l : gui.getKeyListeners()) {
				l.keyPressed(new KeyEvent(gui, KeyEvent.KEY_PRESSED, 0, modifiers, code, KeyEvent.CHAR_UNDEFINED));
			}
		});
		edt(() -> null);
	}
	
	/** Waits until the counter stops and the run thread has cleaned up. */
	void waitRunDone() {
		waitFor(() -> gui.actions.run != null && !gui.actions.run.isAlive());
		edt(() -> null);
	}
	
	@After
	public void closeProgram() throws Exception {
		if (gui != null) {
			if (gui.comm_watch_stx != null) gui.comm_watch_stx.endWatch();
			gui.actions.stop260Listener();
			gui.comm.closeComm();
			gui.sComm.closeComm();
		}
		plug();
		edt(() -> {
			for (Window w : Window.getWindows()) w.dispose();
			return null;
		});
	}
}
