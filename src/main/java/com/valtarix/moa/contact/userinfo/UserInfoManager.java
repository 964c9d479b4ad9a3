/*
 * Process-wide lookup for user profiles, trying in order the logged-in account, a built-in
 * account, the contact directory, an in-memory LRU cache, the SQLite store and finally a server
 * request. Group lookups start at the memory cache. A memory-cache miss or forced update posts the
 * disk read to a private worker thread. Results reach callers only as EventBus posts of MUserInfo
 * or MGroupInfo. Pending-id sets stop duplicate lookups while one is in flight. init must run with
 * a user id before the database has an open handle.
 */
package com.valtarix.moa.contact.userinfo;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.im.group.GroupRequestManager;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public class UserInfoManager {

    /**
     * Created eagerly, so the worker thread starts when the class is loaded.
     */
    private static UserInfoManager instance = new UserInfoManager();

    private HandlerThread workerThread;
    private Handler workerHandler;
    Handler mainHandler;

    /**
     * Each cache holds up to 1024 entries and drops the least recently accessed one beyond that.
     */
    LruCache2<String, MUserInfo> userInfoCache;
    LruCache2<String, MGroupInfo> groupInfoCache;

    /**
     * Ids with a lookup in flight. They are added on the calling thread and removed through
     * main-looper posts or the server callbacks.
     */
    final HashSet<String> pendingUserIds = new HashSet<>();
    final HashSet<String> pendingGroupIds = new HashSet<>();

    UserInfoDatabase database;

    private boolean initialized;
    private String currentUserId;

    private UserInfoManager() {
        userInfoCache = new LruCache2<>(1024);
        groupInfoCache = new LruCache2<>(1024);

        // A single worker thread runs disk reads one at a time, in the order they were posted.
        workerThread = new HandlerThread("UserInfoManager");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        mainHandler = new Handler(Looper.getMainLooper());

        database = new UserInfoDatabase();

        initialized = false;
    }

    public static UserInfoManager getInstance() {
        return instance;
    }

    /**
     * The database is reopened only when not initialized or when the id changes. Example: init(a)
     * twice opens once, then init(b) opens again.
     */
    public void init(Context context, String userId) {
        if (!TextUtils.isEmpty(userId)) {
            if (!initialized || currentUserId == null || !currentUserId.equals(userId)) {
                initialized = true;
                currentUserId = userId;
                database.open(context, userId);
            }
            QLog.i("UserInfoManager", "init : " + currentUserId + ", " + initialized);
        } else {
            QLog.e("UserInfoManager", "init, appkey or userId is null.");
        }
    }

    /**
     * True when initialized and the ids match. An empty id on either side also counts as a match.
     */
    public boolean isCurrentUser(String userId) {
        return initialized
                && (TextUtils.isEmpty(userId) || TextUtils.isEmpty(currentUserId)
                || currentUserId.equals(userId));
    }

    /**
     * Clears both memory caches and closes the database, so later lookups miss until init opens it
     * again.
     */
    public void uninit() {
        QLog.i("MOA_ContactModule", "uninit " + initialized);
        if (initialized) {
            if (userInfoCache != null) {
                userInfoCache.evictAll();
            }
            if (groupInfoCache != null) {
                groupInfoCache.evictAll();
            }
            initialized = false;
            currentUserId = null;
            database.close();
        }
    }

    public void saveUserInfo(MUserInfo userInfo) {
        // Profiles without an id or a name are not stored. The write runs on the caller's thread.
        if (userInfo == null || TextUtils.isEmpty(userInfo.mUserId) || TextUtils.isEmpty(userInfo.mUserName) || database == null) {
            return;
        }

        database.putUserInfo(userInfo);
    }

    public MUserInfo getUserInfo(final String userId, final boolean forceUpdate) {
        if (userId == null) {
            return null;
        }

        // The logged-in user is built fresh from account fields on every call and never cached or
        // fetched.
        if (AccountInfoManager.INSTANCE.isLogin() && userId.equals(AccountInfoManager.INSTANCE.getUserID())) {
            MUserInfo user = new MUserInfo();
            user.mUserId = AccountInfoManager.INSTANCE.getUserID();
            user.mUserName = AccountInfoManager.INSTANCE.getUserName();
            user.mMobile = AccountInfoManager.INSTANCE.getmUserPhone();
            user.mImgUrl = AccountInfoManager.INSTANCE.getUserPortrait();
            user.mGender = AccountInfoManager.INSTANCE.getUserGender();
            return user;
        }

        //快服小秘书
        if (userId.equals("KEFU148723879290972")){
            // This fixed id gets a profile built in code, with no cache, disk or server step.
            MUserInfo user = new MUserInfo();
            user.mUserId = userId;
            user.mUserName = "好瓣小秘书";
            user.mImgUrl = "drawable://2130837643";
            user.mMobile = "1234567890";
            user.mGender = 2;
            return user;
        }

        // Directory entries win over the caches, so a person found there is never read from disk
        // or the server by this method.
        Person p = ContactUtils.findPersonById(userId);
        if (p != null) {
            MUserInfo user = new MUserInfo();
            user.mUserId = p.mUid;
            user.mUserName = p.mRealName;
            user.mImgUrl = p.mImageUrl;
            user.mMobile = p.mMobile;
            user.mGender = p.mGender;
            return user;
        }

        MUserInfo userInfo = userInfoCache.get(userId);
        // A forced update skips this early return, but the cached value is still what the method
        // returns at the end.
        if (userInfo != null && !forceUpdate) {
            return userInfo;
        }

        // While a lookup is pending, the method returns null, even on a forced update with a
        // cached value.
        if (pendingUserIds.contains(userId)) {
            return null;
        } else {
            pendingUserIds.add(userId);
        }

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                MUserInfo userInfo = null;
                if (database != null) {
                    userInfo = database.getUserInfo(userId);
                }

                if (userInfo != null) {
                    final MUserInfo userInfo2 = userInfo;
                    // A disk hit fills the memory cache, so the next call returns synchronously.
                    userInfoCache.put(userInfo.mUserId, userInfo);

                    // On a forced update the disk copy is not posted, because the server reply
                    // posts the newer one through FriendInfoCallback.
                    if (!forceUpdate) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                EventBus.getDefault().post(userInfo2);
                            }
                        });
                    }

                    // Posts on one handler run in order, so the id leaves the pending set after
                    // the event above has been delivered.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            pendingUserIds.remove(userId);
                        }
                    });
                }

                // Runs when forced or on a disk miss. For example, a forced refresh with a disk
                // hit clears the pending id, posts nothing from disk, then posts the server
                // result.
                if (forceUpdate || userInfo == null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            GroupRequestManager.getInstance().getFriendInfo(userId, forceUpdate, new FriendInfoCallback(UserInfoManager.this, userId));
                        }
                    });
                }
            }
        });

        // A forced update still hands back the cached value while the refresh runs
        return userInfo;
    }

    /**
     * The memory cache and the event are updated at once, while the disk write runs on a new
     * thread, so the event can go out before the row is stored. A null group id makes
     * groupInfoCache.put throw NullPointerException.
     */
    public void cacheGroupInfo(final MGroupInfo groupInfo) {
        if(groupInfo == null) return;
        groupInfoCache.put(groupInfo.mGroupId, groupInfo);
        new Thread() {
            @Override
            public void run() {
                super.run();
                saveGroupInfo(groupInfo);
            }
        }.start();
        EventBus.getDefault().post(groupInfo);
    }

    /**
     * Writes synchronously on the caller's thread, and putGroupInfo logs and skips a null id.
     */
    public void saveGroupInfo(MGroupInfo groupInfo) {
        if (database != null) {
            database.putGroupInfo(groupInfo);
        }
    }

    /**
     * Follows the same cache, pending, disk and server steps as getUserInfo, without the account
     * and directory shortcuts.
     */
    public MGroupInfo getGroupInfo(final String groupId, final boolean forceUpdate) {
        if (groupId == null) {
            return null;
        }

        MGroupInfo groupInfo = groupInfoCache.get(groupId);
        if (groupInfo != null && !forceUpdate) {
            return groupInfo;
        }

        if (pendingGroupIds.contains(groupId)) {
            return null;
        } else {
            pendingGroupIds.add(groupId);
        }

        workerHandler.post(new Runnable() {
            public void run() {
                MGroupInfo groupInfo = null;
                if (database != null) {
                    groupInfo = database.getGroupInfo(groupId);
                }

                if (groupInfo != null) {
                    final MGroupInfo groupInfo2 = groupInfo;
                    groupInfoCache.put(groupInfo.mGroupId, groupInfo);
                    if (!forceUpdate) {
                        mainHandler.post(new Runnable() {
                            public void run() {
                                EventBus.getDefault().post(groupInfo2);
                            }
                        });
                    }
                    // As for users, the pending id is cleared on the main looper after the disk
                    // event.
                    mainHandler.post(new Runnable() {
                        public void run() {
                            pendingGroupIds.remove(groupId);
                        }
                    });
                }

                if (forceUpdate || groupInfo == null) {
                    mainHandler.post(new Runnable() {
                        public void run() {
                            // The reply goes to a GroupInfoCallback built with this manager and
                            // the group id.
                            GroupRequestManager.getInstance().getGroupInfo(groupId, new GroupInfoCallback(UserInfoManager.this, groupId));
                        }
                    });
                }
            }
        });

        // A forced update still hands back the cached value while the refresh runs
        return groupInfo;
    }
}
