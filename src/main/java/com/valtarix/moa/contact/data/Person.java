/*
 * Contact record for one person: company and department ids, uid, name forms with their pinyin,
 * phone numbers, address, image url, and int status and gender codes. Identity rests on mUid:
 * equals and hashCode both use it when present, so a HashSet of persons keeps one entry per
 * non-empty uid. compareTo orders by mPinyin for sorted lists.
 */
package com.valtarix.moa.contact.data;

import android.text.TextUtils;

import java.io.Serializable;

public class Person implements Serializable,Comparable<Person> {


    /**
     * Status codes for mStatus; only 2 and 3 get a text from formatStatus.
     */
    public static final int STATUS_NOT_REGISTER = 0;
    public static final int STATUS_NORMAL = 1;
    public static final int STATUS_VACATION = 2;
    public static final int STATUS_BUSSINESS_TRIP = 3;

    /**
     * Gender codes for mGender; the list screens show the female icon only for 2 and the male icon
     * for any other value.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;


    private static final long serialVersionUID = 4058419474658201776L;

    public String mCompanyId;
    public String mDepartmentId;
    public String mUid;
    public String mEmail;
    public String mJob;

    public String mName;
    public String mPinyin;
    public String mPinyinCapital;

    public String mRealName;
    public String mRealPinyin;
    public String mRealPinyinCapital;

    public String mMobile;
    public String mPhone;
    public String mContactAddress;
    public String mCompanyName;
    public String mDepartment;
    public String mImageUrl;
    public int mStatus;
    public int mGender;


    /**
     * 休假、出差使用中文描述:
     * status = 2 ---> vacation ,休假;
     * status = 3 ---> business trip , 出差;
     * 其他状态返回空字符串
     */
    public static String formatStatus(int status) {
        String statusStr = "";
        switch (status) {
            case Person.STATUS_VACATION:
                statusStr = "休假";
                break;
            case Person.STATUS_BUSSINESS_TRIP:
                statusStr = "出差";
                break;
        }
        return statusStr;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both mUid values are non-empty and the same; a person lacking a uid
        // never equals another person.
        if (!TextUtils.isEmpty(((Person) o).mUid) && !TextUtils.isEmpty(mUid)) {
            return mUid.equals(((Person) o).mUid);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Without a uid the Object identity hash is kept, so such persons hash by instance.
        int hash = super.hashCode();

        if (!TextUtils.isEmpty(mUid)) {
            hash = mUid.hashCode();
        }
        return hash;
    }

    /**
     * Orders by mPinyin. A person without pinyin sorts before those with pinyin, and two persons
     * without pinyin compare as equal.
     */
    @Override
    public int compareTo(Person other) {
        int rv = 0;
        // Only the sign of String.compareTo is kept, so "li" against "wang" gives -1 rather than
        // the raw character difference of -11.
        if (!TextUtils.isEmpty(other.mPinyin) && !TextUtils.isEmpty(mPinyin)) {
            if (mPinyin.compareTo(other.mPinyin) > 0) {
                rv = 1;
            } else if (mPinyin.compareTo(other.mPinyin) < 0) {
                rv = -1;
            }
        } else if (!TextUtils.isEmpty(other.mPinyin) || !TextUtils.isEmpty(mPinyin)) {
            rv = TextUtils.isEmpty(mPinyin) ? -1 : 1;
        }
        return rv;
    }
}
