/*
 * Builds a header map whose single "Cookie" entry carries the user ID as luin and session as
 * lskey, or returns null when not logged in.
 */
package com.valtarix.moa.account.api;

import com.valtarix.moa.account.AccountInfoManager;

import java.util.Hashtable;

public class AccountCookies {
	public static Hashtable<String, String> buildCookies(){
		Hashtable<String, String> cookies = new Hashtable<String, String>();
		if((cookies != null) && AccountInfoManager.INSTANCE.isLogin()){
			cookies.put("Cookie", "luin="+AccountInfoManager.INSTANCE.getUserID()+"; lskey="+AccountInfoManager.INSTANCE.getUserSession());
		}else {
			cookies = null;
		}
		return cookies;
	}
}
