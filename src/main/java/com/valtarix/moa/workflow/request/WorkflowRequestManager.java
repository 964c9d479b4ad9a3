/*
 * Issues workflow requests through one shared instance and routes each asynchronous result to the
 * caller's typed callback. Each request method takes a new integer id and fills an
 * AsyncRequestStruct with form fields, a URL, cookies and the id as reqTag. It then starts a
 * request object's HTTP thread and records request and callback in pendingRequests under that id.
 * onRequestComplete and onReqeustFailed get the same struct back, find the holder by reqTag and
 * choose the callback type by reqHashCode. A result flagged oriCache leaves the holder in place,
 * so a later result still arrives; cancel removes the holder, so later results are dropped.
 */
package com.valtarix.moa.workflow.request;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.connection.OBAsyncRequest.AsyncRequestStruct;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.api.AccountCookies;
import com.valtarix.moa.url.UrlBuilder;
import com.valtarix.moa.workflow.data.BacklogData;
import com.valtarix.moa.workflow.data.MessageBoxData;
import com.valtarix.moa.workflow.data.WorkflowPlaceholder;
import com.valtarix.moa.workflow.util.WorkflowUrls;

import java.util.HashMap;
import java.util.Hashtable;

public class WorkflowRequestManager implements OBAsyncRequest.OBAsyncRequestCallback {

   /**
    * Links a running request object to the caller's callback for one id. request is cleared once
    * its worker thread is stopped and callback once the last result is delivered, so neither is
    * used twice.
    */
   private class RequestHolder {
      public OBAsyncRequest request = null;
      public Object callback = null;
      public Object tag = null;
   }

   /**
    * fromCache repeats the struct's oriCache flag and queryTime repeats its reqResultTime.
    * onFailure can fire for an oriCache attempt and again for the final one.
    */
   public interface ApplicationCallback {
      public void onSuccess(HashMap<String, Object> data, boolean fromCache, long queryTime);

      public void onFailure(int connectionCode, int requestCode, int userDefErrorCode, String userDefErrorMsg, boolean fromCache);
   }

   public interface ApprovalCallback {
      public void onSuccess(HashMap<String, Object> data, boolean fromCache, long queryTime);

      public void onFailure(int connectionCode, int requestCode, int userDefErrorCode, String userDefErrorMsg, boolean fromCache);
   }

   public interface ReimburseCallback {
      public void onSuccess(HashMap<String, Object> data, boolean fromCache, long queryTime);

      public void onFailure(int connectionCode, int requestCode, int userDefErrorCode, String userDefErrorMsg, boolean fromCache);
   }

   /**
    * This callback, and the BacklogData, MessageBoxData and item callbacks, get no fromCache flag
    * on failure, unlike the HashMap-based ones.
    */
   public interface TodoCallback {
      public void onSuccess(BacklogData data, boolean fromCache, long queryTime);

      public void onFailure(int connectionCode, int requestCode, int userDefErrorCode, String userDefErrorMsg);
   }

   public interface BacklogCallback {
      public void onSuccess(BacklogData data, boolean fromCache, long queryTime);

      public void onFailure(int connectionCode, int requestCode, int userDefErrorCode, String userDefErrorMsg);
   }

   public interface MessageBoxCallback {
      public void onSuccess(MessageBoxData data, boolean fromCache, long queryTime);

      public void onFailure(int connectionCode, int requestCode, int userDefErrorCode, String userDefErrorMsg);
   }

   /**
    * onSuccess receives only the result string, with no cache flag or query time, while onFailure
    * still reports fromCache.
    */
   public interface TextCallback {
      public void onSuccess(String data);

      public void onFailure(int connectionCode, int requestCode, int userDefErrorCode, String userDefErrorMsg, boolean fromCache);
   }

   public interface ItemCallback {
      public void onSuccess(WorkflowPlaceholder data, boolean fromCache, long queryTime);

      public void onFailure(int connectionCode, int requestCode, int userDefErrorCode, String userDefErrorMsg);
   }



   // Request type codes, used to route each result to the matching callback type
   private final int applicationCode  = 0x22368001;
   private final int approvalCode     = 0x22368003;
   private final int messageBoxCode   = 0x22368004;
   private final int backlogCode      = 0x22368005;
   private final int reimburseCode    = 0x22368006;
   private final int textCode         = 0x22368007;
   private final int todoCode         = 0x22368008;
   private final int detailCode       = 0x22368009;



