/*
 * Posts an order string over HTTP and parses the reply into an OmaMessage. All settings are static
 * and shared by every call: configure or configureForTripp sets the base URL, peer and side names,
 * and whether the body carries an "_order=" prefix, and the check lists have defaults. One of the
 * two configure methods must run first. Otherwise baseURL is null, the URL cannot be built, and
 * the call fails with the generic OmaException. sendOrder and verifyOrder differ only in the
 * "_action" value added to the shared query.
 */
package com.obmelor.oma;

import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class Oma {
	static String baseURL;
	static String peerName;
	static String sideName;
	/**
	 * Both check lists go into the query exactly as set, with no URL encoding.
	 */
	static String enableChecks = "";
	static String disableChecks = "UNIT_AUTHORITY";
	
	private Oma() {
	}	
	
	public static void configure(URL baseURL, String peerName, String sideName) {
		try {
			// If the joined URL is malformed, a stack trace is printed and the previous baseURL
			// stays in place.
			Oma.baseURL = (new URL(baseURL.toString() + "/oma")).toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Oma.peerName = peerName;
		Oma.sideName = sideName;
		// Resets the flag that configureForTripp sets, so the body is the bare order.
		orderAsParameter = false;
	}
	
	static boolean orderAsParameter = false;
	public static void configureForTripp(URL baseURL, String peerName, String sideName) {
		try {
			Oma.baseURL = (new URL(baseURL.toString() + "/aar/aaras_report/reportrequest")).toString();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		Oma.peerName = peerName;
		Oma.sideName = sideName;
		// Requests get the "_order=" prefix until configure is called again.
		orderAsParameter = true;
	}

	public static OmaMessage sendOrder(String order) throws OmaException {
		return sendAction(getSendUrlString(), order);
	}

	public static OmaMessage verifyOrder(String order) throws OmaException {
		return sendAction(getVerifyUrlString(), order);
	}
	
	public static void setEnableChecks(String enableChecks) {
		Oma.enableChecks = enableChecks;
	}
	
	public static void setDisableChecks(String disableChecks) {
		Oma.disableChecks = disableChecks;
	}
	
	private static String getUrlString() {
		return baseURL + "?_interface="+peerName+"&_side="+sideName
				+"&_enableChecks="+enableChecks+"&_disableChecks="+disableChecks;
	}
	
	private static String getSendUrlString() {
		return getUrlString() + "&_action=SEND";
	}
	
	private static String getVerifyUrlString() {
		return getUrlString() + "&_action=VERIFY";
	}

	private static OmaMessage sendAction(String actionUrl, String order)
    		throws OmaException {
		OmaMessage omaMessage = new OmaMessage();
		
		try {
			URL url = new URL(actionUrl);
			// The printed line shows the order joined to the query, but the order is actually sent
			// in the request body below.
			System.out.println(url + "&_order=" + order);
			URLConnection omaConnection = url.openConnection();
			omaConnection.setRequestProperty("User-Agent", 
					(System.getProperty("http.agent") == null)?"JTLS/generic":System.getProperty("http.agent"));
			// Enabling output makes an HTTP connection send the body as a POST.
			omaConnection.setDoOutput(true);

			OutputStream os = omaConnection.getOutputStream();
			if (orderAsParameter) {
				// Both writes use the platform default charset.
				os.write("_order=".getBytes());
			}
			os.write(order.getBytes());
			os.flush();
			os.close();			

			omaMessage.read(omaConnection.getInputStream());
		} catch (OmaException e) {
			throw e;
		} catch (Exception e) {
			throw new OmaException("Could not connect to OMA via HTTP.");
		}
		
		return omaMessage;
	}
}
