/*
 * Feeds hand-written replies to OmaMessage.read and checks what it extracts: the status, order
 * errors, indexed field and group errors, and the exceptions thrown for error replies.
 */
package com.obmelor.oma;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class OmaMessageTest {
	private static OmaMessage read(String xml) {
		OmaMessage message = new OmaMessage();
		message.read(new ByteArrayInputStream(xml.getBytes()));
		return message;
	}
	
	@Test
	public void readsStatusAndErrors() {
		OmaMessage message = read("<oma message=\"checked\"><order-errors><text>a &amp; b</text>"
				+ "<text>c</text></order-errors><field index=\"2\"><text>d</text><text>e</text></field>"
				+ "<group index=\"7\"><text>f</text></group></oma>");
		assertEquals("checked", message.getStatusMessage());
		assertEquals(Arrays.asList("a & b", "c"), message.errorMessages());
		HashMap<Integer, List<String>> errors = new HashMap<Integer, List<String>>();
		message.getFieldErrors(errors);
		assertEquals(Arrays.asList("d", "e"), errors.get(2));
		// A size of 1 shows that the group element was not mixed into the field errors.
		assertEquals(1, errors.size());
		message.getGroupErrors(errors);
		assertEquals(Arrays.asList("f"), errors.get(7));
		// Key 2 from the earlier call is gone, so getGroupErrors leaves only group entries in the
		// map it is given.
		assertEquals(1, errors.size());
		assertTrue(message.verificationFailed());
		// toString gives each order error followed by a newline, and it leaves out the field and
		// group texts.
		assertEquals("a & b\nc\n", message.toString());
	}
	
	@Test
	public void errorRepliesThrow() {
		String[][] cases = {{"<oma><error message=\"bad side\"/></oma>", "bad side"},
				{"<oma><error/></oma>", "Unknown error."}};
		for (String[] c : cases) {
			try {
				read(c[0]);
				fail(c[0]);
			} catch (OmaException e) {
				assertEquals(c[1], e.getMessage());
			}
		}
	}
}
