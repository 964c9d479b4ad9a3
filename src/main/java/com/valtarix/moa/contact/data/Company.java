/*
 * Company node in the contact tree: a Department subclass that adds company names, ids, level and
 * version fields, plus a map of Person objects keyed by String.
 */
package com.valtarix.moa.contact.data;

import java.io.Serializable;
import java.util.HashMap;

public class Company extends Department implements Serializable {

    private static final long serialVersionUID = 4058419474658201775L;

    public static final String DEPARTMENT_ID = "-1";

    public String mCompanyFullName;
    public String mCompanyName;
    public String mCompanyId;
    public String mId;
    public String mLevel;
    public String mVersion;
    public HashMap<String, Person> mPersonMap;


}
