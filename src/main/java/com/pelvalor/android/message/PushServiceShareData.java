package com.pelvalor.android.message;

/**
 * Account state shared by the push service and the socket code: the account the socket logs in
 * as (cust id and token), the previous account, and whether the user is logged out. Reads and
 * writes may come from different threads, so the fields are volatile.
 */
public class PushServiceShareData {

	private static final PushServiceShareData instance = new PushServiceShareData();

	private volatile String custId;
	private volatile String token;
	private volatile String oldCustId;
	private volatile boolean isLogout = true;

	private PushServiceShareData() {
	}

	public static PushServiceShareData getInstance() {
		return instance;
	}

	public String getCustId() {
		return custId;
	}

	public void setCustId(String custId) {
		this.custId = custId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getOldCustId() {
		return oldCustId;
	}

	public void setOldCustId(String oldCustId) {
		this.oldCustId = oldCustId;
	}

	public boolean getIsLogout() {
		return isLogout;
	}

	public void setIsLogout(boolean isLogout) {
		this.isLogout = isLogout;
	}
}
