package modbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/* Drives the window as main opens it: on the event dispatch thread, through its generated fields */
public class Modbus_Frame2Test {

	Modbus_Frame2 frame;

	@Before
	public void show() throws Exception {
		frame = onEdt(() -> {
			Modbus_Frame2 f = new Modbus_Frame2();
			f.setVisible(true);
			return f;
		});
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
		waitFor(() -> "OETH8".equals(out.getValueAt(7, 0)));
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

	@SuppressWarnings("unchecked")
	<T> T field(String name) throws Exception {
		Field f = Modbus_Frame2.class.getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(frame);
	}

	static <T> T onEdt(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<>(c);
		EventQueue.invokeLater(task);
		return task.get(10, TimeUnit.SECONDS);
	}

	static void waitFor(Callable<Boolean> c) throws Exception {
		long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
		while (!onEdt(c)) {
			assertTrue("timed out", System.nanoTime() < end);
			Thread.sleep(20);
		}
	}
}
