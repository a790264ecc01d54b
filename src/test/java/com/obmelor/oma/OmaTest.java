/*
 * Exercises Oma end to end against the local OmaStandIn HTTP server, which is started once for the
 * class on a free port and stopped after all tests. Oma's configuration and check settings are
 * static, so configure resets them before each test; without that, a test that repoints Oma or
 * changes the checks would affect the next one.
 */
package com.obmelor.oma;

import static org.junit.Assert.*;

import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.OmaStandIn;

public class OmaTest {
	private static HttpServer server;
	private static URL base;
	
	@BeforeClass
	public static void startStandIn() throws Exception {
		server = OmaStandIn.start(0);
		base = new URL("http://127.0.0.1:" + server.getAddress().getPort());
	}
	
	@AfterClass
	public static void stopStandIn() {
		server.stop(0);
	}
	
	@Before
	public void configure() {
		Oma.configure(base, "shop", "buyer");
		// An empty list still appears in the status, as "enabled checks: ;" in the expected text
		// below.
		Oma.setEnableChecks("");
		Oma.setDisableChecks("UNIT_AUTHORITY");
	}
	
	private static HashMap<Integer, List<String>> fieldErrors(OmaMessage message) {
		HashMap<Integer, List<String>> errors = new HashMap<Integer, List<String>>();
		message.getFieldErrors(errors);
		return errors;
	}
	
	@Test
	public void sendsGoodOrder() {
		OmaMessage message = Oma.sendOrder("ITEM=book\nQTY=2");
		assertEquals("SEND of 2 fields for interface shop, side buyer; enabled checks: ; "
				+ "disabled checks: UNIT_AUTHORITY", message.getStatusMessage());
		assertFalse(message.verificationFailed());
	}
	
	@Test
	public void verifiesBadOrder() {
		OmaMessage message = Oma.verifyOrder("ITEM=book\nQTY\nPRICE=");
		assertTrue(message.getStatusMessage().startsWith("VERIFY of 2 fields"));
		assertEquals(Arrays.asList("line 2 has no '='"), message.errorMessages());
		assertEquals(Collections.singletonMap(3, Arrays.asList("PRICE is empty")), fieldErrors(message));
		assertTrue(message.verificationFailed());
	}
	
	@Test
	public void sendingBadOrderThrowsServerMessage() {
		try {
			Oma.sendOrder("ITEM=\nQTY");
			fail();
		} catch (OmaException e) {
			assertEquals("ITEM is empty", e.getMessage());
		}
	}
	
	@Test
	public void nothingListeningThrows() throws Exception {
		// Closing the socket frees a port that is unlikely to have a listener, so the connection
		// is refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		Oma.configure(new URL("http://127.0.0.1:" + socket.getLocalPort()), "shop", "buyer");
		try {
			Oma.verifyOrder("ITEM=book");
			fail();
		} catch (OmaException e) {
			assertEquals("Could not connect to OMA via HTTP.", e.getMessage());
		}
	}
	
	@Test
	public void reportEndpointUntilConfiguredAgain() throws Exception {
		Oma.configureForTripp(base, "shop", "buyer");
		OmaMessage message = Oma.verifyOrder(URLEncoder.encode("ITEM=a&b\nQTY=", "UTF-8"));
		assertEquals(Collections.singletonMap(2, Arrays.asList("QTY is empty")), fieldErrors(message));
		assertTrue(message.errorMessages().isEmpty());
		Oma.configure(base, "shop", "buyer");
		message = Oma.verifyOrder("ITEM=");
		assertEquals(Collections.singletonMap(1, Arrays.asList("ITEM is empty")), fieldErrors(message));
	}
	
	@Test
	public void checksReachServer() {
		Oma.setEnableChecks("PRICE");
		Oma.setDisableChecks("STOCK");
		assertTrue(Oma.verifyOrder("ITEM=book").getStatusMessage()
				.endsWith("enabled checks: PRICE; disabled checks: STOCK"));
	}
}