   /**
    * Every request registers this one object as the async callback, so all results go through a
    * single pendingRequests table.
    */
   private static WorkflowRequestManager instance = null;

   private WorkflowRequestManager() {
   }

   /**
    * Synchronized so that two threads calling it for the first time at once still create only one
    * instance.
    */
   public static synchronized WorkflowRequestManager getInstance() {
      if (instance == null) {
         instance = new WorkflowRequestManager();
      }
      return instance;
   }

   private int requestCounter = 0;

   /**
    * Returns ids 0, 1, 2 and so on in call order; past Integer.MAX_VALUE the int wraps to negative
    * values, which still work as Hashtable keys.
    */
   private int nextRequestId() {
      return requestCounter++;
   }

   /**
    * Maps each outstanding id to its holder. An entry leaves on a final result, on a final failure
    * whose holder still has a callback, or on cancel.
    */
   private Hashtable<Integer, RequestHolder> pendingRequests = new Hashtable<Integer, RequestHolder>();

   @SuppressWarnings("unchecked")
   @Override
   public void onRequestComplete(AsyncRequestStruct asyncRequestStruct) {
      // reqTag carries back the id stored by the request method and is the only link to the
      // holder; a null reqTag would throw NullPointerException on unboxing.
      int requestId = (Integer) asyncRequestStruct.reqTag;

      RequestHolder holder = pendingRequests.get(requestId);
      // While oriCache is set the entry stays, so a later result for the same id still finds its
      // callback; otherwise the entry is removed before dispatch.
      if (!asyncRequestStruct.oriCache) {
         pendingRequests.remove(requestId);
      }
      if (holder != null) {
         // The worker thread is stopped only on a non-cached result, so an oriCache delivery
         // leaves the request and its thread in place.
         if (holder.request != null && !asyncRequestStruct.oriCache) {
            holder.request.stop_working_thread();
            holder.request = null;
         }
         if (holder.callback != null) {
            // Each branch casts callback and reqResultObj to the pair fixed for that code, so a
            // mismatched pair throws ClassCastException. An unknown code calls nothing but still
            // cleans up.
            if (asyncRequestStruct.reqHashCode == applicationCode) {
               ((ApplicationCallback) holder.callback).onSuccess((HashMap<String, Object>) asyncRequestStruct.reqResultObj, asyncRequestStruct.oriCache, asyncRequestStruct.reqResultTime);

            } else if (asyncRequestStruct.reqHashCode == approvalCode) {
               ((ApprovalCallback) holder.callback).onSuccess((HashMap<String, Object>) asyncRequestStruct.reqResultObj, asyncRequestStruct.oriCache, asyncRequestStruct.reqResultTime);

            } else if (asyncRequestStruct.reqHashCode == backlogCode) {
               ((BacklogCallback) holder.callback).onSuccess((BacklogData) asyncRequestStruct.reqResultObj, asyncRequestStruct.oriCache, asyncRequestStruct.reqResultTime);

            } else if (asyncRequestStruct.reqHashCode == messageBoxCode) {
               ((MessageBoxCallback) holder.callback).onSuccess((MessageBoxData) asyncRequestStruct.reqResultObj, asyncRequestStruct.oriCache, asyncRequestStruct.reqResultTime);

            } else if (asyncRequestStruct.reqHashCode == reimburseCode) {
               ((ReimburseCallback) holder.callback).onSuccess((HashMap<String, Object>) asyncRequestStruct.reqResultObj, asyncRequestStruct.oriCache, asyncRequestStruct.reqResultTime);

            }else if (asyncRequestStruct.reqHashCode == todoCode) {
               ((TodoCallback) holder.callback).onSuccess((BacklogData) asyncRequestStruct.reqResultObj, asyncRequestStruct.oriCache, asyncRequestStruct.reqResultTime);

            } else if (asyncRequestStruct.reqHashCode == textCode) {
               ((TextCallback) holder.callback).onSuccess((String) asyncRequestStruct.reqResultObj);

            } else if (asyncRequestStruct.reqHashCode == detailCode) {
               ((ItemCallback) holder.callback).onSuccess((WorkflowPlaceholder) asyncRequestStruct.reqResultObj, asyncRequestStruct.oriCache, asyncRequestStruct.reqResultTime);
            }

            // On a final result the callback reference is dropped; on an oriCache result it stays
            // for the next delivery.
            if (!asyncRequestStruct.oriCache) {
               holder.callback = null;
            }
         }
      }
   }



