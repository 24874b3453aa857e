package com.telvinix;

/**
 * Thrown by a wrapper that cannot load or init; the wrapper is then left out.
 */
public class TelvinixException extends Exception {
	private static final long serialVersionUID = 1L;
}
