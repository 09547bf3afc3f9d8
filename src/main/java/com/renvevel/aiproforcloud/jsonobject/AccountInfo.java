package com.renvevel.aiproforcloud.jsonobject;

/**
 * The account of the logged-in user as the cloud service sends it. expires is how long (seconds)
 * a login stays valid; photo is the avatar path on the photo server.
 */
public class AccountInfo {
	long userId;
	String account;
	String userName;
	String phone;
	String email;
	String photo;
	long expires;

	public long getUserId() {
		return userId;
	}

	public String getAccount() {
		return account;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getPhoto() {
		return photo;
	}

	public long getExpires() {
		return expires;
	}
}
