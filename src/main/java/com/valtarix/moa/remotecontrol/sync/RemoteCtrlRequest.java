/*
 * Parses the remote-control JSON response on the request's worker thread into a new
 * RemoteCtrlData, which RemoteCtrlManager later delivers to its callback. A nonzero "code" stores
 * the code and message on the request data and yields null. Otherwise it walks "data": company
 * entries with their workbench sections, preload file entries, then the optional region and
 * industry lists. Any exception while parsing discards the partly built object and yields null.
 */
package com.valtarix.moa.remotecontrol.sync;

import android.text.TextUtils;

import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData.AreaItem;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData.CompanyVersion;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData.IndustryItem;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData.ProvinceItem;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData.WebCacheItem;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData.WorkTableItem;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData.WorkTableSection;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteCtrlRequest extends OBAsyncRequest {
    
    public RemoteCtrlRequest(OBAsyncRequestCallback rsp) {
        super(rsp);
    }
    
    @Override
    public Object inThreadParseResponseData(int statusCode, String response) {
        // Logs the full raw response before any checks.
        QLog.d("MOA_RemoteControlModule", "SyncRemoteCtrlRequest -- " + response);
        RemoteCtrlData data = null;
        
        // A null body produces a null result, with no error code recorded.
        if (response == null) {
            return null;
        }
        
        try {
            JSONObject json = new JSONObject(response);
            
            // 请求结果code
            int code = json.optInt("code", -1);
            String msg = json.optString("msg");
            
            // A missing "code" counts as -1, so a body without it is treated as an error too.
            if (code != 0) {
                // Recorded on the request data so the failure path can report the server's code
                // and message; RemoteCtrlManager.onReqeustFailed reads fields of these names.
                mRequestData.userDefErrorCode = code;
                mRequestData.userDefErrorMsg = msg;
                return null;
            }
            
            // From here on a result object is always returned unless an exception is thrown, even
            // when "data" is missing, which gives an empty RemoteCtrlData.
            data = new RemoteCtrlData();
            if (json != null) {
                JSONObject result = json.optJSONObject("data");
                if (result != null) {
                    data.mVersion = result.optString("version");
                    // The list is already empty on a new instance, so this clear only resets it.
                    data.mCompanyVersions.clear();
                    JSONArray companyInfos = result.optJSONArray("companyInfos");
                    if (companyInfos != null) {
                        for (int i = 0; i < companyInfos.length(); i++) {
                            // getJSONObject throws when an entry is not an object, which ends the
                            // whole parse through the catch below and returns null.
                            JSONObject sObj = companyInfos.getJSONObject(i);
                            if (sObj != null) {
                                CompanyVersion obj = new RemoteCtrlData.CompanyVersion();
                                obj.mCompanyId = sObj.optString("id");
                                obj.mCompanyVersion = sObj.optString("version");
                                
                                // Sections are parsed only when "worktableNew" is present; a
                                // company without it still gets its version entry below.
                                JSONArray workTableArrays = sObj.optJSONArray("worktableNew");
                                if (workTableArrays != null) {
                                    ArrayList<WorkTableSection> workTableSections = new ArrayList<WorkTableSection>();
                                    for (int j = 0; j < workTableArrays.length(); j++) {
                                        JSONObject workTableObj = workTableArrays.getJSONObject(j);
                                        if (workTableObj != null) {
                                            WorkTableSection workTableSection = new WorkTableSection();
                                            workTableSection.mEmptyText = workTableObj.optString("defaultText");
                                            workTableSection.mTitle = workTableObj.optString("title");
                                            // A missing "showLines" gives 3, the same as the
                                            // field's default.
                                            workTableSection.mMaxLines = workTableObj.optInt("showLines", 3);
                                            ArrayList<WorkTableItem> workTableItems = new ArrayList<RemoteCtrlData.WorkTableItem>();
                                            JSONArray workTableItemArrays = workTableObj.optJSONArray("data");
                                            if (workTableItemArrays != null && workTableItemArrays.length() > 0) {
                                                for (int k = 0; k < workTableItemArrays.length(); k++) {
                                                    WorkTableItem workTableItem = new WorkTableItem();
                                                    // Entries that are not objects throw here, failing
                                                    // the whole response.
                                                    JSONObject workTableObjItem = workTableItemArrays.getJSONObject(k);
                                                    workTableItem.mTitle = workTableObjItem.optString("title");
                                                    workTableItem.mNavTitle = workTableObjItem.optString("navtitle");
                                                    workTableItem.mImgUrl = workTableObjItem.optString("imgurl");
                                                    workTableItem.mUrl = workTableObjItem.optString("url");
                                                    // The server's "typeId" goes into mId; mAppId is not
                                                    // filled.
                                                    workTableItem.mId = workTableObjItem.optString("typeId");
                                                    workTableItems.add(workTableItem);
                                                }
                                            }
                                            workTableSection.mWorkTableItems = workTableItems;
                                            workTableSections.add(workTableSection);
                                        }
                                    }
                                    
                                    // Sections for an empty company ID are parsed and then
                                    // dropped; for example {"id":"","worktableNew":[...]} adds a
                                    // version entry but no map entry.
                                    if (!TextUtils.isEmpty(obj.mCompanyId)) {
                                        data.mWorkTableMaps.put(obj.mCompanyId, workTableSections);
                                    }
                                }
                                
                                // Added after its sections, so mCompanyVersions keeps server
                                // order, including companies without sections.
                                data.mCompanyVersions.add(obj);
                            }
                        }
                    }
                    
                    data.mWebCacheList.clear();
                    JSONArray webCacheList = result.optJSONArray("webPreloadFiles");
                    if (webCacheList != null) {
                        for (int i = 0; i < webCacheList.length(); i++) {
                            JSONObject sObj = webCacheList.getJSONObject(i);
                            if (sObj != null) {
                                WebCacheItem obj = new WebCacheItem();
                                obj.mUrl = sObj.optString("url");
                                // The hash is computed locally from the URL string, so it matches
                                // the URL as given; an absent "url" is hashed as an empty string.
                                obj.mUrlMd5 = OBMD5.md5String(obj.mUrl);
                                obj.mFileMd5 = sObj.optString("md5");
                                
                                // Only the number 1 enables the check; a missing key reads as 0
                                // and gives false.
                                obj.checkMd5 = sObj.optInt("checkMd5") == 1;
                                data.mWebCacheList.add(obj);
                            }
                        }
                    }
                    
                    // 公司属性信息：地区与行业
                    JSONObject companyOtherInfo = result.optJSONObject("companyOtherInfo");
                    if (companyOtherInfo != null) {
                        // A missing "version" gives 0, so on the next request RemoteCtrlManager
                        // does not send "companyOtherInfo".
                        data.mCompanyAttrsInfo.mVersion = companyOtherInfo.optInt("version");
                        
                        // 地区
                        JSONArray areas = companyOtherInfo.optJSONArray("area");
                        if (areas != null) {
                            for (int i = 0; i < areas.length(); i++) {
                                // Unlike the company arrays, non-object entries here are skipped
                                // with optJSONObject instead of failing the parse.
                                JSONObject sObj = areas.optJSONObject(i);
                                if (sObj == null) {
                                    continue;
                                }
                                
                                ProvinceItem obj = new ProvinceItem();
                                obj.mName = sObj.optString("name");
                                obj.mCode = sObj.optString("code");
                                
                                JSONArray tmpArray = sObj.optJSONArray("list");
                                if (tmpArray != null) {
                                    for (int j = 0; j < tmpArray.length(); j++) {
                                        JSONObject tsObj = tmpArray.optJSONObject(j);
                                        if (tsObj == null) {
                                            continue;
                                        }
                                        
                                        AreaItem tObj = new AreaItem();
                                        tObj.mName = tsObj.optString("name");
                                        tObj.mCode = tsObj.optString("code");
                                        obj.mAreaList.add(tObj);
                                    }
                                }
                                
                                // A province is added even when its "list" array is absent, with
                                // an empty area list.
                                data.mCompanyAttrsInfo.mProvinceList.add(obj);
                            }
                        }
                        
                        // 行业
                        JSONArray industrys = companyOtherInfo.optJSONArray("industry");
                        if (industrys != null) {
                            for (int i = 0; i < industrys.length(); i++) {
                                JSONObject sObj = industrys.optJSONObject(i);
                                if (sObj == null) {
                                    continue;
                                }
                                
                                IndustryItem obj = new IndustryItem();
                                obj.mName = sObj.optString("name");
                                obj.mCode = sObj.optString("code");
                                
                                // Industries are added in server order with no check for repeated
                                // codes.
                                data.mCompanyAttrsInfo.mIndustryList.add(obj);
                            }
                        }
                    }
                    
                }
                
            }
            
        } catch (Exception e) {
            // Any failure above, such as a malformed body or a non-object array entry, lands here.
            QLog.e("MOA_IMModule", "SyncRemoteCtrlRequest Exception: " + e.toString());
            // The partly filled object is discarded so callers never see half-parsed data.
            data = null;
        }
        
        // Null means a null body, a nonzero code or a parse error; a non-null result can still be
        // empty when "data" is absent.
        return data;
    }
    
}
