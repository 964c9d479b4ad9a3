/*
 * Singleton that starts HTTP requests for the organization structure and for following,
 * unfollowing, checking and listing followed users and groups. Each public request method takes
 * the next id, fills an AsyncRequestStruct (user id, cookies, a fixed reqHashCode, and the id as
 * reqTag), starts a dedicated request object and stores it with the listener in pendingRequests.
 * Both callbacks find the entry by reqTag, stop the request's thread, choose the listener type by
 * reqHashCode, then clear the listener. cancel removes an entry early, so later callbacks notify
 * nobody.
 */
package com.valtarix.moa.contact.collection;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.api.AccountCookies;
import com.valtarix.moa.contact.api.ContactUrls;
import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.url.UrlBuilder;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * 通讯录关注信息管理器<br/> 功能列表：<br/> 1、获取组织架构信息<br/> 2、关注联系人<br/> 3、取消关注联系人<br/>
 * 4、获取关注联系人列表<br/> 5、关注群<br/> 6、取消关注群<br/> 7、获取关注群列表<br/>
 */
public class CollectedRequestManager implements OBAsyncRequest.OBAsyncRequestCallback {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static CollectedRequestManager instance = null;
    /**
     * Source of request ids, starting at 0; each id is also the reqTag sent with its request and
     * the key in pendingRequests. Not synchronized, and on int overflow it wraps to negative
     * values.
     */
    private int requestCounter = 0;             ///请求计数
    /**
     * Maps a request id to its RequestEntry. An entry lives from the start of a request until a
     * callback or cancel removes it.
     */
    private Hashtable<Integer, RequestEntry> pendingRequests = new Hashtable<>();
    /**
     * These reqHashCode constants tag each request type; both callbacks compare
     * aReqeustInfo.reqHashCode against them to pick the listener cast, so the values must stay
     * distinct.
     */
    private final int organizationRequestCode = 573992961;      ///获取组织架构
    /**
     * Id of the organization request still in flight, or null; getOrganization cancels it before
     * starting a new one.
     */
    private Integer pendingOrganizationId      = null;                     ///进行请求的id

    private final int addCollectedUserCode = 573993217;         ///添加关注联系人
    private final int delCollectedUserCode = 573993218;         ///删除关注联系人
    private final int checkCollectedUserCode = 573993219;       ///查询关注联系人
    private final int getCollectedUserCode = 573992963;          ///获取关注联系人列表

    private final int addCollectedGroupCode   = 573993473;       ///添加关注群
    private final int delCollectedGroupCode   = 573993474;       ///删除关注群
    private final int checkCollectedGroupCode = 573993475;       ///查询关注群
    private final int getCollectedGroupCode   = 573992964;       ///获取关注群列表

    /**
     * Private, so instances come only from getInstance.
     */
    private CollectedRequestManager() {
    }

    /**
     * synchronized so that two threads making the first call together cannot each create an
     * instance.
     */
    public static synchronized CollectedRequestManager getInstance() {
        if (instance == null) {
            instance = new CollectedRequestManager();
        }
        return instance;
    }

    /**
     * 获取下一个新的请求Id
     *
     * @return 请求id
     */
    private int nextRequestId() {
        // Post-increment returns the current value and then advances it: a counter at 5 returns 5
        // and becomes 6.
        return requestCounter++;
    }

    /**
     * 取消请求
     *
     * @param reqId 请求id
     */
    public void cancel(int reqId) {
        RequestEntry entry = pendingRequests.get(reqId);
        // With the entry gone, a late callback for this id finds nothing and calls no listener; an
        // unknown or finished id makes the whole method a no-op.
        pendingRequests.remove(reqId);
        if (entry != null) {
            // Cancels the request's network work, stops the thread started for it, and drops the
            // listener reference.
            entry.request.cancelRequest();
            entry.request.stop_working_thread();
            entry.listener = null;
        }
    }

