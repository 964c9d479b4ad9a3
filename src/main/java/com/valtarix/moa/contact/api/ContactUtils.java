/*
 * Static helpers over the contact tree, where each Department holds persons and child departments
 * and a Company is a Department at the root. Name search matches a query against each Person's
 * precomputed pinyin, pinyin initials and spaceless lowercased names, so fillPinyin must have
 * filled those fields before a person can match by pinyin. Most tree helpers recurse depth-first
 * through mDepartments to collect or check persons, some skipping uids in an exclude list.
 * buildUserInfo walks the ordered companies with collectPersonByUid, which writes a dash-joined
 * department path into each hit, and merges the hits into one MUserInfo. Other helpers read the
 * shared ContactInfoCache or the current account, convert MUserInfo to Person, and open the
 * dialer.
 */
package com.valtarix.moa.contact.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.contact.userinfo.CompanyInfo;
import com.valtarix.moa.contact.userinfo.MUserInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ContactUtils {

    /**
     * Tests each person in a fixed order: nickname pinyin, nickname initials, spaceless lowercased
     * nickname, then the same three for the real name. The first hit adds the person and skips the
     * rest. A null or empty list or an empty query gives an empty set. The query is used exactly
     * as given, while the person fields are lowercased, so the caller decides its case. For
     * example, with mPinyin "zhangsan" and mPinyinCapital "zs", the query "zs" misses the first
     * check and hits the initials check.
     */
    public static HashSet<Person> matchPersonsByName(ArrayList<Person> persons, String name) {
        HashSet<Person> hashSet = new HashSet<Person>();

        if (persons != null && persons.size() > 0 && !TextUtils.isEmpty(name)) {
            for (int i = 0; i < persons.size(); i++) {
                if (!TextUtils.isEmpty(persons.get(i).mName)) {
                    // mPinyinCapital is read only when mPinyin is non-empty, because fillPinyin
                    // sets the two together.
                    if (!TextUtils.isEmpty(persons.get(i).mPinyin)) {
                        if (persons.get(i).mPinyin.startsWith(name)) {
                            hashSet.add(persons.get(i));
                            continue;
                        } else if (persons.get(i).mPinyinCapital.startsWith(name)) {
                            hashSet.add(persons.get(i));
                            continue;
                        }
                    }

                    // Spaces are removed before the prefix test, so a name "Li Ming" becomes
                    // "liming" and matches the query "lim".
                    if (persons.get(i).mName.replace(" ", "").toLowerCase().startsWith(name)) {
                        hashSet.add(persons.get(i));
                        continue;
                    }
                }

                // The real-name checks run when the nickname is empty or none of its three checks
                // matched.
                if (!TextUtils.isEmpty(persons.get(i).mRealName)) {
                    if (!TextUtils.isEmpty(persons.get(i).mRealPinyin)) {
                        if (persons.get(i).mRealPinyin.startsWith(name)) {
                            hashSet.add(persons.get(i));
                            continue;
                        } else if (persons.get(i).mRealPinyinCapital.startsWith(name)) {
                            hashSet.add(persons.get(i));
                            continue;
                        }
                    }

                    if (persons.get(i).mRealName.replace(" ", "").toLowerCase().startsWith(name)) {
                        hashSet.add(persons.get(i));
                    }
                }
            }
        }

        return hashSet;
    }

    /**
     * Spaces are stripped from the query here but not lowercased. When the root is a Company, its
     * id is stamped on every match; otherwise an empty string is stamped. A num of zero or less
     * means no limit.
     */
    public static HashSet<Person> findPersonsInDepartment(Department department, String name, int num) {
        HashSet<Person> hashSet = new HashSet<Person>();
        if (!TextUtils.isEmpty(name)) {
            collectMatchingPersons(department, name.replace(" ", ""), hashSet, num,
                    department instanceof Company ? ((Company) department).mCompanyId : "");
        }
        return hashSet;
    }

    /**
     * Has the same match order as matchPersonsByName, but it walks the whole subtree and writes
     * the company argument into mCompanyId of each matched Person. Those Person objects are the
     * ones held in the tree, so a later search from another root overwrites the id. Duplicates are
     * dropped according to Person's equals and hashCode.
     */
    public static void collectMatchingPersons(Department department, String name, HashSet<Person> hashSet, int num,
            String company) {
        if (department.mPersons != null && department.mPersons.size() > 0) {
            for (int i = 0; i < department.mPersons.size(); i++) {
                // a positive num limits the number of collected persons
                if (num > 0 && hashSet.size() >= num) {
                    return;
                }
                if (!TextUtils.isEmpty(department.mPersons.get(i).mName)) {
                    if (!TextUtils.isEmpty(department.mPersons.get(i).mPinyin)) {
                        if (department.mPersons.get(i).mPinyin.startsWith(name)) {
                            // This mutates the shared Person rather than a copy.
                            department.mPersons.get(i).mCompanyId = company;
                            hashSet.add(department.mPersons.get(i));
                            continue;
                        } else if (department.mPersons.get(i).mPinyinCapital.startsWith(name)) {
                            department.mPersons.get(i).mCompanyId = company;
                            hashSet.add(department.mPersons.get(i));
                            continue;
                        }
                    }

                    if (department.mPersons.get(i).mName.replace(" ", "").toLowerCase().startsWith(name)) {
                        department.mPersons.get(i).mCompanyId = company;
                        hashSet.add(department.mPersons.get(i));
                        continue;
                    }
                }

                if (!TextUtils.isEmpty(department.mPersons.get(i).mRealName)) {
                    if (!TextUtils.isEmpty(department.mPersons.get(i).mRealPinyin)) {
                        if (department.mPersons.get(i).mRealPinyin.startsWith(name)) {
                            department.mPersons.get(i).mCompanyId = company;
                            hashSet.add(department.mPersons.get(i));
                            continue;
                        } else if (department.mPersons.get(i).mRealPinyinCapital.startsWith(name)) {
                            department.mPersons.get(i).mCompanyId = company;
                            hashSet.add(department.mPersons.get(i));
                            continue;
                        }
                    }

                    if (department.mPersons.get(i).mRealName.replace(" ", "").toLowerCase().startsWith(name)) {
                        department.mPersons.get(i).mCompanyId = company;
                        hashSet.add(department.mPersons.get(i));
                    }
                }
            }
        }
        // No limit check guards the recursion. Once the limit is reached, child departments are
        // still visited, but each returns at its first person without adding anything.
        if (department.mDepartments != null && department.mDepartments.size() > 0) {
            for (int i = 0; i < department.mDepartments.size(); i++) {
                collectMatchingPersons(department.mDepartments.get(i), name, hashSet, num, company);
            }
        }
    }

    /**
     * Re-initialises PinyinHelper with the application context on every call. It converts the name
     * one character at a time. The full pinyin is the concatenation of the per-character results,
     * and the initials take the first character of each result. For example, results "li" and
     * "ming" give mPinyin "liming" and mPinyinCapital "lm". A name that is null or empty leaves
     * its pinyin fields unchanged.
     */
    public static void fillPinyin(Person mPerson) {
        PinyinHelper.init(AppConfig.appContext);
        String nameString = "";

        if (!TextUtils.isEmpty(mPerson.mName)) {
            QLog.e("gcc", "name = " + mPerson.mName);
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();

            int len = mPerson.mName.length();
            for (int i = 0; i < len; i++) {
                nameString = PinyinHelper.getPinyin(String.valueOf(mPerson.mName.charAt(i)), 1);
                sb = sb.append(nameString);
                // A result of zero or one character is appended whole, so an empty result adds
                // nothing to the initials.
                if (nameString.length() <= 1) {
                    sb2.append(nameString);
                } else {
                    sb2.append(nameString.charAt(0));
                }
            }
            // Both outputs are lowercased so that they line up with the lowercased name comparison
            // in the search methods.
            mPerson.mPinyin = sb.toString().toLowerCase();
            mPerson.mPinyinCapital = sb2.toString().toLowerCase();
        }

        if (!TextUtils.isEmpty(mPerson.mRealName)) {
            QLog.e("gcc", "mRealName = " + mPerson.mRealName);
            StringBuilder sb = new StringBuilder();
            StringBuilder sb2 = new StringBuilder();

            int len = mPerson.mRealName.length();
            for (int i = 0; i < len; i++) {
                nameString = PinyinHelper.getPinyin(String.valueOf(mPerson.mRealName.charAt(i)), 1);
                sb = sb.append(nameString);
                if (nameString.length() <= 1) {
                    sb2.append(nameString);
                } else {
                    sb2.append(nameString.charAt(0));
                }
            }
            mPerson.mRealPinyin = sb.toString().toLowerCase();
            mPerson.mRealPinyinCapital = sb2.toString().toLowerCase();
        }
    }

    /**
     * Scans a copy of the set and calls each element's equals with person. The result therefore
     * does not depend on Person.hashCode, as set.contains would. A null or empty set gives false.
     */
    public static boolean containsPerson(Person person, LinkedHashSet<Person> persons) {
        if (persons == null || persons.size() <= 0) {
            return false;
        }

        Object[] selectedPersonsArray = persons.toArray();
        if (selectedPersonsArray == null || selectedPersonsArray.length <= 0) {
            return false;
        }

        for (int i = 0; i < selectedPersonsArray.length; i++) {
            if (selectedPersonsArray[i].equals(person)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds every person in the subtree whose mUid is not in exclude to the caller's set. A null or
     * empty exclude list keeps everyone.
     */
    public static void collectPersonsExcluding(Department department, Set<Person> set, ArrayList<String> exclude) {
        if (department == null) {
            return;
        }

        if (set == null) {
            set = new HashSet<Person>();
        }

        if (department.mPersons != null && department.mPersons.size() > 0) {
            for (int i = 0; i < department.mPersons.size(); i++) {
                if (exclude != null && exclude.size() != 0
                        && exclude.contains(department.mPersons.get(i).mUid)) {
                    continue;
                }
                set.add(department.mPersons.get(i));
            }
        }
        if (department.mDepartments != null && department.mDepartments.size() > 0) {
            for (int i = 0; i < department.mDepartments.size(); i++) {
                collectPersonsExcluding(department.mDepartments.get(i), set, exclude);
            }
        }
    }

    /**
     * Returns true only when every non-excluded person in the whole subtree is in persons. A null
     * department or a null or empty persons set gives false, even for a subtree with nobody in it.
     * The first missing person ends the walk early.
     */
    public static boolean containsAllPersons(Department department, Set<Person> persons,
            ArrayList<String> exclude) {
        if (department == null || persons == null || persons.size() <= 0) {
            return false;
        }

        if (department.mPersons != null && department.mPersons.size() > 0) {
            for (int i = 0; i < department.mPersons.size(); i++) {
                if (exclude != null && exclude.size() != 0 && exclude.contains(department.mPersons.get(i).mUid)) {
                    continue;
                }
                if (!persons.contains(department.mPersons.get(i))) {
                    return false;
                }
            }
        }

        if (department.mDepartments != null && department.mDepartments.size() > 0) {
            for (int i = 0; i < department.mDepartments.size(); i++) {
                if (!containsAllPersons(department.mDepartments.get(i), persons, exclude)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String getCompanyFullName(String companyId) {
        ContactInfoData data = ContactInfoCache.getInstance().getContactInfo();
        if (data != null) {
            List<Company> companies = data.mCompanies;
            if (companies != null && companies.size() > 0) {
                for (int i = 0; i < companies.size(); i++) {
                    if (companies.get(i).mCompanyId.equals(companyId)) {
                        return companies.get(i).mCompanyFullName;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Works like containsAllPersons but checks uids, with no exclusions. An empty uids list gives
     * false. Each check is a linear List.contains.
     */
    public static boolean allPersonsInUids(Department department, ArrayList<String> uids) {
        if (department == null || uids == null || uids.size() <= 0) {
            return false;
        }

        if (department.mPersons != null && department.mPersons.size() > 0) {
            for (int i = 0; i < department.mPersons.size(); i++) {
                if (!uids.contains(department.mPersons.get(i).mUid)) {
                    return false;
                }
            }
        }

        if (department.mDepartments != null && department.mDepartments.size() > 0) {
            for (int i = 0; i < department.mDepartments.size(); i++) {
                if (!allPersonsInUids(department.mDepartments.get(i), uids)) {
                    return false;
                }
            }
        }
        return true;

    }

    /**
     * For each Person whose mUid equals uid, it overwrites mDepartment with the current path
     * joined by "-". It then adds that same object to persons, once for each department it appears
     * in. A department with id "-1" adds no path segment.
     */
    public static void collectPersonByUid(Department department, String uid, ArrayList<Person> persons,
            ArrayList<String> paths) {
        // paths holds the department names from the root down to the current department
        if (!department.mDepartmentId.equals("-1")) {
            paths.add(department.mName);
        }
        if (department.mPersons != null && department.mPersons.size() > 0) {
            for (int i = 0; i < department.mPersons.size(); i++) {
                if (uid.equals(department.mPersons.get(i).mUid)) {
                    Person p = department.mPersons.get(i);
                    p.mDepartment = "";
                    // With paths ["Sales", "East"], this loop builds "Sales-East".
                    for (int j = 0; j < paths.size(); j++) {
                        if (j != 0) {
                            p.mDepartment = p.mDepartment + "-";
                        }
                        p.mDepartment = p.mDepartment + paths.get(j);
                    }
                    persons.add(p);
                }
            }
        }
        if (department.mDepartments != null && department.mDepartments.size() > 0) {
            for (int i = 0; i < department.mDepartments.size(); i++) {
                collectPersonByUid(department.mDepartments.get(i), uid, persons, paths);
            }
        }
        // The pop restores the parent's path before the caller moves on to the next sibling. The
        // size guard avoids removing from an empty list.
        if (paths.size() > 0) {
            paths.remove(paths.size() - 1);
        }
    }

    /**
     * Returns null when uid is found in no company. Each company with a hit adds one CompanyInfo.
     * The top-level user fields are rewritten for each such company, so the last matching
     * company's first hit wins. One paths list is shared across all companies, because
     * collectPersonByUid pops whatever it pushes.
     */
    public static MUserInfo buildUserInfo(String uid, Context context) {
        MUserInfo userInfo = null;
        List<Company> companies = CompanyOrderManager.getInstance().getOrderedCompanies(context);
        ArrayList<String> paths = new ArrayList<String>();
        if (companies != null && companies.size() > 0) {
            for (int i = 0; i < companies.size(); i++) {
                ArrayList<Person> p = new ArrayList<Person>();
                collectPersonByUid(companies.get(i), uid, p, paths);
                if (p.size() > 0) {
                    if (userInfo == null) {
                        userInfo = new MUserInfo();
                    }
                    CompanyInfo companyInfo = new CompanyInfo();
                    userInfo.mUserId = p.get(0).mUid;
                    userInfo.mGender = p.get(0).mGender;
                    userInfo.mImgUrl = p.get(0).mImageUrl;
                    userInfo.mUserName = p.get(0).mRealName;
                    userInfo.mMobile = p.get(0).mMobile;

                    for (int j = 0; j < p.size(); j++) {
                        // One department entry is added per occurrence that has a department path
                        // or a job. mDepartment is never null here because collectPersonByUid set
                        // it.
                        if (!TextUtils.isEmpty(p.get(j).mDepartment) || !TextUtils.isEmpty(p.get(j).mJob)) {
                            if (companyInfo.departments == null) {
                                companyInfo.departments = new ArrayList<String>();
                            }
                            String dep = p.get(j).mDepartment;
                            // The format is "path job". For example, "Sales-East" with job
                            // "Manager" gives "Sales-East Manager". With no path, the company's
                            // short name is used, or its full name when the short name is empty.
                            // With no job, the trailing space stays.
                            if (!TextUtils.isEmpty(dep)) {
                                dep += " ";
                            } else if (!TextUtils.isEmpty(companies.get(i).mCompanyName)) {
                                dep += companies.get(i).mCompanyName + " ";
                            } else {
                                dep += companies.get(i).mCompanyFullName + " ";
                            }
                            if (!TextUtils.isEmpty(p.get(j).mJob)) {
                                dep += p.get(j).mJob;
                            }
                            companyInfo.departments.add(dep);
                        }
                    }

                    // Contact fields come from the first occurrence in this company. userName here
                    // is the nickname mName, while the top-level mUserName holds mRealName.
                    companyInfo.mobile = p.get(0).mMobile;
                    companyInfo.companyName = companies.get(i).mCompanyName;
                    companyInfo.userName = p.get(0).mName;
                    companyInfo.companyFullName = companies.get(i).mCompanyFullName;
                    companyInfo.companyId = companies.get(i).mCompanyId;
                    companyInfo.address = p.get(0).mContactAddress;
                    companyInfo.email = p.get(0).mEmail;
                    companyInfo.phone = p.get(0).mPhone;
                    if (userInfo.mCompanyInfos == null) {
                        userInfo.mCompanyInfos = new ArrayList<CompanyInfo>();
                    }
                    userInfo.mCompanyInfos.add(companyInfo);
                }
            }
        }

        return userInfo;
    }

    /**
     * Looks uid up in each cached company's mPersonMap in order and returns the first hit. It
     * returns null when the cache is empty or the uid is found nowhere.
     */
    public static Person findPersonById(String uid) {
        ContactInfoData contactInfoData = ContactInfoCache.getInstance().getContactInfo();
        Person person = null;
        if (contactInfoData != null && contactInfoData.mCompanies != null && contactInfoData.mCompanies.size() > 0) {
            for (int i = 0; i < contactInfoData.mCompanies.size(); i++) {
                person = contactInfoData.mCompanies.get(i).mPersonMap.get(uid);
                if (person != null) {
                    return person;
                }
            }
        }
        return person;
    }

    /**
     * A null input gives null. Only image, name, uid and gender are copied, into mName. Pinyin is
     * filled for the nickname, and the real-name fields stay unset.
     */
    public static Person toPerson(MUserInfo r) {
        Person person = null;
        if(r != null) {
            person= new Person();
            person.mImageUrl = r.mImgUrl;
            person.mName = r.mUserName;
            person.mUid = r.mUserId;
            person.mGender = r.mGender;
            if (!TextUtils.isEmpty(person.mName)) {
                fillPinyin(person);
            }
        }
        return person;

    }

    /**
     * Keeps one output per input, so a null element becomes a null Person and indexes stay
     * aligned.
     */
    public static ArrayList<Person> toPersons(ArrayList<MUserInfo> rs) {
        ArrayList<Person> persons = new ArrayList<Person>();
        if(rs != null && rs.size() > 0) {
            for(int i = 0; i < rs.size(); i++) {
                persons.add(toPerson(rs.get(i)));
            }
        }
        return persons;
    }

    /**
     * The portrait and gender are replaced only when the person's uid equals the logged-in
     * account's id. A null mUid would throw here.
     */
    public static void fillCurrentUserInfoIfSelf(Person person) {
        if (person.mUid.equals(AccountInfoManager.INSTANCE.getUserID())) {
            person.mImageUrl = AccountInfoManager.INSTANCE.getUserPortrait();
            person.mGender = AccountInfoManager.INSTANCE.getUserGender();
        }
    }

    /**
     * Overwrites the portrait and gender with the current account's values unconditionally,
     * whoever the person is.
     */
    public static void fillCurrentUserInfo(Person person) {
        person.mImageUrl = AccountInfoManager.INSTANCE.getUserPortrait();
        person.mGender = AccountInfoManager.INSTANCE.getUserGender();
    }

    // Builds the fixed user info of the built-in secretary account
    public static MUserInfo createSecretaryUserInfo() {
        MUserInfo secretary = new MUserInfo();
        secretary.mUserId = "KEFU148723879290972";
        secretary.mGender = 2;
        secretary.mImgUrl = "drawable://2130837643";
        secretary.mUserName = "示例小秘书";

        // The single CompanyInfo has no companyId, companyName or departments, so callers reading
        // those fields get null.
        ArrayList<CompanyInfo> companyInfos = new ArrayList<CompanyInfo>();
        CompanyInfo companyInfo = new CompanyInfo();
        companyInfo.address = "上海-浦东新区";
        companyInfo.companyFullName = "示例科技";
        companyInfo.email = "secretary@company.example";
        companyInfo.phone = "010-12345678";
        companyInfo.userName = "示例小秘书";
        companyInfos.add(companyInfo);
        secretary.mCompanyInfos = companyInfos;
        return secretary;
    }

    /**
     * Opens the dialer with the number filled in; the user starts the call there.
     */
    public static void dial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // NEW_TASK lets this start from a non-Activity context, such as the application context.
        // Android requires the flag when starting an activity from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
