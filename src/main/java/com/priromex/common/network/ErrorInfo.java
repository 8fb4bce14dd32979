/*
 * A plain mutable pair with no checks; the code and message stay 0 and null until whoever reports
 * the failure sets them.
 */
package com.priromex.common.network;

/**
 * Code and message of a failed request: the HTTP status or the server's error_code, 3002 for an
 * I/O failure, 3000 for anything else.
 */
public class ErrorInfo {
	private int errorCode;
	private String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
