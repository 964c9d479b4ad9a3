/*
 * Parses the organization response into a ContactInfoData holding one Company for each element of
 * the "data" array, each a tree of departments and persons. For each company, parseCompany builds
 * the tree and a uid-to-Person map. fillPersonIds then gathers each department's distinct person
 * ids from its own and all nested members, and countPersons turns those sets into mCount values
 * and drops them, so the two must run in that order. A nonzero or missing code stores code and
 * message in mRequestData, and any exception goes to reportException; both return null.
 */
package com.valtarix.moa.contact.collection;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Company;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.Person;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取公司组织架构信息
 * 获取请求
 */
public class GetOrganizationRequest extends OBAsyncRequest {

    public GetOrganizationRequest(OBAsyncRequestCallback listener) {
        super(listener);
    }

    @Override
    public Object inThreadParseResponseData(int responseCode, String responseData) {
        // Stays null for a null body, an error code or an exception; a success with no "data"
        // array gives an empty company list.
        ContactInfoData contactInfoData = null;
        QLog.d("MOA_ContactModule", "GetOrganizationRequest" + " -- " + responseData);
        if (null != responseData) {
            try {
                JSONObject jsonObject = new JSONObject(responseData);
                int code = jsonObject.optInt("code", -1);
                String errmsg = jsonObject.optString("msg");
                if (code != 0) {
                    mRequestData.userDefErrorCode = code;
                    mRequestData.userDefErrorMsg = errmsg;
                } else {
                    ContactInfoData parsed = new ContactInfoData();
                    if (jsonObject != null) {
                        JSONArray data = jsonObject.optJSONArray("data");
                        if (null != data) {
                            for (int i = 0; i < data.length(); i++) {
                                // getJSONObject throws if an element is not an object, which drops
                                // the whole result rather than just that company.
                                Company company = parseCompany(data.getJSONObject(i));
                                if (company != null) {
                                    // The Company is passed as a Department, so one recursion
                                    // covers the company level and every nested department.
                                    fillPersonIds(company);
                                    countPersons(company);
                                    parsed.mCompanies.add(company);
                                }
                            }
                        }
                    }
                    contactInfoData = parsed;
                }
            } catch (Exception e) {
                reportException(e);
            }
        }
        return contactInfoData;
    }

    /**
     * 计算部门或公司的子人员ID，并放到personIds里
     */
    private void fillPersonIds(Department department) {
        // Works post-order: each sub-department's set is filled before it is merged upward, and
        // the set counts a person listed in several departments only once. For example, company
        // users [u1] plus one department with [u1,u2] give the department {u1,u2} and the company
        // {u1,u2}, so both counts are 2.
        if (department != null) {
            department.mPersonIds = new HashSet<>();
            if (department.mPersons != null && department.mPersons.size() > 0) {
                for (int i = 0; i < department.mPersons.size(); i++) {
                    department.mPersonIds.add(department.mPersons.get(i).mUid);
                }
            }
            if (department.mDepartments != null && department.mDepartments.size() > 0) {
                for (int j = 0; j < department.mDepartments.size(); j++) {
                    fillPersonIds(department.mDepartments.get(j));
                    if (department.mDepartments.get(j).mPersonIds != null) {
                        department.mPersonIds.addAll(department.mDepartments.get(j).mPersonIds);
                    }
                }
            }
        }
    }

    /**
     * 计算部门或公司的子人员个数
     */
    private void countPersons(Department department) {
        if (department != null) {
            if (department.mPersonIds != null) {
                // Reads the set built by fillPersonIds; without it, mCount keeps whatever value it
                // had before.
                department.mCount = department.mPersonIds.size();
            }
            if (department.mDepartments != null && department.mDepartments.size() > 0) {
                for (int i = 0; i < department.mDepartments.size(); i++) {
                    countPersons(department.mDepartments.get(i));
                }
            }
            // This level's count is already stored and its children have been counted, so its id
            // set is no longer needed and is dropped.
            department.mPersonIds.clear();
            department.mPersonIds = null;
        }
    }


