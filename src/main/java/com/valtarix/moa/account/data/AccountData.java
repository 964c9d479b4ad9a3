/*
 * Serializable holder for one user's account fields, from login credentials to profile details.
 * isValidLogin reports whether the ID, session and IM token are all present.
 */
package com.valtarix.moa.account.data;

import android.text.TextUtils;

import java.io.Serializable;

public class AccountData implements Serializable{
    public String phone;  //手机号码
    public String pwd;  //密码
    public String imtoken;
    public String session;
    public String userPortrait;
    public String userid;
    public String userName;
    public int userGender;
    public String verifycode;


    /**
     * TextUtils.isEmpty treats null as empty, so an unset field fails the check.
     */
    public boolean isValidLogin() {
        return !TextUtils.isEmpty(userid)
                && !TextUtils.isEmpty(session) && !TextUtils.isEmpty(imtoken);
    }
}
