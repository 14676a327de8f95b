/*
 * Checks that getBit returns the requested bit of a value as "1" or "0". For example, 5 is 101 in
 * binary, and 0x8000 sets only bit 15.
 */
package modbus;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XN05OperationsTest {

	@Test
	public void getBitGivesTheBitOfTheValue() {
		XN05Operations xn = new XN05Operations("127.0.0.1", 502);
		assertEquals("1", xn.getBit(5, 0));
		assertEquals("0", xn.getBit(5, 1));
		assertEquals("1", xn.getBit(0x8000, 15));
		assertEquals("0", xn.getBit(0, 15));
	}
}