   @Override
   public void onReqeustFailed(AsyncRequestStruct asyncRequestStruct) {
      int requestId = (Integer) asyncRequestStruct.reqTag;

      RequestHolder holder = pendingRequests.get(requestId);
      // Unlike success, all cleanup here needs a callback still present: a holder whose callback
      // was already cleared keeps its table entry and its request.
      if (holder != null && holder.callback != null) {
         // A cached failure leaves entry, request and callback in place so a later attempt can
         // still report. A final failure removes the entry and stops the worker thread before the
         // callback runs.
         if (!asyncRequestStruct.oriCache) {
            pendingRequests.remove(requestId);
            if (holder.request != null) {
               holder.request.stop_working_thread();
               holder.request = null;
            }
         }
         if (holder.callback != null) {
            // Routing mirrors success, but only the HashMap-based and text callbacks receive the
            // fromCache flag.
            if (asyncRequestStruct.reqHashCode == applicationCode) {
               ((ApplicationCallback)holder.callback).onFailure(asyncRequestStruct.connectionCode, asyncRequestStruct.requestCode,
                     asyncRequestStruct.userDefErrorCode, asyncRequestStruct.userDefErrorMsg, asyncRequestStruct.oriCache);

            } else if (asyncRequestStruct.reqHashCode == approvalCode) {
               ((ApprovalCallback)holder.callback).onFailure(asyncRequestStruct.connectionCode, asyncRequestStruct.requestCode,
                     asyncRequestStruct.userDefErrorCode, asyncRequestStruct.userDefErrorMsg, asyncRequestStruct.oriCache);

            } else if (asyncRequestStruct.reqHashCode == backlogCode) {
               ((BacklogCallback)holder.callback).onFailure(asyncRequestStruct.connectionCode, asyncRequestStruct.requestCode,
                     asyncRequestStruct.userDefErrorCode, asyncRequestStruct.userDefErrorMsg);

            } else if (asyncRequestStruct.reqHashCode == messageBoxCode) {
               ((MessageBoxCallback)holder.callback).onFailure(asyncRequestStruct.connectionCode, asyncRequestStruct.requestCode,
                     asyncRequestStruct.userDefErrorCode, asyncRequestStruct.userDefErrorMsg);

            } else if (asyncRequestStruct.reqHashCode == reimburseCode) {
               ((ReimburseCallback) holder.callback).onFailure(asyncRequestStruct.connectionCode, asyncRequestStruct.requestCode,
                       asyncRequestStruct.userDefErrorCode, asyncRequestStruct.userDefErrorMsg, asyncRequestStruct.oriCache);

            } else if (asyncRequestStruct.reqHashCode == todoCode) {
               ((TodoCallback)holder.callback).onFailure(asyncRequestStruct.connectionCode, asyncRequestStruct.requestCode,
                     asyncRequestStruct.userDefErrorCode, asyncRequestStruct.userDefErrorMsg);

            } else if (asyncRequestStruct.reqHashCode == textCode) {
               ((TextCallback)holder.callback).onFailure(asyncRequestStruct.connectionCode, asyncRequestStruct.requestCode, asyncRequestStruct.userDefErrorCode,
                     asyncRequestStruct.userDefErrorMsg, asyncRequestStruct.oriCache);

            } else if (asyncRequestStruct.reqHashCode == detailCode) {
               ((ItemCallback)holder.callback).onFailure(asyncRequestStruct.connectionCode, asyncRequestStruct.requestCode, asyncRequestStruct.userDefErrorCode,
                     asyncRequestStruct.userDefErrorMsg);
            }

            // The callback is dropped only after a final failure, so a cached failure followed by
            // a final result reaches the same callback twice.
            if (!asyncRequestStruct.oriCache) {
               holder.callback = null;
            }
         }
      }
   }

