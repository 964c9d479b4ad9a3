/*
 * Builds and tracks HTTP requests for chat-group operations: looking up a user's or group's info,
 * creating, quitting, joining or renaming a group, listing its members, fetching its QR code, and
 * resolving or joining by such a code. Each public request method takes a fresh id and fills an
 * AsyncRequestStruct with the URL, form fields, cookie header, a numeric reqHashCode and the id as
 * reqTag. It then starts a request object and stores that object and the caller's callback in
 * pendingRequests under the id. The shared instance is the callback for every request, so
 * onRequestComplete and onReqeustFailed find the entry through reqTag and choose the callback
 * interface from reqHashCode.
 */
package com.valtarix.moa.im.group;

import android.text.TextUtils;

import com.valtarix.android.foundation.connection.OBAsyncRequest;
import com.valtarix.android.foundation.connection.OBAsyncRequest.AsyncRequestStruct;
import com.valtarix.android.foundation.connection.OBAsyncRequest.OBAsyncRequestCallback;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.api.AccountCookies;
import com.valtarix.moa.contact.userinfo.MGroupInfo;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.im.data.QrCodeInfo;
import com.valtarix.moa.im.utils.ApiUrls;
import com.valtarix.moa.url.UrlBuilder;

import java.util.Hashtable;
import java.util.List;

/**
 * One instance is the OBAsyncRequestCallback handed to every request object it creates, so results
 * from all ten request types come back through the two dispatch methods near the end.
 */
public class GroupRequestManager implements OBAsyncRequestCallback {
    /**
     * Set lazily by getInstance on first use and not reassigned afterwards.
     */
    private static GroupRequestManager instance = null;
    /**
     * Post-incremented per request, so ids run 0, 1, 2 and so on; past Integer.MAX_VALUE it wraps
     * to negative values, which still work as table keys.
     */
    private int requestCounter = 0;
    /**
     * Maps each id returned to a caller to its request object and callback; an entry leaves the
     * table on cancel, on completion, or on failure while its callback is still set.
     */
    private Hashtable<Integer, PendingRequest> pendingRequests;
    /**
     * Each value equals a literal reqHashCode that one request method sets and both dispatch
     * methods test, so the two must be kept in step when edited.
     */
    private final int friendInfoCode;
    private final int groupInfoCode;
    private final int createGroupCode;
    private final int quitGroupCode;
    private final int groupUsersCode;
    private final int updateGroupCode;
    private final int joinGroupCode;
    private final int qrCodeCode;
    private final int groupInfoByCodeCode;
    private final int joinGroupByCodeCode;

    private GroupRequestManager() {
        pendingRequests = new Hashtable<Integer, GroupRequestManager.PendingRequest>();
        friendInfoCode = 573992961; // 0x22367001
        groupInfoCode = 573992962;// 0x22367002
        createGroupCode = 573992963; // 0x22367003
        quitGroupCode = 573992964;// 0x22367004
        groupUsersCode = 573992965;// 0x22367005
        // Update is 573992967 and join is 573992966, the reverse of their declaration order; the
        // dispatch methods map 573992966 to JoinGroupCallback and 573992967 to
        // UpdateGroupInfoCallback.
        updateGroupCode = 573992967;// 0x22367007
        joinGroupCode = 573992966;// 0x22367006
        qrCodeCode = 573992968;// 0x22367008
        groupInfoByCodeCode = 573992969;// 0x22367009
        // The hex form 0x22367010 is 16 above 0x22367000, so this code is 573992976 and not the
        // number right after 573992969; the join-by-code branches test 573992976.
        joinGroupByCodeCode = 573992976;// 0x22367010
    }

    /**
     * Both the synchronized modifier and the inner block lock GroupRequestManager.class, so
     * concurrent first calls still create just one instance.
     */
    public static synchronized GroupRequestManager getInstance() {
        synchronized (GroupRequestManager.class) {
            if (instance == null) {
                instance = new GroupRequestManager();
            }
            GroupRequestManager groupRequestManager = instance;
            return groupRequestManager;
        }
    }

    /**
     * Returns the old value, so a counter at 5 yields id 5 and leaves 6 for the next call.
     */
    private int nextRequestId() {
        return requestCounter++;
    }

