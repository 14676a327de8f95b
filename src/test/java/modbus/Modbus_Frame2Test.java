/*
 * Exercises the Modbus_Frame2 window end to end against the Modbus TCP slave from
 * stubs/EasyIOModule.java. Once per class that slave starts on a free loopback port with registers
 * 20 to 27 preset to 11 through 88. Before each test a new frame is shown on the event dispatch
 * thread, and it is disposed after the test. Tests reach the frame's private components by
 * reflection, and every Swing read, write and click goes through onEdt. The connect and run tests
 * type an address and port into the frame, click its buttons and check labels, enabled state and
 * table cells.
 */
package modbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/* Drives the window as main opens it: on the event dispatch thread, through its generated fields,
 * against the module stand-in stubs/EasyIOModule.java on 127.0.0.1 */
public class Modbus_Frame2Test {

	// jamod's ModbusCoupler is one per JVM, so one stand-in serves all tests
	static int modulePort;

	Modbus_Frame2 frame;

	@BeforeClass
	public static void startModule() throws Exception {
		modulePort = freePort();
		// EasyIOModule sits in the default package, so it is loaded by name from the test
		// classpath. The array is cast to Object so that invoke passes it as main's single
		// argument instead of spreading it as varargs.
		Class.forName("EasyIOModule").getMethod("main", String[].class).invoke(null,
				(Object) new String[] { "" + modulePort, "11", "22", "33", "44", "55", "66", "77", "88" });
		// the listener binds on its own thread
		waitFor(() -> {
			try (Socket s = new Socket(InetAddress.getLoopbackAddress(), modulePort)) {
				return true;
			} catch (Exception ex) {
				return false;
			}//-try/catch
		});
	}

	@Before
	public void show() throws Exception {
		frame = onEdt(() -> {
			Modbus_Frame2 f = new Modbus_Frame2();
			f.setVisible(true);
			return f;
		});
		JTable out = field("jTable_Out");
		// Polls until the last output row carries its label, so each test starts only after the
		// frame has filled its tables.
		waitFor(() -> "OETH8".equals(out.getValueAt(7, 0)));
	}

	@After
	public void dispose() throws Exception {
		onEdt(() -> {
			frame.dispose();
			return null;
		});
	}

	@Test
	public void shownFrameFillsBothTables() throws Exception {
		JTable inp = field("jTable_Inp"), out = field("jTable_Out");
		onEdt(() -> {
			for (int i = 0; i < 8; i++) {
				assertEquals("JETH" + (i + 1), inp.getValueAt(i, 0));
				assertEquals(0, inp.getValueAt(i, 1));
				assertEquals(0, inp.getValueAt(i, 2));
				assertEquals("OETH" + (i + 1), out.getValueAt(i, 0));
				assertEquals(0, out.getValueAt(i, 1));
			}
			return null;
		});
	}

	@Test
	public void connectButtonConnectsAndDisconnects() throws Exception {
		JButton connect = field("jButton_Connect"), run = field("jButton_Run");
		clickConnect(modulePort);
		// The button label names the next action as the frame spells it: "Conect" after a connect
		// succeeds, "Disconect" after a disconnect.
		assertEquals("Conect", connect.getText());
		assertTrue(run.isEnabled());
		click(connect);
		assertEquals("Disconect", connect.getText());
		assertFalse(run.isEnabled());
		// a port where nothing listens
		clickConnect(freePort());
		assertFalse(run.isEnabled());
	}

	@Test
	public void runWritesReadsBackAndReadsOutputs() throws Exception {
		JButton run = field("jButton_Run");
		JTable inp = field("jTable_Inp"), out = field("jTable_Out");
		clickConnect(modulePort);
		onEdt(() -> {
			inp.setValueAt(1234, 0, 1);
			inp.setValueAt(4321, 3, 1);
			// outside the signed 16-bit range: 0 is sent
			inp.setValueAt(40000, 5, 1);
			return null;
		});
		click(run);
		assertEquals("Running", run.getText());
		// the outputs table is filled last in a tick
		waitFor(() -> "88".equals(out.getValueAt(7, 1)));
		onEdt(() -> {
			assertEquals("1234", inp.getValueAt(0, 2));
			assertEquals("4321", inp.getValueAt(3, 2));
			assertEquals("0", inp.getValueAt(5, 2));
			// Registers 20 to 27 were seeded with 11 to 88, so row i reads 11*(i+1): row 0 gives
			// "11" and row 7 gives "88".
			for (int i = 0; i < 8; i++)
				assertEquals("" + 11 * (i + 1), out.getValueAt(i, 1));
			return null;
		});
		click(run);
		assertEquals("Stop", run.getText());
		Timer timer = field("timer");
		// The second click must stop the frame's Swing timer, not just relabel the button.
		assertFalse(timer.isRunning());
		// Closes the connection again before the frame is disposed.
		click(field("jButton_Connect"));
	}

	void clickConnect(int port) throws Exception {
		JTextField ip = field("jTextField_IPAdr"), portField = field("jTextField_Port");
		onEdt(() -> {
			ip.setText("127.0.0.1");
			portField.setText("" + port);
			return null;
		});
		click(field("jButton_Connect"));
	}

	static void click(JButton button) throws Exception {
		onEdt(() -> {
			button.doClick();
			return null;
		});
	}

	static int freePort() throws Exception {
		// Port 0 makes the system choose a free port. The socket closes on return, so nothing is
		// listening on the returned number.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	@SuppressWarnings("unchecked")
	<T> T field(String name) throws Exception {
		Field f = Modbus_Frame2.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(frame);
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		EventQueue.invokeLater(task);
		// An exception thrown on the event dispatch thread, failed assertions included, comes back
		// from get wrapped in ExecutionException, so the test still fails. A task that takes
		// longer than 10 seconds throws TimeoutException.
		return task.get(10, TimeUnit.SECONDS);
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		// The condition is evaluated on the event dispatch thread every 20 ms, and the test fails
		// with "timed out" after 10 seconds.
		while (!onEdt(c)) {
			assertTrue("timed out", System.nanoTime() < end);
			Thread.sleep(20);
		}
	}
}