   /**
    * Removes the entry first, so a result arriving later finds no holder and reaches no callback;
    * an unknown or finished id changes nothing else.
    */
   public void cancel(int requestId) {
      RequestHolder holder = pendingRequests.get(requestId);
      pendingRequests.remove(requestId);
      // The request is asked to cancel before its thread is stopped, and the callback is cleared
      // only when a request was still attached.
      if (holder != null && holder.request != null) {
         holder.request.cancelRequest();
         holder.request.stop_working_thread();
         holder.callback = null;
      }
   }


   public int requestTodo(String companyId, TodoCallback callback) {
      int requestId = nextRequestId();

      AsyncRequestStruct request = new AsyncRequestStruct();

      Hashtable<String, String> formData = new Hashtable<String, String>();
      formData.put("companyIds", companyId);
      formData.put("limit", "200");
      formData.put("status", "doing");

      String subUrl = WorkflowUrls.todoUrl + AccountInfoManager.INSTANCE.getUserID() + "&needapp=1";
      String url = UrlBuilder.appendCommonParams(subUrl);

      request.url = url;
      request.reqHashCode = todoCode;
      request.postNamePair = formData;
      request.header = AccountCookies.buildCookies();
      // reqTag is how onRequestComplete and onReqeustFailed find this holder again.
      request.reqTag = requestId;

      // Each call creates its own request object and HTTP thread, named after the operation; the
      // thread is started before doRequest hands over the struct.
      BacklogRequest backlogRequest = new BacklogRequest(this);
      backlogRequest.startHttpThread("executeGetTodo");
      backlogRequest.doRequest(request);

      RequestHolder holder = new RequestHolder();
      holder.callback = callback;
      holder.request = backlogRequest;

      pendingRequests.put(requestId, holder);
      return requestId;
   }



   /**
    * Pages the user's applications for one company. cache is passed on as needCacheData, and
    * results flagged oriCache reach the callback without ending the request.
    */
   public int requestApplications(boolean cache, String companyId, int status, String beginId, String endId,
                                  int num, ApplicationCallback callback) {
      int requestId = nextRequestId();

      AsyncRequestStruct req = new AsyncRequestStruct();

      Hashtable<String, String> formData = new Hashtable<String, String>();

      // A status of 0 is left out of the form. With status 0, beginId null and endId empty, the
      // form holds just limit and companyId.
      if (status != 0) {
         formData.put("status", status + "");
      }

      if (!TextUtils.isEmpty(beginId)) {
         formData.put("beginId", beginId);
      }

      if (!TextUtils.isEmpty(endId)) {
         formData.put("endId", endId);
      }

      formData.put("limit", num + "");
      formData.put("companyId", companyId);

      // Unlike the form, the query string repeats every value unconditionally, so status 0 still
      // appears as &status=0.
      String subFormat = "&status=" + status + "&beginId=" + beginId + "&endId=" + endId + "&limit=" + num + "&companyId=" + companyId;
      String subUrl = WorkflowUrls.myFlowUrl + AccountInfoManager.INSTANCE.getUserID() + subFormat;
      String url = UrlBuilder.appendCommonParams(subUrl);

      req.needCacheData = cache;
      req.url = url;
      req.reqHashCode = applicationCode;
      req.postNamePair = formData;
      req.header = AccountCookies.buildCookies();
      req.reqTag = requestId;

      ProcessListRequest oplRequest = new ProcessListRequest(this);
      oplRequest.startHttpThread("executeGetMyApplication");
      oplRequest.doRequest(req);

      RequestHolder holder = new RequestHolder();
      holder.callback = callback;
      holder.request = oplRequest;

      pendingRequests.put(requestId, holder);
      return requestId;
   }



   /**
    * Posts the caller's params string unchanged as the single form field and delivers the result
    * as MessageBoxData; no cache flag is set here.
    */
   public int requestMessageBox(String params, MessageBoxCallback callback) {
      int requestId = nextRequestId();

      AsyncRequestStruct req = new AsyncRequestStruct();

      Hashtable<String, String> formData = new Hashtable<>();

      formData.put("params", params);

      String url = WorkflowUrls.messageUrl + AccountInfoManager.INSTANCE.getUserID();
      url = UrlBuilder.appendCommonParams(url);

      req.url = url;
      req.reqHashCode = messageBoxCode;
      req.postNamePair = formData;
      req.header = AccountCookies.buildCookies();
      req.reqTag = requestId;

      MessageBoxRequest request = new MessageBoxRequest(this);
      request.startHttpThread("executeGetMessageBox");
      request.doRequest(req);

      RequestHolder holder = new RequestHolder();
      holder.callback = callback;
      holder.request = request;

      pendingRequests.put(requestId, holder);
      return requestId;
   }



