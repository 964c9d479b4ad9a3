/*
 * Sends the account-related HTTP calls and routes each outcome back to the caller's typed
 * callback. These cover registration, SMS codes, login, session refresh, password reset and
 * change, phone change, company registration, the profile sex field, reporting and test accounts.
 * Every public call takes a fresh tag and fills an AsyncRequestStruct with a URL, form fields,
 * cookie headers where needed and a per-operation reqHashCode. It then starts a dedicated worker
 * thread on a parser object and records parser and callback in pendingRequests under that tag.
 * Results come back through OBAsyncRequestCallback, where the tag finds the entry, the worker
 * thread is stopped and reqHashCode picks the callback type; cancel removes the entry first, so a
 * late result for that tag reaches no one.
 */
package com.valtarix.moa.account.request;

import android.text.TextUtils;
import android.util.Base64;

import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.connection.OBAsyncRequest.AsyncRequestStruct;
import com.valtarix.android.foundation.connection.OBAsyncRequest.OBAsyncRequestCallback;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.api.AccountCookies;
import com.valtarix.moa.account.api.ApiUrls;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.contact.api.ContactUrls;
import com.valtarix.moa.contact.collection.GetOrganizationRequest;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.im.group.UserInfoRequest;
import com.valtarix.moa.url.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 用户接口调用类
 */
public class AccountRequestManager implements OBAsyncRequestCallback {

    /**
     * Single shared instance created lazily by getInstance; the tag counter and pendingRequests
     * live on it, so every caller draws tags from one sequence and shares one pending table.
     */
    private static AccountRequestManager instance = null;

    /**
     * Private so that all callers go through getInstance and see the same counter and table.
     */
    private AccountRequestManager() {
    }

    /**
     * Synchronized so that two threads calling first at the same moment cannot each build an
     * instance with its own counter and table.
     */
    public static synchronized AccountRequestManager getInstance() {
        if ( instance == null ) {
            instance = new AccountRequestManager();
        }
        return instance;
    }

    /**
     * Source of request tags: it starts at 0 and rises by one per request, so the first call is
     * tagged 0 and the next 1; past Integer.MAX_VALUE, int arithmetic wraps it to
     * Integer.MIN_VALUE.
     */
    private int requestCounter = 0;

    /**
     * Post-increment returns the current value and then advances it, e.g. counter 5 yields tag 5
     * and leaves 6 for the next call.
     */
    private int nextTag() {
        return requestCounter++;
    }

    /**
     * One in-flight call: the parser object, kept so that it can be cancelled and its thread
     * stopped, and the caller's callback stored untyped and cast back according to reqHashCode on
     * dispatch.
     */
    private class PendingRequest {
        public OBAsyncRequest request = null;
        public Object callback = null;
        public Object extra = null;
    }

    /**
     * Maps each tag handed to a caller to its in-flight call. Each request method adds an entry,
     * and cancel, onRequestComplete and onReqeustFailed remove it. Hashtable's methods are
     * synchronized, and both caller threads and the result handlers touch this table.
     */
    private Hashtable<Integer, PendingRequest> pendingRequests = new Hashtable<Integer, PendingRequest>();

    /**
     * 取消网络请求
     * 
     * @param tag
     *            请求的tag
     */
    public void cancel(int tag) {
        // The entry is taken out before anything else, so a completion arriving later finds
        // nothing and calls no callback; an unknown or already finished tag does nothing.
        PendingRequest pending = pendingRequests.get(tag);
        pendingRequests.remove(tag);
        if ( pending != null ) {
            // Stops the network call and then its worker thread; the callback is cleared as well
            // so that the removed entry keeps no reference to the caller.
            pending.request.cancelRequest();
            pending.request.stop_working_thread();
            pending.callback = null;
        }
    }

    /**
     * 注册用户参数
     *
     */
    public interface RegisterUserCallback {
        /**
         * Receives reqResultObj cast to AccountData in onRequestComplete, so the parser used for
         * registration must return that type or null.
         */
        public void onSuccess(AccountData data);

        /**
         * Gets the four failure fields copied unchanged from the AsyncRequestStruct;
         * userDefErrorCode and userDefErrorMsg are the fields the parsers fill from the server's
         * code and msg members.
         */
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }

    /**
     * Each reqHashCode names one operation on dispatch and must differ from all the others,
     * because both result handlers test them in an if-else chain where the first match wins.
     */
    private final int registUserCode = 0x22366101;
    