    /**
     * 获取组织架构，新的获取组织架构的请求将会使得前面仍在进行中的请求取消
     *
     * @param compIds  公司号，为空时不上传
     * @param listener 监听器
     * @return 请求id
     */
    public int getOrganization(String compIds, OrganizationListener listener) {
        // Keeps at most one organization request in flight: the older one is cancelled, so its
        // listener never hears back.
        if (pendingOrganizationId != null) {
            cancel(pendingOrganizationId);
            pendingOrganizationId = null;
        }

        // Recorded before the request starts, so both callbacks can reset it when the organization
        // reply arrives.
        pendingOrganizationId = nextRequestId();

//        请求数据
        OBAsyncRequest.AsyncRequestStruct strutReq = new OBAsyncRequest.AsyncRequestStruct();
        Hashtable<String, String> postPairs = new Hashtable<>();
        String userId = AccountInfoManager.INSTANCE.getUserID();
        postPairs.put("userId", userId);
        // companyIds is posted only when compIds is non-empty; null or "" leaves it out.
        if (!TextUtils.isEmpty(compIds)) {
            postPairs.put("companyIds", compIds);
        }

        strutReq.url = UrlBuilder.appendCommonParams(ContactUrls.companyUrl);
        // reqHashCode marks the reply as an organization reply; reqTag carries the id the
        // callbacks use to find the entry.
        strutReq.reqHashCode = organizationRequestCode;
        strutReq.postNamePair = postPairs;
        strutReq.header = AccountCookies.buildCookies();
        // The int id is autoboxed to Integer here, which is what the (Integer) casts in the
        // callbacks rely on.
        strutReq.reqTag = pendingOrganizationId;

//        创建OBAsyncRequest开启线程进行请求
        GetOrganizationRequest request = new GetOrganizationRequest(this);
        // Each request object gets its own named worker thread, started before doRequest is given
        // the struct.
        request.startHttpThread("executeGetOrganization");
        request.doRequest(strutReq);

        RequestEntry entry = new RequestEntry();
        entry.listener = listener;
        entry.request = request;
        pendingRequests.put(pendingOrganizationId, entry);
        // The returned id is the handle to pass to cancel.
        return pendingOrganizationId;
    }

    /**
     * 关注某用户
     *
     * @param id       联系人id
     * @param listener 监听器
     * @return 请求id
     */
    public int addCollectedUser(String id, AddCollectedUserListener listener) {
        int localRequestId = nextRequestId();
//        请求数据
        OBAsyncRequest.AsyncRequestStruct strutReq = new OBAsyncRequest.AsyncRequestStruct();
        Hashtable<String, String> postPairs = new Hashtable<>();

        if (!TextUtils.isEmpty(id)) {
            // The target user goes in "touid", and the current user's id is appended to the
            // endpoint path; an empty id sends no touid at all.
            postPairs.put("touid", id);
        }

        strutReq.url = UrlBuilder.appendCommonParams(
                ContactUrls.addUserUrl +
                        AccountInfoManager.INSTANCE.getUserID());
        strutReq.reqHashCode = addCollectedUserCode;
        strutReq.postNamePair = postPairs;
        strutReq.header = AccountCookies.buildCookies();
        strutReq.reqTag = localRequestId;

//        创建OBAsyncRequest开启线程进行请求
        AddCollectedUserRequest request = new AddCollectedUserRequest(this);
        request.startHttpThread("executeAddCollectedUser");
        request.doRequest(strutReq);

        RequestEntry entry = new RequestEntry();
        entry.listener = listener;
        entry.request = request;
        pendingRequests.put(localRequestId, entry);
        return localRequestId;
    }

