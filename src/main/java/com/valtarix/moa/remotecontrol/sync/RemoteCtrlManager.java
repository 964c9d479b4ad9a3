/*
 * Sends the remote-control HTTP request for the current user and hands the asynchronous result to
 * a caller's RemoteCtrlCallback. requestRemoteCtrl builds the URL and POST body, starts a
 * RemoteCtrlRequest on its own worker thread and stores it in pendingRequests under an
 * incrementing ID carried as reqTag. onRequestComplete and onReqeustFailed look that ID up, stop
 * the worker thread and call the callback at most once. cancelRequest removes the entry first, so
 * a late result finds nothing to deliver. The class is a lazily created singleton.
 */
package com.valtarix.moa.remotecontrol.sync;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.connection.OBAsyncRequest.AsyncRequestStruct;
import com.valtarix.android.foundation.connection.OBAsyncRequest.OBAsyncRequestCallback;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.api.AccountCookies;
import com.valtarix.moa.remotecontrol.RemoteControlManager;
import com.valtarix.moa.remotecontrol.config.RemoteCtrlUrls;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;
import com.valtarix.moa.url.UrlBuilder;

import java.util.Hashtable;

public class RemoteCtrlManager implements OBAsyncRequestCallback {
    
    private static RemoteCtrlManager        instance        = null;
    
    /**
     * Starts at 0 and rises by one per request, giving the IDs 0, 1, 2 and so on.
     */
    private int requestCounter = 0;
    
    /**
     * Maps request ID to its request and callback until a result, failure or cancel removes it.
     */
    private Hashtable<Integer, PendingRequest>   pendingRequests = new Hashtable<Integer, PendingRequest>();
    
    /**
     * Set on every outgoing struct; the result handlers call the callback only when the returned
     * struct carries this value.
     */
    private final int requestHashCode = 573992961;
    
    private RemoteCtrlManager() {
        // empty
    }
    
    public static synchronized RemoteCtrlManager getInstance()
    {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if(instance == null){
            instance = new RemoteCtrlManager();
        }
        return instance;
    }
    
    private int nextRequestId() {
        return requestCounter++;
    }
    
    private class PendingRequest
    {
        public OBAsyncRequest request = null;
        public Object callback = null;
        public Object extra = null;
    }
    
    /**
     * 取消请求
     *
     * @param reqID
     */
    public void cancelRequest(int reqID)
    {
        // 从未完成的请求表中移除该请求
        PendingRequest req = pendingRequests.get(reqID);
        // Removing before stopping means a result that arrives later finds no entry and calls
        // nothing.
        pendingRequests.remove(reqID);
        
        if(req != null) {
            // Only entries still pending reach here, so req.request has not yet been cleared by a
            // result handler.
            req.request.cancelRequest();
            req.request.stop_working_thread();
            req.callback = null;
        }
    }
    
    public static interface RemoteCtrlCallback {
        public void onFailed(int connectionCode, int requestCode,int userErrorCode,String userErrorMessage);
        public void onSuccess(RemoteCtrlData data, boolean isFromLocalCache, long updateTime);
    }
    
    /**
     * Returns the request ID at once; the result comes later through the callback, and the ID can
     * be passed to cancelRequest.
     */
    public int requestRemoteCtrl(RemoteCtrlCallback callback) {
        
        int reqId = nextRequestId();
        
        AsyncRequestStruct reqStruct = new AsyncRequestStruct();
        String url = RemoteCtrlUrls.REMOTE_URL;
        
        url += AccountInfoManager.INSTANCE.getUserID();
        // The user ID is appended before the common parameters, because REMOTE_URL ends with
        // "userId=".
        url = UrlBuilder.appendCommonParams(url);
        
        // The user ID goes in both the query string and the POST body.
        Hashtable<String, String> postData = new Hashtable<String, String>();
        postData.put("userId", AccountInfoManager.INSTANCE.getUserID());
        
        // 已有缓存的公司属性信息时，带上其版本号
        if (RemoteControlManager.getInstance().getRemoteCtrlData() != null && RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyAttrsInfo != null
                && RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyAttrsInfo.mVersion > 0) {
            // For example, a held version of 5 sends companyOtherInfo=5; a version of 0 or missing
            // data sends nothing.
            postData.put("companyOtherInfo", String.valueOf(RemoteControlManager.getInstance().getRemoteCtrlData().mCompanyAttrsInfo.mVersion));
        }
        
        reqStruct.url = url;
        reqStruct.reqHashCode = requestHashCode;
        reqStruct.postNamePair = postData;
        reqStruct.reqTag = reqId;
        reqStruct.header = AccountCookies.buildCookies();
        
        RemoteCtrlRequest rcRequest = new RemoteCtrlRequest(this);
        // The worker thread is started before doRequest queues the struct on it.
        rcRequest.startHttpThread("executeSyncRemoteCtrl");
        rcRequest.doRequest(reqStruct);
        
        PendingRequest pReq = new PendingRequest();
        pReq.callback = callback;
        pReq.request = rcRequest;
        pendingRequests.put(reqId, pReq);
        
        return reqId;
    }
    
    @Override
    public void onRequestComplete(AsyncRequestStruct res) {
        
        // reqTag holds the ID set in requestRemoteCtrl, so this unboxing finds the matching entry.
        int reqId = (Integer) res.reqTag;
        PendingRequest pReq = pendingRequests.get(reqId);
        pendingRequests.remove(reqId);
        
        // A null entry means the request was cancelled or already handled, so nothing is
        // delivered.
        if (pReq != null) {
            
            if (pReq.request != null) {
                pReq.request.stop_working_thread();
                pReq.request = null;
            }
            
            if (pReq.callback != null) {
                
                            // The result object is the RemoteCtrlData returned by
                            // RemoteCtrlRequest.inThreadParseResponseData; oriCache and
                            // reqResultTime are passed on as the cache flag and update time.
                            if (res.reqHashCode == requestHashCode) {
                                RemoteCtrlCallback callback = (RemoteCtrlCallback) pReq.callback;
                                callback.onSuccess((RemoteCtrlData) res.reqResultObj, res.oriCache, res.reqResultTime);
                    }
                
                // Clearing the callback drops the reference to the caller once it has been
                // notified.
                pReq.callback = null;
            }
        }
    }
    
    @Override
    public void onReqeustFailed(AsyncRequestStruct res) {
        
        int reqId = (Integer) res.reqTag;
        PendingRequest pReq = pendingRequests.get(reqId);
        
        // Returns without removing anything when the entry is gone or already notified, so a
        // cancelled request stays silent.
        if (pReq == null || pReq.callback == null)
            return;
        
        pendingRequests.remove(reqId);
        
        if (pReq.request != null) {
            pReq.request.stop_working_thread();
            pReq.request = null;
        }
        
        if (pReq.callback != null) {
            
                if (res.reqHashCode == requestHashCode) {
                    RemoteCtrlCallback callback = (RemoteCtrlCallback) pReq.callback;
                    // userDefErrorCode and userDefErrorMsg carry the server's nonzero "code" and
                    // "msg" when the parser rejected the response.
                    callback.onFailed(res.connectionCode, res.requestCode,res.userDefErrorCode,res.userDefErrorMsg);
                }
            
            pReq.callback = null;
        }
    }
}
