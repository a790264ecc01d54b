/*
 * Verifies an order and, if it passed, sends it.
 * Run: java -cp target/classes example/OmaExample.java URL INTERFACE SIDE ORDER
 */
package example;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.obmelor.oma.Oma;
import com.obmelor.oma.OmaException;
import com.obmelor.oma.OmaMessage;

public class OmaExample {
	public static void main(String[] args) throws Exception {
		// Arguments are used by position: the server URL, the interface name, the side name, and
		// then the order text, which is verified first and then sent unchanged.
		Oma.configure(new URL(args[0]), args[1], args[2]);
		try {
			OmaMessage verified = Oma.verifyOrder(args[3]);
			System.out.println("Verify: " + verified.getStatusMessage());
			for (String error : verified.errorMessages()) {
				System.out.println("Order error: " + error);
			}
			HashMap<Integer, List<String>> errors = new HashMap<Integer, List<String>>();
			verified.getFieldErrors(errors);
			print("Field", errors);
			// The same map is passed to both calls, and OmaMessageTest shows that getGroupErrors
			// leaves only group entries in it. The field errors must therefore be printed before
			// this call.
			verified.getGroupErrors(errors);
			print("Group", errors);
			// Sending is skipped when verification reported errors. A rejected send or a failed
			// connection surfaces as the OmaException caught below.
			if (!verified.verificationFailed()) {
				System.out.println("Send: " + Oma.sendOrder(args[3]).getStatusMessage());
			}
		} catch (OmaException e) {
			System.out.println("OMA error: " + e.getMessage());
		}
	}
	
	/**
	 * Prints one line per message, labelled with the field or group index the reply gave.
	 */
	private static void print(String kind, Map<Integer, List<String>> errors) {
		for (Map.Entry<Integer, List<String>> entry : errors.entrySet()) {
			for (String error : entry.getValue()) {
				System.out.println(kind + " " + entry.getKey() + " error: " + error);
			}
		}
	}
}