    /**
     * 删除关注某用户
     *
     * @param id       联系人id
     * @param listener 监听器
     * @return 请求id
     */
    public int delCollectedUser(String id, DelCollectedUserListener listener) {
        int localRequestId = nextRequestId();
//        请求数据
        OBAsyncRequest.AsyncRequestStruct strutReq = new OBAsyncRequest.AsyncRequestStruct();
        Hashtable<String, String> postPairs = new Hashtable<>();

        if (!TextUtils.isEmpty(id)) {
            // The user to unfollow is posted as "deluid"; an empty id omits it.
            postPairs.put("deluid", id);
        }

        strutReq.url = UrlBuilder.appendCommonParams(
                ContactUrls.delUserUrl +
                        AccountInfoManager.INSTANCE.getUserID());
        strutReq.reqHashCode = delCollectedUserCode;
        strutReq.postNamePair = postPairs;
        strutReq.header = AccountCookies.buildCookies();
        strutReq.reqTag = localRequestId;

//        创建OBAsyncRequest开启线程进行请求
        DelCollectedUserRequest request = new DelCollectedUserRequest(this);
        request.startHttpThread("executeDelCollectedUser");
        request.doRequest(strutReq);

        RequestEntry entry = new RequestEntry();
        entry.listener = listener;
        entry.request = request;
        pendingRequests.put(localRequestId, entry);
        return localRequestId;
    }

    /**
     * 查询是否已关注某用户
     *
     * @param id       联系人id
     * @param listener 监听器
     * @return 请求id
     */
    public int checkCollectedUser(String id, CheckCollectedUserListener listener) {
        int localRequestId = nextRequestId();
//        请求数据
        OBAsyncRequest.AsyncRequestStruct strutReq = new OBAsyncRequest.AsyncRequestStruct();
        Hashtable<String, String> postPairs = new Hashtable<>();

        if (!TextUtils.isEmpty(id)) {
            // Uses the same "touid" key as addCollectedUser; the answer arrives as a Boolean from
            // CheckCollectedUserRequest.
            postPairs.put("touid", id);
        }

        strutReq.url = UrlBuilder.appendCommonParams(
                ContactUrls.checkUserAttUrl +
                        AccountInfoManager.INSTANCE.getUserID());
        strutReq.reqHashCode = checkCollectedUserCode;
        strutReq.postNamePair = postPairs;
        strutReq.header = AccountCookies.buildCookies();
        strutReq.reqTag = localRequestId;

//        创建OBAsyncRequest开启线程进行请求
        CheckCollectedUserRequest request = new CheckCollectedUserRequest(this);
        request.startHttpThread("executeCheckCollectedUser");
        request.doRequest(strutReq);

        RequestEntry entry = new RequestEntry();
        entry.listener = listener;
        entry.request = request;
        pendingRequests.put(localRequestId, entry);
        return localRequestId;
    }

    /**
     * 获取已关注的用户列表
     *
     * @param pg 页号码
     * @param pz 一页大小
     * @param listener 监听器
     * @return 请求id
     */
    public int getCollectedUsers(int pg, int pz, CollectedUsersListener listener) {
        int localRequestId = nextRequestId();
//        请求数据
        OBAsyncRequest.AsyncRequestStruct strutReq = new OBAsyncRequest.AsyncRequestStruct();
        Hashtable<String, String> postPairs = new Hashtable<>();
        // Page number and size are posted as decimal strings without range checks: pg 2 and pz 20
        // send page "2" and psize "20".
        postPairs.put("page", pg + "");
        postPairs.put("psize", pz + "");

        strutReq.url = UrlBuilder.appendCommonParams(
                ContactUrls.getUsersUrl +
                        AccountInfoManager.INSTANCE.getUserID());
        strutReq.reqHashCode = getCollectedUserCode;
        strutReq.postNamePair = postPairs;
        strutReq.header = AccountCookies.buildCookies();
        strutReq.reqTag = localRequestId;

//        创建OBAsyncRequest开启线程进行请求
        GetCollectedPersonsRequest request = new GetCollectedPersonsRequest(this);
        request.startHttpThread("KGetCollectUserHashCode");
        request.doRequest(strutReq);

        RequestEntry entry = new RequestEntry();
        entry.listener = listener;
        entry.request = request;
        pendingRequests.put(localRequestId, entry);
        return localRequestId;
    }