    /**
     * 注册用户
     * 
     * @param data
     *            注册用户信息
     * @param callback
     *            返回接口
     * @return
     */
    public int registUser(AccountData data, RegisterUserCallback callback) {
        // Posts mobile, the hashed password, smscode and needtoken=1 as form fields to the
        // register URL; the returned tag can be passed to cancel. Hashtable rejects null values,
        // so data.phone and data.verifycode must be set.
        int tag = nextTag();
        AsyncRequestStruct requestStruct = new AsyncRequestStruct();

        Hashtable<String, String> postNamePair = new Hashtable<String, String>();
        postNamePair.put("mobile", data.phone);
        // The form carries OBMD5 of pwd plus a fixed suffix, not pwd itself; loginUser,
        // resetPassword and updateLoginPwd hash the same way, so the suffix must stay identical in
        // all four.
        postNamePair.put("passwd",
                OBMD5.md5String(data.pwd + "YOUR_PASSWORD_SALT"));
        postNamePair.put("smscode", data.verifycode);
        postNamePair.put("needtoken", "1");
        // Only UrlBuilder's common query parameters are added to the URL; every account field
        // travels in the form body.
        requestStruct.url = UrlBuilder.appendCommonParams(new StringBuffer()
                .append(ApiUrls.registerUrl)
                .toString());
        requestStruct.reqHashCode = registUserCode;
        requestStruct.postNamePair = postNamePair;
        requestStruct.reqTag = tag;

        // Each call gets its own parser object and worker thread. The thread is started before
        // doRequest receives the struct, and it is stopped again by cancel or by one of the two
        // result handlers.
        RegistUserRequest request = new RegistUserRequest(this);
        request.startHttpThread("registUserRequest");
        request.doRequest(requestStruct);

        // The entry is stored under the same tag that was written into reqTag, which is how the
        // result handlers find the callback again.
        PendingRequest pending = new PendingRequest();
        pending.callback = callback;
        pending.request = request;
        pendingRequests.put(tag, pending);
        return tag;
    }

    /**
     * 获取验证码接口参数
     *
     */
    public interface VerificationCodeCallback {
        /**
         * Success carries no data; whatever the parser returns for this call is ignored.
         */
        public void onSuccess();
        
        /**
         * Gets the same four failure fields as every other callback interface here.
         */
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    private final int verificationCodeRequestCode = 0x22366102;
    