    /**
     * The entry is removed before its request is cancelled and its thread stopped, so a result
     * that still arrives finds no entry in either dispatch method and reaches no callback. An
     * unknown or already finished id finds nothing, and the call does nothing.
     */
    public void cancelRequest(int reqId) {
        PendingRequest pr = pendingRequests.get(Integer
                .valueOf(reqId));
        pendingRequests.remove(Integer.valueOf(reqId));
        if (pr != null) {
            pr.request.cancelRequest();
            pr.request.stop_working_thread();
            pr.callback = null;
        }
    }

    /**
     * detail is sent as "1" when true and "0" when false. A null uid makes Hashtable.put throw
     * NullPointerException before any request starts, because Hashtable rejects null values.
     */
    public int getFriendInfo(String uid, boolean detail,
            FriendInfoCallback frCallback) {
        int rId = nextRequestId();
        AsyncRequestStruct struct = new AsyncRequestStruct();
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("otheruid", uid);
        if (detail) {
            params.put("detail", "1");
        } else {
            params.put("detail", "0");
        }
        // Every request method builds its endpoint this way: base URL with the signed-in user's id
        // appended directly, then UrlBuilder.appendCommonParams.
        String url = ApiUrls.userInfoUrl + AccountInfoManager.INSTANCE.getUserID();
        url = UrlBuilder.appendCommonParams(url);
        struct.url = url;
        // The dispatch methods test 573992961 to cast the callback to FriendInfoCallback and the
        // result to MUserInfo.
        struct.reqHashCode = 573992961;
        struct.postNamePair = params;
        struct.header = AccountCookies.buildCookies();
        // The id rides in reqTag so the dispatch methods can find this entry again; they cast it
        // back to Integer.
        struct.reqTag = Integer.valueOf(rId);
        GetFriendInfoRequest request = new GetFriendInfoRequest(this);
        request.startHttpThread("executeGetFriendInfo");
        request.doRequest(struct);
        // The id is returned so the caller can later hand it to cancelRequest.
        PendingRequest pr = new PendingRequest();
        pr.callback = frCallback;
        pr.request = request;
        pendingRequests.put(Integer.valueOf(rId), pr);
        return rId;
    }

    /**
     * roomIds goes out as one "roomids" field, and success delivers a List<MGroupInfo>. A null
     * roomIds throws NullPointerException from Hashtable.put.
     */
    public int getGroupInfo(String roomIds, GroupInfoCallback gCallback) {
        int rId = nextRequestId();
        AsyncRequestStruct struct = new AsyncRequestStruct();
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("roomids", roomIds);
        String url = ApiUrls.roomInfoUrl + AccountInfoManager.INSTANCE.getUserID();
        url = UrlBuilder.appendCommonParams(url);
        struct.url = url;
        struct.reqHashCode = 573992962;
        struct.postNamePair = params;
        struct.header = AccountCookies.buildCookies();
        struct.reqTag = Integer.valueOf(rId);
        GetGroupInfoRequest request = new GetGroupInfoRequest(this);
        request.startHttpThread("KGetGroupInfoHashCode");
        request.doRequest(struct);
        PendingRequest pr = new PendingRequest();
        pr.callback = gCallback;
        pr.request = request;
        pendingRequests.put(Integer.valueOf(rId), pr);
        return rId;
    }

    /**
     * An empty or null name or user-id string is left out of the form instead of being sent blank;
     * success passes the result object as a String.
     */
    public int createGroup(String roomName, String uIds,
            CreateGroupCallback callback) {
        int rId = nextRequestId();
        AsyncRequestStruct struct = new AsyncRequestStruct();
        Hashtable<String, String> params = new Hashtable<String, String>();
        if (!TextUtils.isEmpty(roomName)) {
            // A 20-character name keeps only its first 16 characters, while a name of exactly 16
            // is sent unchanged.
            if (roomName.length() > 16) {
                roomName = roomName.substring(0, 16);
            }
            params.put("name", roomName);
        }
        if (!TextUtils.isEmpty(uIds)) {
            params.put("userIds", uIds);
        }
        String url = ApiUrls.createRoomUrl + AccountInfoManager.INSTANCE.getUserID();
        url = UrlBuilder.appendCommonParams(url);
        struct.url = url;
        struct.reqHashCode = 573992963;
        struct.postNamePair = params;
        struct.header = AccountCookies.buildCookies();
        struct.reqTag = Integer.valueOf(rId);
        CreateGroupRequest request = new CreateGroupRequest(this);
        request.startHttpThread("executeCreateGroup");
        request.doRequest(struct);
        PendingRequest pr = new PendingRequest();
        pr.callback = callback;
        pr.request = request;
        pendingRequests.put(Integer.valueOf(rId), pr);
        return rId;
    }