    /**
     * 关注某群
     * @param id 群id
     * @param listener 监听器
     * @return 请求id
     */
    public int addCollectedGroup(String id, AddCollectedGroupListener listener) {
        int localRequestId = nextRequestId();
//        请求数据
        OBAsyncRequest.AsyncRequestStruct strutReq = new OBAsyncRequest.AsyncRequestStruct();
        Hashtable<String, String> postPairs = new Hashtable<>();

        if (!TextUtils.isEmpty(id)) {
            // Every group operation posts the group id under "roomid".
            postPairs.put("roomid", id);
        }

        strutReq.url = UrlBuilder.appendCommonParams(
                ContactUrls.addRoomUrl +
                        AccountInfoManager.INSTANCE.getUserID());
        strutReq.reqHashCode = addCollectedGroupCode;
        strutReq.postNamePair = postPairs;
        strutReq.header = AccountCookies.buildCookies();
        strutReq.reqTag = localRequestId;

//        创建OBAsyncRequest开启线程进行请求
        AddCollectedGroupRequest request = new AddCollectedGroupRequest(this);
        request.startHttpThread("executeAddCollectedGroup");
        request.doRequest(strutReq);

        RequestEntry entry = new RequestEntry();
        entry.listener = listener;
        entry.request = request;
        pendingRequests.put(localRequestId, entry);
        return localRequestId;
    }

    /**
     * 删除关注某群
     * @param id 群id
     * @param listener 监听器
     * @return 请求id
     */
    public int delCollectedGroup(String id, DelCollectedGroupListener listener) {
        int localRequestId = nextRequestId();
//        请求数据
        OBAsyncRequest.AsyncRequestStruct strutReq = new OBAsyncRequest.AsyncRequestStruct();
        Hashtable<String, String> postPairs = new Hashtable<>();

        if (!TextUtils.isEmpty(id)) {
            postPairs.put("roomid", id);
        }

        strutReq.url = UrlBuilder.appendCommonParams(
                ContactUrls.delRoomUrl +
                        AccountInfoManager.INSTANCE.getUserID());
        strutReq.reqHashCode = delCollectedGroupCode;
        strutReq.postNamePair = postPairs;
        strutReq.header = AccountCookies.buildCookies();
        strutReq.reqTag = localRequestId;

//        创建OBAsyncRequest开启线程进行请求
        DelCollectedUserRequest request = new DelCollectedUserRequest(this);
        request.startHttpThread("executeDelCollectedGroup");
        request.doRequest(strutReq);

        RequestEntry entry = new RequestEntry();
        entry.listener = listener;
        entry.request = request;
        pendingRequests.put(localRequestId, entry);
        return localRequestId;
    }

    /**
     * 查询是否已关注某群
     * @param id 群id
     * @param listener 监听器
     * @return 请求id
     */
    public int checkCollectedGroup(String id, CheckCollectedGroupListener listener) {
        int localRequestId = nextRequestId();
//        请求数据
        OBAsyncRequest.AsyncRequestStruct strutReq = new OBAsyncRequest.AsyncRequestStruct();
        Hashtable<String, String> postPairs = new Hashtable<>();

        if (!TextUtils.isEmpty(id)) {
            postPairs.put("roomid", id);
        }

        strutReq.url = UrlBuilder.appendCommonParams(
                ContactUrls.checkRoomAttUrl +
                        AccountInfoManager.INSTANCE.getUserID());
        strutReq.reqHashCode = checkCollectedGroupCode;
        strutReq.postNamePair = postPairs;
        strutReq.header = AccountCookies.buildCookies();
        strutReq.reqTag = localRequestId;

//        创建OBAsyncRequest开启线程进行请求
        CheckCollectedGroupRequest request = new CheckCollectedGroupRequest(this);
        // The reply becomes a Boolean only for status "0" or "1"; otherwise
        // CheckCollectedGroupRequest returns Integer 0.
        request.startHttpThread("executeCheckCollectedGroup");
        request.doRequest(strutReq);

        RequestEntry entry = new RequestEntry();
        entry.listener = listener;
        entry.request = request;
        pendingRequests.put(localRequestId, entry);
        return localRequestId;
    }

