/*
 * Unchecked exception carrying no message or fields beyond RuntimeException.
 */
package com.dorlavia.office.key.exception;

public class DecryptErrorException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
