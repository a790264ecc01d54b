/*
 * Unchecked exception for OMA connection and reply failures.
 */
package com.obmelor.oma;

public class OmaException extends RuntimeException {
	private static final long serialVersionUID = -7493410686828446528L;
	
	public OmaException() {
		super("No Message.");
	}
	public OmaException(String message) {
		super(message);
	}
}