    /**
     * 获取已关注群列表
     * @param pg 页号码
     * @param pz 一页大小
     * @param listener 监听器
     * @return 请求id
     */
    public int getCollectedGroups(int pg, int pz, CollectedGroupsListener listener) {
        int localRequestId = nextRequestId();
//        请求数据
        OBAsyncRequest.AsyncRequestStruct strutReq = new OBAsyncRequest.AsyncRequestStruct();
        Hashtable<String, String> postPairs = new Hashtable<>();
        // Sent as decimal strings, as in getCollectedUsers.
        postPairs.put("page", pg + "");
        postPairs.put("psize", pz + "");

        strutReq.url = UrlBuilder.appendCommonParams(
                ContactUrls.getRoomListUrl +
                        AccountInfoManager.INSTANCE.getUserID());
        strutReq.reqHashCode = getCollectedGroupCode;
        strutReq.postNamePair = postPairs;
        strutReq.header = AccountCookies.buildCookies();
        strutReq.reqTag = localRequestId;

//        创建OBAsyncRequest开启线程进行请求
        GetCollectedGroupRequest request = new GetCollectedGroupRequest(this);
        // GetCollectedGroupRequest turns the reply into a map with "total" and "groups", which is
        // handed to CollectedGroupsListener.
        request.startHttpThread("KGetCollectGroupHashCode");
        request.doRequest(strutReq);

        RequestEntry entry = new RequestEntry();
        entry.listener = listener;
        entry.request = request;
        pendingRequests.put(localRequestId, entry);
        return localRequestId;
    }

    /**
     * 请求回调
     *
     * @param aReqeustInfo 回调数据体
     */
    @Override
    public void onRequestComplete(OBAsyncRequest.AsyncRequestStruct aReqeustInfo) {
        // reqTag was set from an int id, so it unboxes back to the key under which the entry was
        // stored.
        int reqId = (Integer) aReqeustInfo.reqTag;
        RequestEntry entry = pendingRequests.get(reqId);
        // Removed before the listener runs, so a repeated success or failure callback for the same
        // id finds no entry.
        pendingRequests.remove(reqId);
        if (entry != null) {
            if (entry.request != null) {
                // Stops the request's worker thread and drops the entry's reference to it.
                entry.request.stop_working_thread();
                entry.request = null;
            }

            // The listener gets only the cache flag and result time for add and delete requests;
            // the parsed Integer 0 is not passed on. The check replies are unboxed from Boolean to
            // boolean.
            if (entry.listener != null) {
                if (aReqeustInfo.reqHashCode == organizationRequestCode) {
                    // Cleared so the next getOrganization does not cancel an id that has already
                    // finished.
                    pendingOrganizationId = null;
                    ((OrganizationListener) entry.listener).onSuccess(
                            (ContactInfoData)aReqeustInfo.reqResultObj,
                            aReqeustInfo.oriCache,
                            aReqeustInfo.reqResultTime);
                } else if (aReqeustInfo.reqHashCode == addCollectedUserCode) {
                    ((AddCollectedUserListener) entry.listener).onSuccess(aReqeustInfo.oriCache,
                            aReqeustInfo.reqResultTime);
                } else if (aReqeustInfo.reqHashCode == delCollectedUserCode) {
                    ((DelCollectedUserListener) entry.listener).onSuccess(aReqeustInfo.oriCache,
                            aReqeustInfo.reqResultTime);
                } else if (aReqeustInfo.reqHashCode == checkCollectedUserCode) {
                    ((CheckCollectedUserListener) entry.listener).onSuccess(
                            (Boolean)(aReqeustInfo.reqResultObj),
                            aReqeustInfo.oriCache,
                            aReqeustInfo.reqResultTime
                    );
                } else if (aReqeustInfo.reqHashCode == getCollectedUserCode) {
                    ((CollectedUsersListener) entry.listener).onSuccess(
                            (HashMap<String, Object>) aReqeustInfo.reqResultObj);
                } else if (aReqeustInfo.reqHashCode == addCollectedGroupCode) {
                    ((AddCollectedGroupListener) entry.listener).onSuccess(aReqeustInfo.oriCache,
                            aReqeustInfo.reqResultTime);
                } else if (aReqeustInfo.reqHashCode == delCollectedGroupCode) {
                    ((DelCollectedGroupListener) entry.listener).onSuccess(aReqeustInfo.oriCache,
                            aReqeustInfo.reqResultTime);
                } else if (aReqeustInfo.reqHashCode == checkCollectedGroupCode) {
                    ((CheckCollectedGroupListener) entry.listener).onSuccess(
                            (Boolean)(aReqeustInfo.reqResultObj),
                            aReqeustInfo.oriCache,
                            aReqeustInfo.reqResultTime
                    );
                } else if (aReqeustInfo.reqHashCode == getCollectedGroupCode) {
                    ((CollectedGroupsListener) entry.listener).onSuccess(
                            (HashMap<String, Object>) aReqeustInfo.reqResultObj);
                }

                // Dropping the listener ensures this entry can never call it a second time.
                entry.listener = null;
            }
        }
    }

