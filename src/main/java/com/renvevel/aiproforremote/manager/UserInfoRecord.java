package com.renvevel.aiproforremote.manager;

import com.renvevel.aiproforcloud.jsonobject.AccountInfo;

/**
 * The cloud login of this run: the session id (sent with every cloud request), the name and
 * password it was made with, when it was made (seconds) and the account the service returned.
 * The Mine tab counts the user as logged in while loginTime + loginExpires is ahead, the user has
 * not logged out by hand and the account is known.
 */
public class UserInfoRecord {
	static UserInfoRecord instance = new UserInfoRecord();

	String sessionId = "";
	String loginUserName;
	String loginPassword;
	long loginTime;
	long loginExpires;
	int handLogout;
	AccountInfo accountInfo;

	public static UserInfoRecord getInstance() {
		return instance;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	/**
	 * isLogin: the service has accepted this name and password, so the login time starts now and
	 * an earlier hand logout no longer counts.
	 */
	public void setLoginUserNameAndPassword(String userName, String password, boolean isLogin) {
		loginUserName = userName;
		loginPassword = password;
		if (isLogin) {
			loginTime = System.currentTimeMillis() / 1000;
			handLogout = 0;
		}
	}

	public String getLoginUserName() {
		return loginUserName;
	}

	public void setAccount(AccountInfo account) {
		accountInfo = account;
		loginExpires = account.getExpires();
	}

	public AccountInfo getAccountInfo() {
		return accountInfo;
	}

	public long getLoginUserId() {
		return accountInfo == null ? 0 : accountInfo.getUserId();
	}

	public long getLoginTime() {
		return loginTime;
	}

	public long getLoginExpires() {
		return loginExpires;
	}

	public int getHandLogout() {
		return handLogout;
	}

	public void setHandLogout(int handLogout) {
		this.handLogout = handLogout;
	}

	/**
	 * Ends the login here: no session, no login time, no account.
	 */
	public void toLogoutState() {
		sessionId = "";
		loginTime = 0;
		loginExpires = 0;
		accountInfo = null;
	}
}
