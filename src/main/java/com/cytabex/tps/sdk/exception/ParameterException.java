/*
 * Signals invalid call arguments, such as a blank drawing id or target folder.
 */
package com.cytabex.tps.sdk.exception;

public class ParameterException extends SdkException {
	public ParameterException(String msg) {
		super(msg);
	}

}