    /**
     * 请求失败
     *
     * @param aReqeustInfo 回调数据体
     */
    @Override
    public void onReqeustFailed(OBAsyncRequest.AsyncRequestStruct aReqeustInfo) {
        // Unlike onRequestComplete, the entry is removed only while it still has a listener.
        int reqId = (Integer) aReqeustInfo.reqTag;
        RequestEntry entry = pendingRequests.get(reqId);
        if (entry != null && entry.listener != null) {
            pendingRequests.remove(reqId);
            if (entry.request != null) {
                entry.request.stop_working_thread();
                entry.request = null;
            }

            if (entry.listener != null) {
                // Failure listeners receive connectionCode, requestCode and the userDef error
                // fields; fields of those names are what this package's parsers set on
                // mRequestData from a reply's "code" and "msg".
                if (aReqeustInfo.reqHashCode == organizationRequestCode) {
                    // Cleared as on success, so a later getOrganization has nothing to cancel.
                    pendingOrganizationId = null;
                    ((OrganizationListener) entry.listener).onFailed(
                            aReqeustInfo.connectionCode,
                            aReqeustInfo.requestCode,
                            aReqeustInfo.userDefErrorCode,
                            aReqeustInfo.userDefErrorMsg);
                } else if (aReqeustInfo.reqHashCode == addCollectedUserCode) {
                    ((AddCollectedUserListener) entry.listener).onFailed(
                            aReqeustInfo.connectionCode,
                            aReqeustInfo.requestCode,
                            aReqeustInfo.userDefErrorCode,
                            aReqeustInfo.userDefErrorMsg);
                } else if (aReqeustInfo.reqHashCode == delCollectedUserCode) {
                    ((DelCollectedUserListener) entry.listener).onFailed(
                            aReqeustInfo.connectionCode,
                            aReqeustInfo.requestCode,
                            aReqeustInfo.userDefErrorCode,
                            aReqeustInfo.userDefErrorMsg);
                } else if (aReqeustInfo.reqHashCode == checkCollectedUserCode) {
                    ((CheckCollectedUserListener) entry.listener).onFailed(
                            aReqeustInfo.connectionCode,
                            aReqeustInfo.requestCode,
                            aReqeustInfo.userDefErrorCode,
                            aReqeustInfo.userDefErrorMsg);
                } else if (aReqeustInfo.reqHashCode == delCollectedUserCode) {
                    ((CheckCollectedUserListener) entry.listener).onFailed(
                            aReqeustInfo.connectionCode,
                            aReqeustInfo.requestCode,
                            aReqeustInfo.userDefErrorCode,
                            aReqeustInfo.userDefErrorMsg);
                } else if (aReqeustInfo.reqHashCode == getCollectedUserCode) {
                    ((CollectedUsersListener) entry.listener).onFailed(
                            aReqeustInfo.connectionCode,
                            aReqeustInfo.requestCode,
                            aReqeustInfo.userDefErrorCode,
                            aReqeustInfo.userDefErrorMsg);
                } else if (aReqeustInfo.reqHashCode == addCollectedGroupCode) {
                    ((AddCollectedGroupListener) entry.listener).onFailed(
                            aReqeustInfo.connectionCode,
                            aReqeustInfo.requestCode,
                            aReqeustInfo.userDefErrorCode,
                            aReqeustInfo.userDefErrorMsg);
                } else if (aReqeustInfo.reqHashCode == delCollectedGroupCode) {
                    ((DelCollectedGroupListener) entry.listener).onFailed(
                            aReqeustInfo.connectionCode,
                            aReqeustInfo.requestCode,
                            aReqeustInfo.userDefErrorCode,
                            aReqeustInfo.userDefErrorMsg);
                } else if (aReqeustInfo.reqHashCode == checkCollectedGroupCode) {
                    ((CheckCollectedGroupListener) entry.listener).onFailed(
                            aReqeustInfo.connectionCode,
                            aReqeustInfo.requestCode,
                            aReqeustInfo.userDefErrorCode,
                            aReqeustInfo.userDefErrorMsg);
                } else if (aReqeustInfo.reqHashCode == getCollectedGroupCode) {
                    ((CollectedGroupsListener) entry.listener).onFailed(
                            aReqeustInfo.connectionCode,
                            aReqeustInfo.requestCode,
                            aReqeustInfo.userDefErrorCode,
                            aReqeustInfo.userDefErrorMsg);
                }

                // Dropping the listener ensures this entry can never call it a second time.
                entry.listener = null;
            }

        }
    }