    /**
     * 解析公司对象信息
     */
    private Company parseCompany(JSONObject jsonObject) {
        Company company = null;
        if (jsonObject != null) {
            company = new Company();
            // A missing "companyInfo" leaves the id and name fields unset, but the company is
            // still returned with its departments and users.
            JSONObject companyObj = jsonObject.optJSONObject("companyInfo");
            if (companyObj != null) {
                company.mCompanyId = companyObj.optString("id");
                company.mVersion = companyObj.optString("version");
                company.mLevel = companyObj.optString("level");
                company.mCompanyFullName = companyObj.optString("fullName");
                company.mCompanyName = companyObj.optString("name");
                company.mName = companyObj.optString("fullName");
            }

            // One map per company, shared by every nested department and the top-level users and
            // keyed by uid. A uid seen again replaces the earlier Person, and top-level users are
            // parsed last, so their entries win.
            HashMap<String, Person> personMap = new HashMap<>();
            JSONArray departmentArr = jsonObject.optJSONArray("branchList");
            if (departmentArr != null) {
                company.mDepartments = parseDepartments(departmentArr, personMap);
            }
            JSONArray userArr = jsonObject.optJSONArray("users");
            if (userArr != null) {
                company.mPersons = parsePersons(userArr, personMap);
            }

            // The company root gets department id "-1" instead of one read from the response.
            company.mDepartmentId = "-1";
            company.mPersonMap = personMap;
        }
        return company;
    }

    /**
     * 解析部门对象信息
     */
    private List<Department> parseDepartments(JSONArray jsonArray, HashMap personMap) {
        // Always returns a list, empty when the array is null or has no object elements; nested
        // "branchList" arrays recurse to any depth.
        List<Department> departmentsList = new ArrayList<Department>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // optJSONObject yields null for an element that is not an object, so such elements
                // are skipped here instead of failing the parse.
                JSONObject department = jsonArray.optJSONObject(i);
                if (department != null) {
                    Department departmentObj = new Department();
                    departmentObj.mDepartmentId = department.optString("id");
                    departmentObj.mName = department.optString("name");

                    JSONArray subDepartments = department.optJSONArray("branchList");
                    if (subDepartments != null) {
                        List<Department> subDepartmentList = parseDepartments(subDepartments, personMap);
                        if (subDepartmentList != null) {
                            departmentObj.mDepartments = subDepartmentList;
                        }
                    }

                    JSONArray users = department.optJSONArray("users");
                    if (users != null) {
                        List<Person> personList = parsePersons(users, personMap);
                        if (personList != null) {
                            departmentObj.mPersons = personList;
                        }
                    }
                    departmentsList.add(departmentObj);
                }
            }
        }
        return departmentsList;
    }

    /**
     * 解析人员对象信息
     */
    private List<Person> parsePersons(JSONArray jsonArray, HashMap personMap) {
        // Elements that are not objects are skipped; each parsed Person is both returned in the
        // list and registered in personMap under its uid.
        List<Person> personList = new ArrayList<Person>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject user = jsonArray.optJSONObject(i);
                if (user != null) {
                    Person personObj = new Person();
                    personObj.mCompanyId = user.optString("companyId");
                    personObj.mDepartmentId = user.optString("branchId");
                    personObj.mRealName = user.optString("name");
                    personObj.mMobile = user.optString("mobile");
                    personObj.mEmail = user.optString("email");
                    personObj.mPhone = user.optString("phone");
                    personObj.mImageUrl = user.optString("imgurl");
                    // mName takes the "nickname" field, while mRealName above takes "name".
                    personObj.mName = user.optString("nickname");
                    personObj.mUid = user.optString("id");
                    personObj.mJob = user.optString("job");
                    // A missing or non-numeric "sex" keeps the Person's default gender.
                    personObj.mGender = user.optInt("sex", personObj.mGender);
                    ContactUtils.fillPinyin(personObj);
                    personList.add(personObj);
                    // A user without "id" gets an empty-string uid from optString, so all such
                    // users share one map key and the last one wins.
                    personMap.put(personObj.mUid, personObj);
                }
            }
        }
        return personList;
    }
}