    /**
     * Sends the same form fields as joinGroup, roomid and userIds, each omitted when empty, but to
     * quitRoomUrl with code 573992964; success carries only the cache flag and result time.
     */
    public int quitGroup(String roomId, String uId, QuitGroupCallback callback) {
        int rId = nextRequestId();
        AsyncRequestStruct struct = new AsyncRequestStruct();
        Hashtable<String, String> params = new Hashtable<String, String>();
        if (!TextUtils.isEmpty(roomId)) {
            params.put("roomid", roomId);
        }
        if (!TextUtils.isEmpty(uId)) {
            params.put("userIds", uId);
        }
        String url = ApiUrls.quitRoomUrl + AccountInfoManager.INSTANCE.getUserID();
        url = UrlBuilder.appendCommonParams(url);
        struct.url = url;
        struct.reqHashCode = 573992964;
        struct.postNamePair = params;
        struct.header = AccountCookies.buildCookies();
        struct.reqTag = Integer.valueOf(rId);
        QuitGroupRequest request = new QuitGroupRequest(this);
        request.startHttpThread("executeQuitGroup");
        request.doRequest(struct);
        PendingRequest pr = new PendingRequest();
        pr.callback = callback;
        pr.request = request;
        pendingRequests.put(Integer.valueOf(rId), pr);
        return rId;
    }

    /**
     * detail is always "1", and roomid is omitted when the id is empty; success delivers a
     * List<MUserInfo>.
     */
    public int getGroupUsers(String id, GroupUsersCallback callback) {
        int rId = nextRequestId();
        AsyncRequestStruct struct = new AsyncRequestStruct();
        Hashtable<String, String> params = new Hashtable<String, String>();
        if (!TextUtils.isEmpty(id)) {
            params.put("roomid", id);
        }
        params.put("detail", "1");
        String url = ApiUrls.roomUserListUrl + AccountInfoManager.INSTANCE.getUserID();
        url = UrlBuilder.appendCommonParams(url);
        struct.url = url;
        struct.reqHashCode = 573992965;
        struct.postNamePair = params;
        struct.header = AccountCookies.buildCookies();
        struct.reqTag = Integer.valueOf(rId);
        GetGroupUsersRequest request = new GetGroupUsersRequest(this);
        request.startHttpThread("executeGetGroupUsers");
        request.doRequest(struct);
        PendingRequest pr = new PendingRequest();
        pr.callback = callback;
        pr.request = request;
        pendingRequests.put(Integer.valueOf(rId), pr);
        return rId;
    }

    /**
     * Empty id or name is left out. UpdateGroupInfoCallback has only onSuccess and onReqeustFailed
     * has no branch for 573992967, so on failure the entry is removed and the request stopped, but
     * the caller receives no call.
     */
    public int updateGroupInfo(String id, String name,
            UpdateGroupInfoCallback callback) {
        int rId = nextRequestId();
        AsyncRequestStruct struct = new AsyncRequestStruct();
        Hashtable<String, String> params = new Hashtable<String, String>();
        if (!TextUtils.isEmpty(id)) {
            params.put("roomid", id);
        }
        if (!TextUtils.isEmpty(name)) {
            params.put("name", name);
        }
        String url = ApiUrls.updateRoomInfoUrl + AccountInfoManager.INSTANCE.getUserID();
        url = UrlBuilder.appendCommonParams(url);
        struct.url = url;
        struct.reqHashCode = 573992967;
        struct.postNamePair = params;
        struct.header = AccountCookies.buildCookies();
        struct.reqTag = Integer.valueOf(rId);
        UpdateGroupInfoRequest request = new UpdateGroupInfoRequest(this);
        request.startHttpThread("KUpdateGroupInfoHashCode");
        request.doRequest(struct);
        PendingRequest pr = new PendingRequest();
        pr.callback = callback;
        pr.request = request;
        pendingRequests.put(Integer.valueOf(rId), pr);
        return rId;
    }

