/*
 * A plain stand-in for the order server, which cannot be had here: it listens on 127.0.0.1 and
 * answers the library's requests with replies computed from each request. JDK only.
 * Run: java stubs/OmaStandIn.java PORT
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class OmaStandIn {
	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("OMA stand-in listening on http://127.0.0.1:" + server.getAddress().getPort());
	}
	
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oma", exchange -> answer(exchange, false));
		server.createContext("/aar/aaras_report/reportrequest", exchange -> answer(exchange, true));
		server.start();
		return server;
	}
	
	private static void answer(HttpExchange exchange, boolean report) throws IOException {
		HashMap<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getQuery();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				query.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = exchange.getRequestBody();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		String order = body.toString();
		if (report) {
			order = URLDecoder.decode(order.replaceFirst("^_order=", ""), "UTF-8");
		}
		
		String interfaceName = query.getOrDefault("_interface", "");
		String sideName = query.getOrDefault("_side", "");
		String action = query.get("_action");
		String reply;
		if (interfaceName.isEmpty() || sideName.isEmpty()) {
			reply = "<oma><error message=\"Interface and side must be given.\"/></oma>";
		} else {
			StringBuilder orderErrors = new StringBuilder();
			StringBuilder fieldErrors = new StringBuilder();
			String firstError = null;
			String[] lines = order.split("\r?\n");
			int fields = 0;
			for (int i = 0; i < lines.length; i++) {
				int equals = lines[i].indexOf('=');
				String error = null;
				if (equals < 0) {
					error = "line " + (i + 1) + " has no '='";
					orderErrors.append("<text>").append(escape(error)).append("</text>");
				} else {
					fields++;
					if (equals == lines[i].length() - 1) {
						error = lines[i].substring(0, equals) + " is empty";
						fieldErrors.append("<field index=\"").append(i + 1).append("\"><text>")
								.append(escape(error)).append("</text></field>");
					}
				}
				if (firstError == null) {
					firstError = error;
				}
			}
			String status = escape(action + " of " + fields + " fields for interface " + interfaceName
					+ ", side " + sideName + "; enabled checks: " + query.get("_enableChecks")
					+ "; disabled checks: " + query.get("_disableChecks"));
			if (!"SEND".equals(action)) {
				reply = "<oma message=\"" + status + "\">" + (orderErrors.length() == 0 ? ""
						: "<order-errors>" + orderErrors + "</order-errors>") + fieldErrors + "</oma>";
			} else if (firstError != null) {
				reply = "<oma><error message=\"" + escape(firstError) + "\"/></oma>";
			} else {
				reply = "<oma><success message=\"" + status + "\"/></oma>";
			}
		}
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
	
	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
