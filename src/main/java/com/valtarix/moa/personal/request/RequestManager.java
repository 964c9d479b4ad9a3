/*
 * Runs the personal module's network calls through one singleton that is also every request's
 * completion callback. Each public method takes the next request id and fills an
 * AsyncRequestStruct with the URL, cookies, a per-type reqHashCode and the id as reqTag. It then
 * starts the request's worker thread and stores the request and callback in pendingRequests under
 * that id. When a request ends, onRequestComplete or onReqeustFailed looks up the id, removes it,
 * stops the thread and casts the stored callback by reqHashCode before calling it. Callers keep
 * the returned id so they can pass it to cancelRequest.
 */
package com.valtarix.moa.personal.request;

import android.util.Base64;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.connection.solution.urlconnection.LocalFileParam;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.api.AccountCookies;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.personal.api.PersonalUrls;
import com.valtarix.moa.personal.data.KeyValue;
import com.valtarix.moa.personal.data.VersionCheckData;
import com.valtarix.moa.url.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * all methods are in personal module
 */
public class RequestManager implements OBAsyncRequest.OBAsyncRequestCallback {
  /**
   * Created lazily by getInstance; the private constructor means every caller shares one
   * pendingRequests table.
   */
  private static RequestManager instance = null;

  /**
   * Source of request ids: it starts at 0, grows by one per request and wraps to negative values
   * after Integer.MAX_VALUE.
   */
  private int requestCounter = 0;
  /**
   * Each constant is sent as reqHashCode and compared on return to pick the callback interface the
   * stored Object is cast to, so the values must stay distinct.
   */
  private final int avatarRequestCode = 574001153;
  private final int userInfoRequestCode = 573927425;
  private final int verifyCodeRequestCode = 573989125;
  private final int versionRequestCode = 573927429;
  private final int questionRequestCode = 573927430;
  /**
   * Maps request id to its holder while the request is in flight; entries leave on completion,
   * failure or cancel, so a later report for the same id finds nothing.
   */
  private Hashtable<Integer, RequestHolder> pendingRequests = new Hashtable<>();


  /**
   * Pairs a running request with its caller's callback; callback is typed Object, and the cast
   * back to its interface depends on reqHashCode.
   */
  private class RequestHolder {
    public OBAsyncRequest request = null;
    public Object callback = null;
    public Object extra = null;
  }

  /**
   * Each callback interface pairs a typed onSuccess with an onFailed that receives connectionCode,
   * requestCode, userDefErrorCode and userDefErrorMsg from the finished struct.
   */
  public static interface AvatarCallback {
    void onSuccess(String result, boolean isCacheData, long timeStamp);

    void onFailed(int httpReturnCode, int requestCode, int userDefErrorCode, String errMsg);
  }

  public static interface UserInfoCallback {
    void onSuccess(MUserInfo result, boolean isCacheData, long timeStamp);

    void onFailed(int httpReturnCode, int requestCode, int userDefErrorCode, String errMsg);
  }

  /**
   * Success carries no data: the Integer that VerifyCodeRequest returns is not passed on.
   */
  public static interface VerifyCodeCallback {
    void onSuccess();

    void onFailed(int httpReturnCode, int requestCode, int userDefErrorCode, String errMsg);
  }


  public static interface VersionCheckCallback {
    void onSuccess(VersionCheckData data);

    void onFailed(int httpReturnCode, int requestCode, int userDefErrorCode, String errMsg);
  }


  public static interface QuestionCallback {
    void onSuccess(ArrayList<KeyValue> dataList);

    void onFailed(int httpReturnCode, int requestCode, int userDefErrorCode, String errMsg);
  }


  private RequestManager() {
  }

  /**
   * Synchronized, so two threads asking at once still get the same instance.
   */
  public synchronized static RequestManager getInstance() {
    if (instance == null) {
      instance = new RequestManager();
    }
    return instance;
  }

  /**
   * Post-increment: the first request gets 0, the next gets 1, and so on.
   */
  private int nextRequestId() {
    return requestCounter++;
  }

