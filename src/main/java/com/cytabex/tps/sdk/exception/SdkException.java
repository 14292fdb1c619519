/*
 * Unchecked base exception for the SDK that carries only a message text.
 */
package com.cytabex.tps.sdk.exception;

/**
 * @ClassName SdkException
 */
public class SdkException extends RuntimeException {
	public SdkException(String msg) {
		super(msg);
	}
}
