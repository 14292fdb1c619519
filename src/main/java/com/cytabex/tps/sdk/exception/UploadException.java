/*
 * Unchecked SdkException subtype that carries just a message and can be caught on its own.
 */
package com.cytabex.tps.sdk.exception;

public class UploadException extends  SdkException  {
	public UploadException(String msg) {
		super(msg);
	}
}