    public int joinGroup(String roomId, String uId, JoinGroupCallback callback) {
        int rId = nextRequestId();
        AsyncRequestStruct struct = new AsyncRequestStruct();
        Hashtable<String, String> params = new Hashtable<String, String>();
        if (!TextUtils.isEmpty(roomId)) {
            params.put("roomid", roomId);
        }
        if (!TextUtils.isEmpty(uId)) {
            params.put("userIds", uId);
        }
        String url = ApiUrls.joinRoomUrl + AccountInfoManager.INSTANCE.getUserID();
        url = UrlBuilder.appendCommonParams(url);
        struct.url = url;
        struct.reqHashCode = 573992966;
        struct.postNamePair = params;
        struct.header = AccountCookies.buildCookies();
        struct.reqTag = Integer.valueOf(rId);
        JoinGroupRequest request = new JoinGroupRequest(this);
        request.startHttpThread("executeJoinGroup");
        request.doRequest(struct);
        PendingRequest pr = new PendingRequest();
        pr.callback = callback;
        pr.request = request;
        pendingRequests.put(Integer.valueOf(rId), pr);
        return rId;
    }

    /**
     * This field is named "roomId", unlike the "roomid" the other room requests send; a null
     * roomId throws NullPointerException from Hashtable.put, and success delivers a QrCodeInfo.
     */
    public int getQrCode(String roomId, QrCodeCallback callback) {
        int rId = nextRequestId();
        AsyncRequestStruct struct = new AsyncRequestStruct();
        String url = ApiUrls.qrcodeUrl + AccountInfoManager.INSTANCE.getUserID();
        url = UrlBuilder.appendCommonParams(url);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("roomId", roomId);
        struct.url = url;
        struct.postNamePair = params;
        struct.reqHashCode = 573992968;
        struct.header = AccountCookies.buildCookies();
        struct.reqTag = Integer.valueOf(rId);
        GetQrCodeRequest request = new GetQrCodeRequest(this);
        request.startHttpThread("KGetQrCodeHashCode");
        request.doRequest(struct);
        PendingRequest pr = new PendingRequest();
        pr.callback = callback;
        pr.request = request;
        pendingRequests.put(Integer.valueOf(rId), pr);
        return rId;
    }

    /**
     * A null code throws NullPointerException from Hashtable.put; success delivers one MGroupInfo.
     */
    public int getGroupInfoByCode(String code, GroupInfoByCodeCallback callback) {
        int rId = nextRequestId();
        AsyncRequestStruct struct = new AsyncRequestStruct();
        String url = ApiUrls.roomInfoByCodeUrl + AccountInfoManager.INSTANCE.getUserID();
        url = UrlBuilder.appendCommonParams(url);
        Hashtable<String, String> params = new Hashtable<String, String>();
        params.put("qrCode", code);
        struct.url = url;
        struct.postNamePair = params;
        struct.reqHashCode = 573992969;
        struct.header = AccountCookies.buildCookies();
        struct.reqTag = Integer.valueOf(rId);
        GetGroupInfoByCodeRequest request = new GetGroupInfoByCodeRequest(this);
        request.startHttpThread("KGetGroupInfoByCodeHashCode");
        request.doRequest(struct);
        PendingRequest pr = new PendingRequest();
        pr.callback = callback;
        pr.request = request;
        pendingRequests.put(Integer.valueOf(rId), pr);
        return rId;
    }

    public int joinGroupByCode(String code, JoinGroupByCodeCallback callback) {
        int rId = nextRequestId();
        AsyncRequestStruct struct = new AsyncRequestStruct();
        String url = ApiUrls.joinRoomByCodeUrl + AccountInfoManager.INSTANCE.getUserID();
        url = UrlBuilder.appendCommonParams(url);
        Hashtable<String, String> params = new Hashtable<String, String>();
        // String.valueOf turns a null code into the text "null", so unlike getGroupInfoByCode this
        // call does not throw on null.
        params.put("qrCode", String.valueOf(code));
        struct.url = url;
        struct.postNamePair = params;
        struct.reqHashCode = 573992976;
        struct.header = AccountCookies.buildCookies();
        struct.reqTag = Integer.valueOf(rId);
        JoinGroupByCodeRequest request = new JoinGroupByCodeRequest(this);
        request.startHttpThread("KJoinGroupByCodeHashCode");
        request.doRequest(struct);
        PendingRequest pr = new PendingRequest();
        pr.callback = callback;
        pr.request = request;
        pendingRequests.put(Integer.valueOf(rId), pr);
        return rId;
    }

