/*
 * Holder of the user-info reply; success has no getter, so callers can read only the account in
 * data.
 */
package com.renvevel.aiproforcloud.jsonobject;

/**
 * The user-info reply: {"success":true,"data":{account}}.
 */
public class AccountInfoReturn {
	boolean success;
	AccountInfo data;

	public AccountInfo getData() {
		return data;
	}
}
