/*
 * Read-only holder of the cloud's plain reply: no code here sets the fields, and only the getters
 * read them back.
 */
package com.renvevel.aiproforcloud.httpreturn;

/**
 * The cloud service's plain reply: {"success":bool,"errorMessage":"...","data":"..."}.
 */
public class NormalReturn {
	boolean success;
	String errorMessage;
	String data;

	public boolean isSuccess() {
		return success;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public String getData() {
		return data;
	}
}