    /**
     * Reads the id from reqTag, removes the entry, stops its worker thread, then uses reqHashCode
     * to choose both the callback interface and the type the result is cast to. A cancelled id has
     * no entry, so no callback runs.
     */
    @Override
    public void onRequestComplete(AsyncRequestStruct as) {
        // reqTag must be the Integer set by a request method; any other tag throws
        // ClassCastException here.
        int rId = ((Integer) as.reqTag).intValue();
        PendingRequest pr = pendingRequests
                .get(Integer.valueOf(rId));
        pendingRequests.remove(Integer.valueOf(rId));
        if (pr != null) {
            if (pr.request != null) {
                pr.request.stop_working_thread();
                pr.request = null;
            }
            if (pr.callback != null) {
                // Each cast depends on the request class for that code producing the matching
                // type; for example 573992962 expects a List<MGroupInfo>, and any other object
                // throws ClassCastException. Quit, join and update report only oriCache and
                // reqResultTime, and join-by-code reports nothing.
                if (as.reqHashCode == 573992961) {
                    ((FriendInfoCallback) pr.callback).onSuccess(
                            (MUserInfo) as.reqResultObj, as.oriCache,
                            as.reqResultTime);
                } else if (as.reqHashCode == 573992962) {
                    ((GroupInfoCallback) pr.callback).onSuccess(
                            (List<MGroupInfo>) as.reqResultObj, as.oriCache,
                            as.reqResultTime);
                } else if (as.reqHashCode == 573992963) {
                    ((CreateGroupCallback) pr.callback).onSuccess(
                            (String) as.reqResultObj, as.oriCache,
                            as.reqResultTime);
                } else if (as.reqHashCode == 573992964) {
                    ((QuitGroupCallback) pr.callback).onSuccess(as.oriCache,
                            as.reqResultTime);
                } else if (as.reqHashCode == 573992965) {
                    ((GroupUsersCallback) pr.callback).onSuccess(
                            (List<MUserInfo>) as.reqResultObj, as.oriCache,
                            as.reqResultTime);
                } else if (as.reqHashCode == 573992966) {
                    ((JoinGroupCallback) pr.callback).onSuccess(as.oriCache,
                            as.reqResultTime);
                } else if (as.reqHashCode == 573992967) {
                    ((UpdateGroupInfoCallback) pr.callback).onSuccess(
                            as.oriCache, as.reqResultTime);
                } else if (as.reqHashCode == 573992968) {
                    ((QrCodeCallback) pr.callback)
                            .onSuccess((QrCodeInfo) as.reqResultObj);
                } else if (as.reqHashCode == 573992969) {
                    ((GroupInfoByCodeCallback) pr.callback)
                            .onSuccess((MGroupInfo) as.reqResultObj);
                } else if (as.reqHashCode == 573992976) {
                    ((JoinGroupByCodeCallback) pr.callback).onSuccess();
                }
                // Clearing the callback means this entry cannot deliver a second result.
                pr.callback = null;
            }
        }
    }