    /**
     * 具体请求体
     */
    private class RequestEntry {
        /**
         * The live request, stopped and nulled by whichever callback arrives.
         */
        public OBAsyncRequest request = null;   ///请求发起的对象
        /**
         * Held as Object and cast by the callbacks according to reqHashCode, so its type must
         * match the request that was started.
         */
        public Object listener = null;          ///回调对象
        public Object extra = null;        ///额外信息
    }

    /**
     * Organization callbacks: onSuccess gets the parsed ContactInfoData with a cache flag and
     * result time, while onFailed gets connection, request and server error codes. At most one
     * method is called per request, and none at all after cancel.
     */
    public interface OrganizationListener {
        void onSuccess(ContactInfoData cInfoData, boolean isCache, long timeStamp);

        void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
               String userDefErrorMsg);
    }

    /**
     * Success carries only the cache flag and time stamp; the server's code is not passed through.
     */
    public interface AddCollectedUserListener {
        void onSuccess(boolean isCache, long timeStamp);

        void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
               String userDefErrorMsg);
    }

    /**
     * Success carries only the cache flag and time stamp; the server's code is not passed through.
     */
    public interface DelCollectedUserListener {
        void onSuccess(boolean isCache, long timeStamp);

        void onFailed( int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }

    /**
     * isCollected is unboxed from the Boolean returned by CheckCollectedUserRequest.
     */
    public interface CheckCollectedUserListener {
        void onSuccess(boolean isCollected, boolean isCache, long timeStamp);

        void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
               String userDefErrorMsg);
    }

    /**
     * Receives the map produced by GetCollectedPersonsRequest for the requested page.
     */
    public interface CollectedUsersListener {
        void onSuccess(HashMap<String, Object> result);

        void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
               String userDefErrorMsg);
    }

    /**
     * Success carries only the cache flag and time stamp; the server's code is not passed through.
     */
    public interface AddCollectedGroupListener {
        void onSuccess(boolean cache, long timeStamp);

        void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
               String userDefErrorMsg);
    }

    /**
     * Used by delCollectedGroup; success carries only the cache flag and time stamp.
     */
    public interface DelCollectedGroupListener {
        void onSuccess(boolean isCache, long timeStamp);

        void onFailed( int connectionCode, int requestCode, int userDefErrorCode,
                String userDefErrorMsg);
    }

    /**
     * isCollected is unboxed from the reply parsed by CheckCollectedGroupRequest.
     */
    public interface CheckCollectedGroupListener {
        void onSuccess(boolean isCollected, boolean isCache, long timeStamp);

        void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
               String userDefErrorMsg);
    }

    /**
     * The map holds "total" as an Integer and, when the reply has a list, "groups" as an ArrayList
     * of MGroupInfo.
     */
    public interface CollectedGroupsListener {
        void onSuccess(HashMap<String, Object> result);

        void onFailed(int connectionCode, int requestCode, int userDefErrorCode,
               String userDefErrorMsg);
    }
}