    /**
     * 获取验证码
     * 
     * @param phone
     *          手机号
     * @param source
     *          来源
     * @param callback
     *          返回接口
     * @return
     */
    public int getVerificationCode(String phone, String source, VerificationCodeCallback callback) {
        // Sends no form body; the phone number rides in the query string instead. The phone is
        // URL-encoded as UTF-8, and &source= is appended only when source is non-empty, e.g. phone
        // 13800000000 with source reg gives sendCodeUrl?mobile=13800000000&source=reg before the
        // common parameters.
        int tag = nextTag();
        AsyncRequestStruct requestStruct = new AsyncRequestStruct();
        
        StringBuffer sb = new StringBuffer();
        sb.append(ApiUrls.sendCodeUrl);
        try {
            sb.append("?mobile=" + URLEncoder.encode(phone, "UTF-8"));
            if(!TextUtils.isEmpty(source)){
                sb.append("&source=" + source);
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java runtime, so this branch is not expected; if
            // it ran, the URL would carry no mobile parameter.
            e.printStackTrace();
        }
        
        requestStruct.url = UrlBuilder.appendCommonParams(sb.toString());
        requestStruct.reqHashCode = verificationCodeRequestCode;
        requestStruct.reqTag = tag;
        
        GetVerificationCodeRequest request = new GetVerificationCodeRequest(this);
        request.startHttpThread("getVerificationCodeRequest");
        request.doRequest(requestStruct);
        
        PendingRequest pending = new PendingRequest();
        pending.callback = callback;
        pending.request = request;
        pendingRequests.put(tag, pending);
        return tag;
    }
    
    /**
     * 登录接口参数
     *
     */
    public interface LoginCallback {
        public void onSuccess(AccountData data);
        
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    private final int loginCode = 0x22366003;
    
    private LoginCallback loginCallback = null;
    
    /**
     * type selects the credential: 1 adds the hashed password, 2 adds the SMS code, and any other
     * value sends only mobile, checktype and needtoken. checktype carries the number as text, e.g.
     * "2".
     */
    public int loginUser(AccountData data, int type, LoginCallback callback){
        int tag = nextTag();
        
        loginCallback = callback;
        
        AsyncRequestStruct requestStruct = new AsyncRequestStruct();
        
        StringBuffer sb = new StringBuffer();
        Hashtable<String, String> postNamePair = new Hashtable<String, String>();
        
        sb.append(ApiUrls.loginUrl);
        postNamePair.put("mobile", data.phone);
        postNamePair.put("checktype", String.valueOf(type));
        if(type == 1){
            postNamePair.put("passwd", OBMD5.md5String(data.pwd + "YOUR_PASSWORD_SALT"));
        }else if(type == 2){
            postNamePair.put("smscode", data.verifycode);
        }
        postNamePair.put("needtoken", "1");
        
        // As with registration, the URL carries only the common parameters and the credentials go
        // in the form body.
        String url = UrlBuilder.appendCommonParams(sb.toString());
        
        requestStruct.postNamePair = postNamePair;
        requestStruct.url = url;
        requestStruct.reqHashCode = loginCode;
        requestStruct.reqTag = tag;
        
        LoginUserRequest request = new LoginUserRequest(this);
        request.startHttpThread("LoginUserRequest");
        request.doRequest(requestStruct);
        
        PendingRequest pending = new PendingRequest();
        pending.callback = callback;
        pending.request = request;
        pendingRequests.put(tag, pending);
        return tag;
    }
    
    /**
     * 获取自动登录接口返回参数
     *
     */
    public interface UpdateLoginCallback{
        public void onSuccess(String json);
        
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    private final int updateLoginCode = 0x22366004;
    
    /**
     * 获取token接口调用
     * 
     * @param callback
     * @return
     */
    public int updateLogin(UpdateLoginCallback callback) {
        // Sends no form body: the current user id is appended directly to updateLoginUrl, e.g. id
        // 1001 gives updateLoginUrl + "1001". The session goes in cookie headers, so this depends
        // on the account state held by AccountInfoManager and AccountCookies.
        int tag = nextTag();
        AsyncRequestStruct requestStruct = new AsyncRequestStruct();
        requestStruct.url = UrlBuilder.appendCommonParams(new StringBuffer()
                .append(ApiUrls.updateLoginUrl + AccountInfoManager.INSTANCE.getUserID())
                .toString());
        requestStruct.reqHashCode = updateLoginCode;

        // Every call from here on attaches these cookie headers; registration, the SMS code
        // request and login attach none.
        Hashtable<String, String> headers = AccountCookies.buildCookies();
        requestStruct.header = headers;

        requestStruct.reqTag = tag;

        UpdateLoginRequest request = new UpdateLoginRequest(this);
        request.startHttpThread("UpdateLoginRequest");
        request.doRequest(requestStruct);

        PendingRequest pending = new PendingRequest();
        pending.callback = callback;
        pending.request = request;
        pendingRequests.put(tag, pending);
        return tag;
    }

    /**
     * 获取token接口参数
     *
     */
    public interface TokenCallback {
        public void onSuccess(String json);
        
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    private final int tokenCode = 0x22366005;
    
    /**
     * 重置密码接口参数
     *
     */
    public interface ResetPasswordCallback {
        public void onSuccess(AccountData data);
        
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    private final int resetPasswordCode = 0x22366006;
    
    /**
     * 重置密码
     * 
     * @param data
     * @param callback
     * @return
     */
    public int resetPassword(AccountData data, ResetPasswordCallback callback){
        // Phone, password hash and SMS code are each added only when non-empty, which also keeps
        // nulls out of the Hashtable; needtoken=1 is always sent. With only phone and code set,
        // the body is mobile, smscode and needtoken.
        int tag = nextTag();
        AsyncRequestStruct requestStruct = new AsyncRequestStruct();
        
        StringBuffer sb = new StringBuffer();
        sb.append(ApiUrls.updatePasswordUrl);
        
        Hashtable<String, String> postNamePair = new Hashtable<String, String>();
        
        if(!TextUtils.isEmpty(data.phone)){
            postNamePair.put("mobile", data.phone);
        }
        
        // Checking first means an empty pwd sends no passwd field, rather than a hash of the
        // suffix alone.
        if(!TextUtils.isEmpty(data.pwd)){
            postNamePair.put("passwd", OBMD5.md5String(data.pwd + "YOUR_PASSWORD_SALT"));
        }
        
        if(!TextUtils.isEmpty(data.verifycode)){
            postNamePair.put("smscode", data.verifycode);
        }
        
        postNamePair.put("needtoken", "1");
        
        String url = UrlBuilder.appendCommonParams(sb.toString());
        
        requestStruct.postNamePair = postNamePair;
        requestStruct.url = url;
        requestStruct.reqHashCode = resetPasswordCode;
        
        // Unlike registration and login, this call also sends the current session cookies.
        Hashtable<String, String> headers = AccountCookies.buildCookies();
        requestStruct.header = headers;

        requestStruct.reqTag = tag;

        ResetPasswordRequest request = new ResetPasswordRequest(this);
        request.startHttpThread("ResetPasswordRequest");
        request.doRequest(requestStruct);

        PendingRequest pending = new PendingRequest();
        pending.callback = callback;
        pending.request = request;
        pendingRequests.put(tag, pending);
        return tag;
    }
    
    /**
     * 注册企业
     *
     */
    public interface RegisterCompanyCallback {
        public void onSuccess(ContactInfoData data);
        
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    private final int registCompanyCode = 0x22366007;
    
    /**
     * 注册企业
     * 
     * @param fullName
     *          组织全名
     * @param orgName
     *          组织简写
     * @param industry
     *          企业所属行业类别
     * @param area
     *          企业所属地域
     * @param callback
     *          返回接口
     * @return
     */
    public int registCompany(String fullName, String orgName, String industry,
            String area, RegisterCompanyCallback callback) {
        // Posts to addCompanyUrl plus the current user id. Each of fullname, name, industry and
        // area is sent only when non-empty, so with all four empty the body is empty.
        int tag = nextTag();
        AsyncRequestStruct requestStruct = new AsyncRequestStruct();

        StringBuffer sb = new StringBuffer();
        sb.append(ApiUrls.addCompanyUrl + AccountInfoManager.INSTANCE.getUserID());
        
        Hashtable<String, String> postNamePair = new Hashtable<String, String>();
        if(!TextUtils.isEmpty(fullName)){
            postNamePair.put("fullname", fullName);
        }
        if(!TextUtils.isEmpty(orgName)){
            postNamePair.put("name", orgName);
        }
        if(!TextUtils.isEmpty(industry)){
            postNamePair.put("industry", industry);
        }
        if(!TextUtils.isEmpty(area)){
            postNamePair.put("area", area);
        }
        
        String url = UrlBuilder.appendCommonParams(sb.toString());
        
        requestStruct.postNamePair = postNamePair;
        requestStruct.url = url;
        requestStruct.reqHashCode = registCompanyCode;
        
        Hashtable<String, String> headers = AccountCookies.buildCookies();
        requestStruct.header = headers;

        requestStruct.reqTag = tag;

        // GetOrganizationRequest parses this reply, and onRequestComplete casts its result to
        // ContactInfoData, so that parser's return type must match.
        GetOrganizationRequest request = new GetOrganizationRequest(this);
        request.startHttpThread("executeRegistCompany");
        request.doRequest(requestStruct);

        PendingRequest pending = new PendingRequest();
        pending.callback = callback;
        pending.request = request;
        pendingRequests.put(tag, pending);
        return tag;
    }
    
    /**
     * 密码修改接口参数
     *
     */
    public interface UpdateLoginPwdCallback{
        public void onSuccess(AccountData data);
        
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    private final int updateLoginPwdCode = 0x22366106;
    
    /**
     * 密码修改
     * 
     * @param oldPwd
     * @param newPwd
     * @param callback
     * @return
     */
    public int updateLoginPwd(String oldPwd, String newPwd, UpdateLoginPwdCallback callback) {
        // The old and new passwords are hashed with the same suffix. The phone comes from
        // AccountInfoManager, not the caller; if it returns null, Hashtable.put throws
        // NullPointerException.
        int tag = nextTag();
        AsyncRequestStruct requestStruct = new AsyncRequestStruct();

        StringBuffer sb = new StringBuffer();
        Hashtable<String, String> postNamePair = new Hashtable<String, String>();

        postNamePair.put("passwd", OBMD5.md5String(oldPwd + "YOUR_PASSWORD_SALT"));
        postNamePair.put("newPasswd", OBMD5.md5String(newPwd + "YOUR_PASSWORD_SALT"));
        postNamePair.put("needtoken", "1");
        postNamePair.put("mobile", AccountInfoManager.INSTANCE.getmUserPhone());
        
        // The URL is modPasswordUrl plus the user id, then the common parameters.
        requestStruct.url = UrlBuilder.appendCommonParams(sb
                .append(ApiUrls.modPasswordUrl + AccountInfoManager.INSTANCE.getUserID())
                .toString());

        requestStruct.postNamePair = postNamePair;

        Hashtable<String, String> headers = AccountCookies.buildCookies();
        requestStruct.header = headers;

        requestStruct.reqHashCode = updateLoginPwdCode;
        requestStruct.reqTag = tag;

        UpdateLoginPwdRequest request = new UpdateLoginPwdRequest(this);
        request.startHttpThread("updateLoginPwdRequest");
        request.doRequest(requestStruct);

        PendingRequest pending = new PendingRequest();
        pending.callback = callback;
        pending.request = request;
        pendingRequests.put(tag, pending);
        return tag;
    }
    
    /**
     * 更改手机接口参数
     *
     */
    public interface ChangeLoginPhoneCallback{
        public void onSuccess(AccountData data);
        
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    private final int changeLoginPhoneCode = 0x22366107;
    
    /**
     * 更改登录手机
     * 
     * @param fromPhone
     * @param toPhone
     * @param verifyCode
     * @param callback
     * @return
     */
    public int changeLoginPhone(String fromPhone, String toPhone, 
            String verifyCode, ChangeLoginPhoneCallback callback) {
        // All three arguments go straight into the Hashtable, so none may be null. The keys here
        // are fromMobile, toMobile and smsCode in camel case, unlike the smscode key used by the
        // other calls.
        int tag = nextTag();
        AsyncRequestStruct requestStruct = new AsyncRequestStruct();

        StringBuffer sb = new StringBuffer();
        Hashtable<String, String> postNamePair = new Hashtable<String, String>();

        postNamePair.put("fromMobile", fromPhone);
        postNamePair.put("toMobile", toPhone);
        postNamePair.put("smsCode", verifyCode);
        
        requestStruct.url = UrlBuilder.appendCommonParams(sb
                .append(ApiUrls.updateMobileUrl + AccountInfoManager.INSTANCE.getUserID())
                .toString());

        requestStruct.postNamePair = postNamePair;
        requestStruct.reqHashCode = changeLoginPhoneCode;

        Hashtable<String, String> headers = AccountCookies.buildCookies();
        requestStruct.header = headers;

        requestStruct.reqTag = tag;

        // ChangeLoginPhoneRequest turns the reply into an AccountData holding the new session and
        // token, and onRequestComplete hands it to onSuccess.
        ChangeLoginPhoneRequest request = new ChangeLoginPhoneRequest(this);
        request.startHttpThread("ChangeLoginPhoneRequest");
        request.doRequest(requestStruct);

        PendingRequest pending = new PendingRequest();
        pending.callback = callback;
        pending.request = request;
        pendingRequests.put(tag, pending);
        return tag;
    }
    
    /**
     * 上报用户性别接口参数
     *
     */
    public interface CheckVerificationCallback {
        public void onSuccess();
        
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    private final int checkVerificationCodeCode = 0x22366115;
    
    /**
     * 上报用户性别
     * 
     * @param sex
     * @param callback
     * @return
     */
    public int checkVerificationCode(int sex, CheckVerificationCallback callback) {
        // Posts a single field, sex, as the decimal text of the argument, to updateProfileUrl plus
        // the user id; e.g. 1 becomes "1".
        int tag = nextTag();
        AsyncRequestStruct requestStruct = new AsyncRequestStruct();

        StringBuffer sb = new StringBuffer();
        String url = UrlBuilder.appendCommonParams(sb
                .append(ApiUrls.updateProfileUrl + AccountInfoManager.INSTANCE.getUserID())
                .toString());
        Hashtable<String, String> postNamePair = new Hashtable<String, String>();
        postNamePair.put("sex", String.valueOf(sex));
        
        requestStruct.url = url;
        requestStruct.postNamePair = postNamePair;
        requestStruct.reqHashCode = checkVerificationCodeCode;
        
        Hashtable<String, String> headers = AccountCookies.buildCookies();
        requestStruct.header = headers;

        requestStruct.reqTag = tag;

        // UpdateUserGenderRequest parses the reply; its result is not passed on, because this
        // callback's onSuccess takes no argument.
        UpdateUserGenderRequest request = new UpdateUserGenderRequest(this);
        request.startHttpThread("checkVerificationCode");
        request.doRequest(requestStruct);

        PendingRequest pending = new PendingRequest();
        pending.callback = callback;
        pending.request = request;
        pendingRequests.put(tag, pending);
        return tag;
    }

    /**
     * 举报接口参数
     *
     */
    public interface UserInformCallback {
        public void onSuccess();
        
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    private final int userInformCode = 0x22367011;
    
    /**
     * 举报
     * 
     * @param type
     * @param id
     * @param reason
     * @param callback
     * @return
     */
    public int reportUser(String type, String id, String reason, UserInformCallback callback) {
        // Packs type, id and reason into one JSON object, then posts its Base64 text as the single
        // form field data.
        int tag = nextTag();
        AsyncRequestStruct requestStruct = new AsyncRequestStruct();
        Hashtable<String, String> postNamePair = new Hashtable<String, String>();

        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("id", id);
            json.put("reason", reason);
            // getBytes uses the platform default charset, which is UTF-8 on Android;
            // Base64.DEFAULT breaks long output into lines and ends it with a newline.
            postNamePair.put("data", Base64.encodeToString(json.toString().getBytes(), Base64.DEFAULT));
        } catch (Exception e) {
            // If building the JSON fails, data is left out and the request is still sent with an
            // empty body.
            e.printStackTrace();
        }
        
        // This URL comes from ContactUrls rather than ApiUrls, with the user id appended.
        requestStruct.url = UrlBuilder.appendCommonParams(ContactUrls.reportUrl
                + AccountInfoManager.INSTANCE.getUserID());
        requestStruct.reqHashCode = userInformCode;
        requestStruct.postNamePair = postNamePair;

        Hashtable<String, String> headers = AccountCookies.buildCookies();
        requestStruct.header = headers;

        requestStruct.reqTag = tag;

        UserInfoRequest request = new UserInfoRequest(this);
        request.startHttpThread("executeUserInform");
        request.doRequest(requestStruct);

        PendingRequest pending = new PendingRequest();
        pending.callback = callback;
        pending.request = request;
        pendingRequests.put(tag, pending);
        return tag;
    }
    
    /**
     * 获取测试账号接口参数
     *
     */
    public interface TestAccountCallback {
        public void onSuccess(String data);
        
        public void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }
    
    private final int testAccountCode = 0x22367012;
    
    /**
     * 获取测试账号
     * 
     * @param callback
     */
    public int getTestAccount(TestAccountCallback callback) {
        // Sends no body, only cookies, to autoTestUsersUrl; GetTestAccountRequest returns the
        // reply's data member as a string, which reaches onSuccess unchanged.
        int tag = nextTag();
        AsyncRequestStruct requestStruct = new AsyncRequestStruct();
        requestStruct.url = UrlBuilder.appendCommonParams(ApiUrls.autoTestUsersUrl);
        requestStruct.reqHashCode = testAccountCode;

        Hashtable<String, String> headers = AccountCookies.buildCookies();
        requestStruct.header = headers;

        requestStruct.reqTag = tag;

        GetTestAccountRequest request = new GetTestAccountRequest(this);
        request.startHttpThread("executeGetTestAccount");
        request.doRequest(requestStruct);

        PendingRequest pending = new PendingRequest();
        pending.callback = callback;
        pending.request = request;
        pendingRequests.put(tag, pending);
        return tag;
    }
    
    /**
     * 请求处理成功回调
     */
    @Override
    public void onRequestComplete(AsyncRequestStruct data) {
        // reqTag comes back as the boxed tag the request method stored. Removing the entry before
        // dispatch means a repeated completion for the same tag does nothing, and a tag already
        // cancelled gets no callback.
        int tag = (Integer) data.reqTag;
        final PendingRequest pending = pendingRequests.get(tag);
        pendingRequests.remove(tag);
        if ( pending != null ) {
            if ( pending.request != null ) {
                // Once a result has arrived, the worker thread started for this call is stopped
                // and the reference dropped.
                pending.request.stop_working_thread();
                pending.request = null;
            }

            if ( pending.callback != null ) {
                // The first matching reqHashCode picks the callback type; an unmatched code calls
                // nothing. reqResultObj is cast without a check, so each parser's return type must
                // fit its callback's onSuccess parameter; a null result is passed on as null.
                if ( data.reqHashCode == registUserCode ){
                    ((RegisterUserCallback)pending.callback).onSuccess((AccountData)data.reqResultObj);
                }else if ( data.reqHashCode == verificationCodeRequestCode ){
                    ((VerificationCodeCallback)pending.callback).onSuccess();
                }else if ( data.reqHashCode == loginCode ){
                    ((LoginCallback)pending.callback).onSuccess((AccountData)data.reqResultObj);
                }else if ( data.reqHashCode == updateLoginCode ){
                    ((UpdateLoginCallback)pending.callback).onSuccess((String)data.reqResultObj);
                } else if ( data.reqHashCode == tokenCode ){
                    ((TokenCallback)pending.callback).onSuccess((String)data.reqResultObj);
                } else if ( data.reqHashCode == resetPasswordCode ){
                    ((ResetPasswordCallback)pending.callback).onSuccess((AccountData)data.reqResultObj);
                } else if ( data.reqHashCode == registCompanyCode ){
                    ((RegisterCompanyCallback)pending.callback).onSuccess((ContactInfoData)data.reqResultObj);
                } else if ( data.reqHashCode == updateLoginPwdCode ){
                    ((UpdateLoginPwdCallback)pending.callback).onSuccess((AccountData)data.reqResultObj);
                } else if ( data.reqHashCode == changeLoginPhoneCode ){
                    ((ChangeLoginPhoneCallback)pending.callback).onSuccess((AccountData)data.reqResultObj);
                } else if ( data.reqHashCode == checkVerificationCodeCode ){
                    ((CheckVerificationCallback)pending.callback).onSuccess();
                } else if ( data.reqHashCode == userInformCode ){
                    ((UserInformCallback)pending.callback).onSuccess();
                } else if ( data.reqHashCode == testAccountCode ){
                    ((TestAccountCallback)pending.callback).onSuccess((String)data.reqResultObj);
                }
                // Clearing the callback drops the reference to the caller once it has been
                // notified.
                pending.callback = null;
            }
        }
    }

    /**
     * 请求处理失败回调
     */
    @Override
    public void onReqeustFailed(AsyncRequestStruct data) {
        // Here the entry is removed and the failure dispatched only when it still holds a
        // callback; the four failure fields are forwarded unchanged.
        int tag = (Integer) data.reqTag;
        final PendingRequest pending = pendingRequests.get(tag);
        if ( pending != null && pending.callback != null ) {
            pendingRequests.remove(tag);

            if ( pending.request != null ) {
                // As on success, the call's worker thread is stopped before the caller hears about
                // it.
                pending.request.stop_working_thread();
                pending.request = null;
            }
            if ( pending.callback != null ) {
                // Same codes and order as the chain in onRequestComplete; a new operation has to
                // be added to both chains or one of its outcomes is never delivered.
                if ( data.reqHashCode == registUserCode ){
                    ((RegisterUserCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                }else if ( data.reqHashCode == verificationCodeRequestCode ){
                    ((VerificationCodeCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                }else if ( data.reqHashCode == loginCode ){
                    ((LoginCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                }else if ( data.reqHashCode == updateLoginCode ){
                    ((UpdateLoginCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                } else if ( data.reqHashCode == tokenCode ){
                    ((TokenCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                } else if ( data.reqHashCode == resetPasswordCode ){
                    ((ResetPasswordCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                } else if ( data.reqHashCode == registCompanyCode ){
                    ((RegisterCompanyCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                } else if ( data.reqHashCode == updateLoginPwdCode ){
                    ((UpdateLoginPwdCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                } else if ( data.reqHashCode == changeLoginPhoneCode ){
                    ((ChangeLoginPhoneCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                } else if ( data.reqHashCode == checkVerificationCodeCode ){
                    ((CheckVerificationCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                } else if ( data.reqHashCode == userInformCode ){
                    ((UserInformCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                } else if ( data.reqHashCode == testAccountCode ){
                    ((TestAccountCallback)pending.callback).onFailed(data.connectionCode,
                            data.requestCode, data.userDefErrorCode, data.userDefErrorMsg);
                }
                pending.callback = null;
            }
        }
    }

}
