/*
 * Holds the parsed remote-control configuration as a serializable object graph: a version string,
 * per-company workbench versions, workbench sections keyed by company ID, web files to preload,
 * and region and industry lists. RemoteCtrlRequest fills a fresh instance from the server JSON.
 * RemoteCtrlManager reads mCompanyAttrsInfo.mVersion from the instance held by
 * RemoteControlManager to decide whether to send the attribute version. Every type here implements
 * Serializable so the whole graph can go through Java serialization.
 */
package com.valtarix.moa.remotecontrol.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RemoteCtrlData implements Serializable {
    
    /**
     * Java serialization checks this value, so a copy written earlier only reads back while it
     * stays unchanged.
     */
    private static final long serialVersionUID   = 4058419474658201778L;
    
    public static final String LOCAL_CACHE_FILENAME  = "remoteCtrlData.d";
    
    public String              mVersion;
    
    // 每个公司工作台的版本号
    public List<CompanyVersion> mCompanyVersions = new ArrayList<CompanyVersion>();
    /**
     * Keyed by CompanyVersion.mCompanyId; a company with an empty ID or no "worktableNew" array
     * gets no entry, and a repeated ID keeps the later sections.
     */
    public HashMap<String, ArrayList<WorkTableSection>> mWorkTableMaps = new HashMap<String, ArrayList<WorkTableSection>>();
    /**
     * Files listed under "webPreloadFiles", in server order.
     */
    public List<WebCacheItem> mWebCacheList    = new ArrayList<WebCacheItem>();
    
    // 公司属性信息：地区与行业
    public CompanyAttrsInfo mCompanyAttrsInfo  = new CompanyAttrsInfo();
    
    public RemoteCtrlData() {
    }
    
    public static class CompanyVersion implements Serializable {
        
        private static final long serialVersionUID = 4058419474658201776L;
        
        public String mCompanyId;
        public String mCompanyVersion;
        
    }
    
    public static class WebCacheItem implements Serializable {
        
        private static final long serialVersionUID = 4058419474658201777L;
        public String mUrl;
        public String mUrlMd5;
        public String mFileMd5;
        public boolean checkMd5;
    }
    
    public static class CompanyAttrsInfo implements Serializable {
        
        private static final long serialVersionUID = 4058419474658201776L;
        
        /**
         * Zero means no attribute data is held; RemoteCtrlManager sends "companyOtherInfo" only
         * when this is above zero.
         */
        public int mVersion = 0;
        
        public List<IndustryItem> mIndustryList = new ArrayList<IndustryItem>();
        
        public List<ProvinceItem> mProvinceList = new ArrayList<ProvinceItem>();
        
    }
    
    public static class IndustryItem implements Serializable {
        
        private static final long serialVersionUID = 4058419474658201776L;
        
        public String mName;
        public String mCode;
        
    }
    
    public static class ProvinceItem implements Serializable {
        
        private static final long serialVersionUID = 4058419474658201776L;
        
        public String mName;
        public String mCode;
        /**
         * Sub-areas of this province, from the province's "list" array; empty when that array is
         * missing.
         */
        public List<AreaItem> mAreaList = new ArrayList<AreaItem>();
        
    }
    
    public static class AreaItem implements Serializable {
        
        private static final long serialVersionUID = 4058419474658201776L;
        
        public String mName;
        public String mCode;
        
    }
    
    public static class WorkTableItem implements Serializable {
        
        private static final long serialVersionUID = 4058419474658201777L;
        public String mTitle;
        public String mNavTitle;
        public String mImgUrl;
        public String mUrl;
        public String mId;
        /**
         * RemoteCtrlRequest never sets this field, so parsed items leave it null.
         */
        public String mAppId;
    }
    
    public static class WorkTableSection implements Serializable {
        
        private static final long serialVersionUID = 4058419474658201778L;
        public String mTitle;
        public String mEmptyText;
        /**
         * Null on a new section; the parser always assigns a list, empty when the "data" array is
         * missing or empty.
         */
        public ArrayList<WorkTableItem> mWorkTableItems;
        /**
         * Matches the parser's fallback when "showLines" is absent, so both paths give 3.
         */
        public int mMaxLines =3;
    }
    
}