   /**
    * Same paging pattern as requestApplications, but status is a string omitted from the form when
    * empty, and companyIds is sent under the plural key. Results reach an ApprovalCallback.
    */
   public int requestApprovals(boolean cache, String companyIds, String status, String beginId, String endId,
                               int num, ApprovalCallback callback) {
      int requestId = nextRequestId();

      AsyncRequestStruct request = new AsyncRequestStruct();

      Hashtable<String, String> formData = new Hashtable<String, String>();

      if (!TextUtils.isEmpty(status)) {
         formData.put("status", status);
      }

      if (!TextUtils.isEmpty(beginId)) {
         formData.put("beginId", beginId);
      }

      if (!TextUtils.isEmpty(endId)) {
         formData.put("endId", endId);
      }

      formData.put("limit", num + "");
      formData.put("companyIds", companyIds);

      // As in requestApplications, the query string carries status, beginId and endId even when
      // the form leaves them out.
      String subFormat = "&status=" + status + "&beginId=" + beginId + "&endId=" + endId + "&limit=" + num + "&companyIds=" + companyIds;
      String subUrl = WorkflowUrls.flowUrl + AccountInfoManager.INSTANCE.getUserID() + subFormat;
      String url = UrlBuilder.appendCommonParams(subUrl);

      request.url = url;
      request.needCacheData = cache;
      request.reqHashCode = approvalCode;
      request.postNamePair = formData;
      request.header = AccountCookies.buildCookies();
      request.reqTag = requestId;

      ProcessFirstListRequest oplRequest = new ProcessFirstListRequest(this);
      oplRequest.startHttpThread("executeGetMyApproval");
      oplRequest.doRequest(request);

      RequestHolder holder = new RequestHolder();
      holder.callback = callback;
      holder.request = oplRequest;

      pendingRequests.put(requestId, holder);
      return requestId;
   }



   /**
    * Pages results from payFlowUrl with the same filters and cache handling as
    * requestApplications; the HashMap results go to a ReimburseCallback.
    */
   public int requestReimburse(boolean cache, String companyId, int status, String beginId, String endId,
                               int num, ReimburseCallback callback) {
      int requestId = nextRequestId();

      AsyncRequestStruct req = new AsyncRequestStruct();

      Hashtable<String, String> formData = new Hashtable<String, String>();

      // As in requestApplications, status 0 is omitted from the form yet still sent as &status=0
      // in the query string.
      if (status != 0) {
         formData.put("status", status + "");
      }

      if (!TextUtils.isEmpty(beginId)) {
         formData.put("beginId", beginId);
      }

      if (!TextUtils.isEmpty(endId)) {
         formData.put("endId", endId);
      }

      formData.put("limit", num + "");
      formData.put("companyId", companyId);

      String subFormat = "&status=" + status + "&beginId=" + beginId + "&endId=" + endId + "&limit=" + num + "&companyId=" + companyId;
      String subUrl = WorkflowUrls.payFlowUrl + AccountInfoManager.INSTANCE.getUserID() + subFormat;
      String url = UrlBuilder.appendCommonParams(subUrl);

      req.needCacheData = cache;
      req.url = url;
      req.reqHashCode = reimburseCode;
      req.postNamePair = formData;
      req.header = AccountCookies.buildCookies();
      req.reqTag = requestId;

      // Uses its own request class and thread name, but the result returns through the same
      // onRequestComplete routing via reimburseCode.
      AmountProcessListRequest oplRequest = new AmountProcessListRequest(this);
      oplRequest.startHttpThread("executeGetReimburse");
      oplRequest.doRequest(req);

      RequestHolder holder = new RequestHolder();
      holder.callback = callback;
      holder.request = oplRequest;

      pendingRequests.put(requestId, holder);
      return requestId;
   }

}
