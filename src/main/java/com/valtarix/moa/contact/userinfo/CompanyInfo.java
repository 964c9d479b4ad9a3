/*
 * Plain serializable record with public fields that are set and read directly. The company-row
 * click listeners in PersonInfoActivity dial its mobile and phone.
 */
package com.valtarix.moa.contact.userinfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A user's card in one company: the company's names and the user's name, numbers and addresses
 * there. departments holds one "department job" line per post.
 */
public class CompanyInfo implements Serializable {

    /**
     * Fixed, so serialized cards still read back after compatible changes to the fields.
     */
    private static final long serialVersionUID = 4058419474658201777L;

    public String companyId;
    public String companyName;
    public String companyFullName;

    public String userName;
    /**
     * Dialed by CompanyCallClickListener.
     */
    public String mobile;
    /**
     * 座机
     */
    public String phone;
    public String email;
    public String address;
    /**
     * Holds one line per post, so a user with two posts in this company has two entries.
     */
    public ArrayList<String> departments;
}