  /**
   * Removes the id before stopping the request, so a completion or failure that arrives afterwards
   * finds no holder and calls nothing; an unknown or already finished id is ignored.
   */
  public void cancelRequest(int requestId) {
    RequestHolder holder = pendingRequests.get(requestId);
    pendingRequests.remove(requestId);
    if (holder != null) {
      holder.request.cancelRequest();
      holder.request.stop_working_thread();
      holder.callback = null;
    }
  }


  /**
   * Posts the image bytes to the profile picture URL with the current user id appended, either as
   * a multipart file or as a base64 form field, and returns the id for cancelRequest.
   */
  public int uploadAvatar(byte avatarBinary[], AvatarCallback callback) {
    int requestId = nextRequestId();
    OBAsyncRequest.AsyncRequestStruct requestData = new OBAsyncRequest.AsyncRequestStruct();
    String urlAppend = PersonalUrls.profilePictureUpdateUrl + AccountInfoManager.INSTANCE
        .getUserID();
    String url = UrlBuilder.appendCommonParams(urlAppend);
    Hashtable<String, String> keyVauePair = new Hashtable<>();
    // The name field is the current time in milliseconds with .png appended.
    keyVauePair.put("name", System.currentTimeMillis() + ".png");
    // AppConfig.useFileUpload chooses the transport; both branches send the image under the key
    // "image".
    if (AppConfig.useFileUpload) {
      FileOutputStream out = null;
      try {
        Hashtable<String, LocalFileParam> files = new Hashtable<String, LocalFileParam>();
        File tempFile = File.createTempFile("head_iamge_temp", ".jpg");
        // The temp file is only removed when the process exits, not once the upload finishes.
        tempFile.deleteOnExit();
        out = new FileOutputStream(tempFile);
        out.write(avatarBinary);
        out.close();

        LocalFileParam fileParam = new LocalFileParam();
        fileParam.localFilePathName = tempFile.getAbsolutePath();
        fileParam.formFileName = tempFile.getName();
        fileParam.encodeMethod = 0;
        fileParam.formContentType = "application/octet-stream";
        files.put("image", fileParam);
        requestData.postFiles = files;
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // Base64.DEFAULT inserts line breaks every 76 characters, so any image over 57 bytes is
      // posted as a string that contains newlines.
      String base64String = Base64.encodeToString(avatarBinary, Base64.DEFAULT);
      keyVauePair.put("image", base64String);
    }
    requestData.url = url;
    requestData.reqHashCode = avatarRequestCode;
    requestData.header = AccountCookies.buildCookies();
    requestData.postNamePair = keyVauePair;
    // reqTag carries the id back; both completion handlers cast it to Integer to find the holder.
    requestData.reqTag = requestId;
    AvatarUploadRequest req = new AvatarUploadRequest(this);
    req.startHttpThread("executePostAvatar");
    // The worker thread starts before doRequest and is stopped by whichever of onRequestComplete,
    // onReqeustFailed or cancelRequest runs first.
    req.doRequest(requestData);
    RequestHolder holder = new RequestHolder();
    holder.callback = callback;
    holder.request = req;
    pendingRequests.put(requestId, holder);
    return requestId;
  }


  /**
   * Posts otheruid and a detail flag of "1" or "0" to the user info URL, which is built from the
   * current user's id.
   */
  public int getUserInfo(String otherUid, boolean needDetail, UserInfoCallback callback) {
    int requestId = nextRequestId();
    OBAsyncRequest.AsyncRequestStruct requestData = new OBAsyncRequest.AsyncRequestStruct();
    Hashtable<String, String> keyVauePair = new Hashtable<>();
    keyVauePair.put("otheruid", otherUid);
    if (needDetail) {
      keyVauePair.put("detail", "1");
    } else {
      keyVauePair.put("detail", "0");
    }
    String urlAppend = PersonalUrls.userInfoUrl + AccountInfoManager.INSTANCE.getUserID();
    String url = UrlBuilder.appendCommonParams(urlAppend);
    requestData.url = url;
    requestData.reqHashCode = userInfoRequestCode;
    requestData.postNamePair = keyVauePair;
    requestData.header = AccountCookies.buildCookies();
    requestData.reqTag = requestId;
    UserInfoRequest req = new UserInfoRequest(this);
    req.startHttpThread("executeGetUserInfo");
    req.doRequest(requestData);
    RequestHolder holder = new RequestHolder();
    holder.callback = callback;
    holder.request = req;
    pendingRequests.put(requestId, holder);
    return requestId;
  }


  /**
   * Sends mobile and smscode in the query string, URL-encoded as UTF-8, rather than as post
   * fields.
   */
  public int checkVerificationCode(String mobileNo, String smsCode, VerifyCodeCallback callback) {
    int requestId = nextRequestId();
    OBAsyncRequest.AsyncRequestStruct requestData = new OBAsyncRequest.AsyncRequestStruct();
    StringBuffer urlBuffer = new StringBuffer();
    urlBuffer.append(PersonalUrls.checkCodeUrl);
    try {
      urlBuffer.append("?mobile=" + URLEncoder.encode(mobileNo, "UTF-8"));
      urlBuffer.append("&smscode=" + URLEncoder.encode(smsCode, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    String url = UrlBuilder.appendCommonParams(urlBuffer.toString());
    requestData.url = url;
    requestData.reqHashCode = verifyCodeRequestCode;
    requestData.header = AccountCookies.buildCookies();
    requestData.reqTag = requestId;
    VerifyCodeRequest req = new VerifyCodeRequest(this);
    req.startHttpThread("checkVerificationCode");
    req.doRequest(requestData);
    RequestHolder holder = new RequestHolder();
    holder.callback = callback;
    holder.request = req;
    pendingRequests.put(requestId, holder);
    return requestId;
  }


  public int getNewAppVersion(VersionCheckCallback callback) {
    int requestId = nextRequestId();
    OBAsyncRequest.AsyncRequestStruct requestData = new OBAsyncRequest.AsyncRequestStruct();
    // The version URL gets the shared common parameters but no user id.
    String url = UrlBuilder.appendCommonParams(PersonalUrls.newVersionUrl);
    requestData.url = url;
    requestData.reqHashCode = versionRequestCode;
    requestData.header = AccountCookies.buildCookies();
    requestData.reqTag = requestId;
    VersionCheckRequest req = new VersionCheckRequest(this);
    req.startHttpThread("executeGetNewAppVersion");
    req.doRequest(requestData);
    RequestHolder holder = new RequestHolder();
    holder.callback = callback;
    holder.request = req;
    pendingRequests.put(requestId, holder);
    return requestId;
  }


  public int getQuestionList(QuestionCallback callback) {
    int requestId = nextRequestId();
    OBAsyncRequest.AsyncRequestStruct requestData = new OBAsyncRequest.AsyncRequestStruct();
    // Uses commonQuestionUrl exactly as stored, without appendCommonParams, unlike the other
    // calls.
    String url = PersonalUrls.commonQuestionUrl;
    requestData.url = url;
    requestData.reqHashCode = questionRequestCode;
    requestData.header = AccountCookies.buildCookies();
    requestData.reqTag = requestId;
    QuestionListRequest req = new QuestionListRequest(this);
    req.startHttpThread("executeGetQuestion");
    req.doRequest(requestData);
    RequestHolder holder = new RequestHolder();
    holder.callback = callback;
    holder.request = req;
    pendingRequests.put(requestId, holder);
    return requestId;
  }

  @Override
  public void onRequestComplete(OBAsyncRequest.AsyncRequestStruct targetRequestStruct) {
    // reqTag was set from an int id, so it unboxes to the key used in pendingRequests.
    int requestId = (Integer) targetRequestStruct.reqTag;
    RequestHolder holder = pendingRequests.get(requestId);
    // Removed before dispatch, so a later failure report for the same id returns early in
    // onReqeustFailed.
    pendingRequests.remove(requestId);
    if (holder != null) {
      if (holder.request != null) {
        // Stops the thread started in the request method and drops the request reference.
        holder.request.stop_working_thread();
        holder.request = null;
      }
      if (holder.callback != null) {
        // reqHashCode must match the callback type stored for this id, or the cast throws
        // ClassCastException; an unmatched code calls nothing.
        if (targetRequestStruct.reqHashCode == avatarRequestCode) {
          ((AvatarCallback) holder.callback)
              .onSuccess((String) targetRequestStruct.reqResultObj,
                  targetRequestStruct.oriCache,
                  targetRequestStruct.reqResultTime);

        } else if (targetRequestStruct.reqHashCode == userInfoRequestCode) {
          ((UserInfoCallback) holder.callback)
              .onSuccess((MUserInfo) targetRequestStruct.reqResultObj,
                  targetRequestStruct.oriCache,
                  targetRequestStruct.reqResultTime);

        } else if (targetRequestStruct.reqHashCode == verifyCodeRequestCode) {
          ((VerifyCodeCallback) holder.callback)
              .onSuccess();

        } else if (targetRequestStruct.reqHashCode == versionRequestCode) {
          ((VersionCheckCallback) holder.callback)
              .onSuccess((VersionCheckData) targetRequestStruct.reqResultObj);

        } else if (targetRequestStruct.reqHashCode == questionRequestCode) {
          ((QuestionCallback) holder.callback)
              .onSuccess((ArrayList<KeyValue>) targetRequestStruct.reqResultObj);
        }
        // Clearing the callback drops the reference to the caller once it has been notified.
        holder.callback = null;
      }
    }
  }


  @Override
  public void onReqeustFailed(OBAsyncRequest.AsyncRequestStruct targetRequestStruct) {
    int requestId = (Integer) targetRequestStruct.reqTag;
    RequestHolder holder = pendingRequests.get(requestId);
    if (holder == null || holder.callback == null) {
      // request has been cancelled or completed duplicately, don't need any callback.
      return;
    }
    pendingRequests.remove(requestId);
    if (holder.request != null) {
      holder.request.stop_working_thread();
      holder.request = null;
    }
    if (holder.callback != null) {
      // Every failure passes connectionCode first, the value that UserInfoLoadListener passes on
      // to showRequestFail.
      if (targetRequestStruct.reqHashCode == avatarRequestCode) {
        ((AvatarCallback) holder.callback)
            .onFailed(targetRequestStruct.connectionCode,
                targetRequestStruct.requestCode,
                targetRequestStruct.userDefErrorCode,
                targetRequestStruct.userDefErrorMsg);

      } else if (targetRequestStruct.reqHashCode == userInfoRequestCode) {
        ((UserInfoCallback) holder.callback)
            .onFailed(targetRequestStruct.connectionCode,
                targetRequestStruct.requestCode,
                targetRequestStruct.userDefErrorCode,
                targetRequestStruct.userDefErrorMsg);

      } else if (targetRequestStruct.reqHashCode == verifyCodeRequestCode) {
        ((VerifyCodeCallback) holder.callback)
            .onFailed(targetRequestStruct.connectionCode,
                targetRequestStruct.requestCode,
                targetRequestStruct.userDefErrorCode,
                targetRequestStruct.userDefErrorMsg);
        
      } else if (targetRequestStruct.reqHashCode == versionRequestCode) {
        ((VersionCheckCallback) holder.callback)
            .onFailed(targetRequestStruct.connectionCode,
                targetRequestStruct.requestCode,
                targetRequestStruct.userDefErrorCode,
                targetRequestStruct.userDefErrorMsg);

      } else if (targetRequestStruct.reqHashCode == questionRequestCode) {
        ((QuestionCallback) holder.callback)
            .onFailed(targetRequestStruct.connectionCode,
                targetRequestStruct.requestCode,
                targetRequestStruct.userDefErrorCode,
                targetRequestStruct.userDefErrorMsg);
      }
      holder.callback = null;
    }
  }
}
