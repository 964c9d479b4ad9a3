/*
 * Serializable root for one user's contact data, holding the user id and a list of companies, each
 * carrying its own department and person tree.
 */
package com.valtarix.moa.contact.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactInfoData implements Serializable {
    public static final String LOCAL_CACHE_FILENAME = "contactInfoData.d";

    private static final long serialVersionUID = 4058419474658201776L;

    public String mUserId;
    public List<Company> mCompanies = new ArrayList<Company>();

}