    /**
     * Unlike onRequestComplete, this acts only when the entry exists and still has a callback: it
     * removes the entry, stops the thread and passes the connection code, request code and the
     * user-defined error code and message to onError.
     */
    @Override
    public void onReqeustFailed(AsyncRequestStruct as) {
        int rId = ((Integer) as.reqTag).intValue();
        PendingRequest pr = pendingRequests
                .get(Integer.valueOf(rId));
        // An entry whose callback is already null stays in the table untouched.
        if (!(pr == null || pr.callback == null)) {
            pendingRequests.remove(Integer.valueOf(rId));
            if (pr.request != null) {
                pr.request.stop_working_thread();
                pr.request = null;
            }
            if (pr.callback != null) {
                // Codes map as in onRequestComplete, except 573992967, which has no branch because
                // UpdateGroupInfoCallback declares no onError; that callback is cleared without
                // being called.
                if (as.reqHashCode == 573992961) {
                    ((FriendInfoCallback) pr.callback).onError(
                            as.connectionCode, as.requestCode,
                            as.userDefErrorCode, as.userDefErrorMsg);
                } else if (as.reqHashCode == 573992962) {
                    ((GroupInfoCallback) pr.callback).onError(
                            as.connectionCode, as.requestCode,
                            as.userDefErrorCode, as.userDefErrorMsg);
                } else if (as.reqHashCode == 573992963) {
                    ((CreateGroupCallback) pr.callback).onError(
                            as.connectionCode, as.requestCode,
                            as.userDefErrorCode, as.userDefErrorMsg);
                } else if (as.reqHashCode == 573992964) {
                    ((QuitGroupCallback) pr.callback).onError(
                            as.connectionCode, as.requestCode,
                            as.userDefErrorCode, as.userDefErrorMsg);
                } else if (as.reqHashCode == 573992965) {
                    ((GroupUsersCallback) pr.callback).onError(
                            as.connectionCode, as.requestCode,
                            as.userDefErrorCode, as.userDefErrorMsg);
                } else if (as.reqHashCode == 573992966) {
                    ((JoinGroupCallback) pr.callback).onError(
                            as.connectionCode, as.requestCode,
                            as.userDefErrorCode, as.userDefErrorMsg);
                } else if (as.reqHashCode == 573992968) {
                    ((QrCodeCallback) pr.callback).onError(as.connectionCode,
                            as.requestCode, as.userDefErrorCode,
                            as.userDefErrorMsg);
                } else if (as.reqHashCode == 573992969) {
                    ((GroupInfoByCodeCallback) pr.callback).onError(
                            as.connectionCode, as.requestCode,
                            as.userDefErrorCode, as.userDefErrorMsg);
                } else if (as.reqHashCode == 573992976) {
                    ((JoinGroupByCodeCallback) pr.callback).onError(
                            as.connectionCode, as.requestCode,
                            as.userDefErrorCode, as.userDefErrorMsg);
                }
                pr.callback = null;
            }
        }
    }

    /**
     * onSuccess takes no arguments, and the dispatcher does not read reqResultObj for this code.
     */
    public interface JoinGroupByCodeCallback {
        void onSuccess();

        void onError(int connectionCode, int requestCode, int errorCode, String errorMsg);
    }

    public interface GroupInfoByCodeCallback {
        void onError(int connectionCode, int requestCode, int errorCode, String errorMsg);

        void onSuccess(MGroupInfo groupInfo);
    }

    public interface QrCodeCallback {
        void onError(int connectionCode, int requestCode, int errorCode, String errorMsg);

        void onSuccess(QrCodeInfo qrCodeInfo);
    }

    public interface JoinGroupCallback {
        void onError(int connectionCode, int requestCode, int errorCode, String errorMsg);

        void onSuccess(boolean fromCache, long resultTime);
    }

    public interface UpdateGroupInfoCallback {
        void onSuccess(boolean fromCache, long resultTime);
    }

    public interface GroupUsersCallback {
        void onError(int connectionCode, int requestCode, int errorCode, String errorMsg);

        void onSuccess(List<MUserInfo> users, boolean fromCache, long resultTime);
    }

    public interface QuitGroupCallback {
        void onError(int connectionCode, int requestCode, int errorCode, String errorMsg);

        void onSuccess(boolean fromCache, long resultTime);
    }

    public interface CreateGroupCallback {
        void onError(int connectionCode, int requestCode, int errorCode, String errorMsg);

        void onSuccess(String result, boolean fromCache, long resultTime);
    }

    public interface GroupInfoCallback {
        void onError(int connectionCode, int requestCode, int errorCode, String errorMsg);

        void onSuccess(List<MGroupInfo> groups, boolean fromCache, long resultTime);
    }

    public interface FriendInfoCallback {
        void onError(int connectionCode, int requestCode, int errorCode, String errorMsg);

        void onSuccess(MUserInfo userInfo, boolean fromCache, long resultTime);
    }

    // Request in flight together with the callback waiting for its result
    private class PendingRequest {
        /**
         * The dispatch methods set this to null after stopping the request's worker thread.
         */
        public OBAsyncRequest request = null;
        /**
         * Held as Object; the dispatch methods cast it to the interface that matches the request's
         * reqHashCode, so it must implement that interface.
         */
        public Object callback = null;
        public Object extra = null;
    }
}
