/*
 * Serializable user profile passed between the contact directory, the SQLite store, the memory
 * cache and EventBus subscribers. It carries identity, name, portrait URL, mobile and gender, plus
 * a reason code and company list.
 */
package com.valtarix.moa.contact.userinfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 用户信息类
 */
public class MUserInfo implements Serializable {

    public static final int REASON_NO_COMPANY = 1;
    public static final int REASON_NO_SAME_COMPANY = 2;
    public int mReason;
    public ArrayList<CompanyInfo> mCompanyInfos;

    /**
     * A fixed serialVersionUID keeps serialized instances readable while this value stays the
     * same.
     */
    private static final long serialVersionUID = 4058419474658201775L;

    public String mUserId;
    public String mUserName;
    public String mImgUrl;

    public String mMobile;
    public int mGender;

    /**
     * UserInfoDatabase and UserInfoManager use this constructor and then fill the fields one by
     * one.
     */
    public MUserInfo() {
    }

    public MUserInfo(String userId, String userName, String imageUrl, String mobile, int gender) {
        mUserId = userId;
        mUserName = userName;
        mImgUrl = imageUrl;
        mMobile = mobile;
        mGender = gender;
    }
}
