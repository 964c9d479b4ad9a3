/*
 * Keeps the signed-in user's id, name, gender, portrait, phone, session and IM token in memory,
 * and copies them to SharedPreferences so they survive a restart; the constructor reloads them
 * from there. Each setter writes memory first, then preferences with a synchronous commit, and
 * most of them then post the shared MUserInfo on EventBus. tryUpdateUserSession refreshes the
 * session through AccountRequestManager once the stored time is stale, and only one refresh
 * request is kept at a time. Kick notices are queued as delayed messages for AccountMessageHandler
 * on the main looper. AppConfig.init must run before INSTANCE is first touched, because the
 * constructor reads AppConfig.sharedPreferences.
 */
package com.valtarix.moa.account;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.api.CompanyOrderManager;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.remotecontrol.RemoteControlManager;
import com.valtarix.moa.shortcutbadger.ShortcutBadgeUpdater;
import com.valtarix.moa.workflow.manager.BacklogManager;
import com.valtarix.moa.workflow.manager.MessageBoxManager;

import io.rong.imlib.RongIMClient;

import org.greenrobot.eventbus.EventBus;

public enum AccountInfoManager {
	
	INSTANCE;
	
	/**
	 * Package-visible because AccountMessageHandler reads mUserId. This object is never replaced,
	 * so every EventBus post hands out the same live instance, and later updates show through it.
	 */
	MUserInfo mUserInfo = new MUserInfo();
	
	private String mUserSession = null;
	private String mUserIMToken = null;
	private long mSessionUpdateTime = 0;
	/**
	 * 7 * 24 * 3600 * 1000 = 604,800,000 ms, which is seven days. The leading 7L keeps the whole
	 * product in long arithmetic.
	 */
	private static final long INTERVAL_UPDATE_SESSION = 7L * 24 * 3600 *1000;

	/**
	 * Each string is loaded only while it is still null, and it falls back to "" when its key is
	 * absent. Gender falls back to 1 and the update time to 0. A time of 0 makes the first
	 * tryUpdateUserSession call start a refresh, since now - 0 is larger than seven days.
	 */
	AccountInfoManager(){
		if(mUserInfo.mUserId == null) {
			mUserInfo.mUserId = AppConfig.sharedPreferences.getString("user_id","");
		}
		
		if(mUserSession == null) {
			mUserSession = AppConfig.sharedPreferences.getString("user_session","");
		}
		
		mSessionUpdateTime = AppConfig.sharedPreferences.getLong("session_updatetime",0);
		
		if(mUserIMToken == null) {
			mUserIMToken = AppConfig.sharedPreferences.getString("user_imtoken","");
		}
		
		if(mUserInfo.mUserName == null) {
			mUserInfo.mUserName = AppConfig.sharedPreferences.getString("user_name","");
		}

		mUserInfo.mGender = AppConfig.sharedPreferences.getInt("user_gender", 1);
		
		if(mUserInfo.mImgUrl == null) {
			mUserInfo.mImgUrl = AppConfig.sharedPreferences.getString("user_portrait","");
		}
		
		if(mUserInfo.mMobile == null) {
			mUserInfo.mMobile = AppConfig.sharedPreferences.getString("user_phone", "");
		}
	}
	
	/**
	 * Stamps the session time with the current time, stores all seven values plus that time, and
	 * calls getInstance() on four managers without using the results. It then posts mUserInfo.
	 */
	public void setLoginInfo(String phone, String userID, String session, String imtoken, String name, int gender, String portrait){
		mSessionUpdateTime = System.currentTimeMillis();
		mUserInfo.mMobile = phone;
		mUserInfo.mUserId = userID;
		mUserSession = session;
		mUserIMToken = imtoken;
		mUserInfo.mUserName = name;
		mUserInfo.mGender = gender;
		mUserInfo.mImgUrl = portrait;
		
		SharedPreferences.Editor editor = AppConfig.sharedPreferences.edit();
		editor.putString("user_phone", mUserInfo.mMobile);
		editor.putString("user_id", mUserInfo.mUserId);
		editor.putString("user_session", mUserSession);
		editor.putString("user_imtoken", mUserIMToken);
		editor.putString("user_name", mUserInfo.mUserName);
		editor.putInt("user_gender", mUserInfo.mGender);
		editor.putString("user_portrait", mUserInfo.mImgUrl);
		editor.putLong("session_updatetime",mSessionUpdateTime);
		// commit() writes synchronously, so the preferences already hold the new values when
		// subscribers receive the event below.
		editor.commit();
		
		RemoteControlManager.getInstance();
		
		ContactInfoCache.getInstance();
		BacklogManager.getInstance();
		MessageBoxManager.getInstance();
		
		EventBus.getDefault().post(mUserInfo);
	}
	
	/**
	 * Handle of the session refresh request in flight, or null when there is none. It is cancelled
	 * and cleared both before a new refresh starts and on logout.
	 */
	Integer mHandleId;
	
	/**
	 * Resets the seven-day clock but posts no event, because mUserInfo itself does not change.
	 */
	public void updateUserSession(String session){
		mUserSession = session;
		mSessionUpdateTime = System.currentTimeMillis();
		SharedPreferences.Editor editor = AppConfig.sharedPreferences.edit();
		editor.putString("user_session", mUserSession);
		editor.putLong("session_updatetime",mSessionUpdateTime);
		editor.commit();
	}
	
	/**
	 * Example: a stored time of 0 gives an elapsed time far above 604,800,000 ms, so a refresh
	 * starts. A time three days old is skipped. Any earlier request is cancelled first, so at most
	 * one is tracked.
	 */
	public void tryUpdateUserSession(){
		// a stored time in the future also triggers an update
		if(mSessionUpdateTime > System.currentTimeMillis() || 
				(System.currentTimeMillis() - mSessionUpdateTime > INTERVAL_UPDATE_SESSION)){
			if(mHandleId != null){
				AccountRequestManager.getInstance().cancel(mHandleId);
				mHandleId = null;
			}
			QLog.d("tester", "begin updateUserSession");
			mHandleId = AccountRequestManager.getInstance().updateLogin(new UpdateSessionCallback(this));		
		}
	}
	
	/**
	 * Saves only the gender key and notifies subscribers.
	 */
	public void updateUserGender(int gender){
		mUserInfo.mGender = gender;
		SharedPreferences.Editor editor = AppConfig.sharedPreferences.edit();
		editor.putInt("user_gender", gender);
		editor.commit();
		
		EventBus.getDefault().post(mUserInfo);
	}
	
	public void updateUserPhone(String phone){
		mUserInfo.mMobile = phone;
		SharedPreferences.Editor editor = AppConfig.sharedPreferences.edit();
		editor.putString("user_phone", phone);
		editor.commit();
		
		EventBus.getDefault().post(mUserInfo);
	}
	
	/**
	 * Copies phone, gender, portrait and name from the argument. The user id and the session stay
	 * as they are.
	 */
	public void updateUserInfo(MUserInfo userInfo) {
		mUserInfo.mMobile = userInfo.mMobile;
		mUserInfo.mGender = userInfo.mGender;
		mUserInfo.mImgUrl = userInfo.mImgUrl;
		mUserInfo.mUserName = userInfo.mUserName;
		SharedPreferences.Editor editor = AppConfig.sharedPreferences.edit();
		editor.putString("user_phone", mUserInfo.mMobile);
		editor.putString("user_name", mUserInfo.mUserName);
		editor.putInt("user_gender", mUserInfo.mGender);
		editor.putString("user_portrait", mUserInfo.mImgUrl);
		editor.commit();
		
		EventBus.getDefault().post(mUserInfo);
	}
	
	/**
	 * Posts no event, like updateUserSession.
	 */
	public void updateUserIMToken(String imtoken){
		mUserIMToken = imtoken;
		SharedPreferences.Editor editor = AppConfig.sharedPreferences.edit();
		editor.putString("user_imtoken", mUserIMToken);
		editor.commit();
	}
	
	public void updateUserPortrait(String portrait){
		mUserInfo.mImgUrl = portrait;
		
		SharedPreferences.Editor editor = AppConfig.sharedPreferences.edit();
		editor.putString("user_portrait", mUserInfo.mImgUrl);
		editor.commit();
		
		EventBus.getDefault().post(mUserInfo);
	}
	
	public String getmUserPhone(){
		return mUserInfo.mMobile;
	}
	
	public String getUserID(){
		return mUserInfo.mUserId;
	}
	
	public String getUserIMToken(){
		return mUserIMToken;
	}
	
	public String getUserSession(){
		return mUserSession;
	}
	
	public String getUserName(){
		return mUserInfo.mUserName;
	}
	
	public int getUserGender(){
		return mUserInfo.mGender;
	}
	
	public String getUserPortrait(){
		return mUserInfo.mImgUrl;
	}
	
	/**
	 * Returns a new AccountData filled from the current fields, so changing it does not affect the
	 * manager.
	 */
	public AccountData getAccountData(){
		AccountData account = new AccountData();
		account.userid = mUserInfo.mUserId;
		account.userName = mUserInfo.mUserName;
		account.userGender = mUserInfo.mGender;
		account.userPortrait = mUserInfo.mImgUrl;
		account.session = mUserSession;
		account.imtoken = mUserIMToken;
		account.phone = mUserInfo.mMobile;
		
		return account;
	}

	/**
	 * True only when the user id, the session and the IM token are all non-empty. After
	 * clearAllInfo all three are "", so this returns false.
	 */
	public boolean isLogin(){
		return (!TextUtils.isEmpty(mUserInfo.mUserId) &&
				!TextUtils.isEmpty(mUserSession) &&
				!TextUtils.isEmpty(mUserIMToken));
	}
	
	/**
	 * Writes "" (and gender 1) over the keys instead of removing them, so a later reload gives the
	 * same values as a fresh install. session_updatetime is left untouched.
	 */
	private void clearAllInfo(){
		
		mUserSession = "";
		mUserIMToken = "";
		
		mUserInfo.mUserId = "";
		mUserInfo.mUserName = "";
		mUserInfo.mImgUrl = "";
		mUserInfo.mMobile = "";
		mUserInfo.mGender = 1;
		
		SharedPreferences.Editor editor = AppConfig.sharedPreferences.edit();
		editor.putString("user_id","");
		editor.putString("user_session",mUserSession);
		editor.putString("user_imtoken", mUserIMToken);
		editor.putString("user_name","");
		editor.putInt("user_gender", 1);
		editor.putString("user_portrait","");
		editor.putString("user_phone","");
		editor.commit();
	}

    /**
     * Bound to the main looper, so kick checks run on the UI thread whichever thread called
     * kickLogin*.
     */
    private Handler mHandler = new AccountMessageHandler(AccountInfoManager.this,Looper.getMainLooper());
    /**
     * These codes match cases 1 and 2 in AccountMessageHandler.handleMessage.
     */
    private static final int MESSAGE_KICK_BY_RONG = 1;
	private static final int MESSAGE_KICK_BY_SERVER = 2;
    
    /**
     * The refresh request and any queued kick messages are dropped first, so neither can act after
     * the data is cleared. The state is cleared next, and the IM client, remote control, caches
     * and badge are torn down after that.
     */
    public void logout(){
		if(mHandleId != null){
			AccountRequestManager.getInstance().cancel(mHandleId);
			mHandleId = null;
		}

        if(mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

		clearAllInfo();
		
		UserInfoManager.getInstance().uninit();
		RongIMClient.getInstance().logout();
		RemoteControlManager.getInstance().stop();
		ContactInfoCache.getInstance().clear();
		CompanyOrderManager.getInstance().clear();
		MessageBoxManager.getInstance().resetUnreadCount();
		MessageBoxManager.getInstance().clear();
		BacklogManager.getInstance().clear();
		
		ShortcutBadgeUpdater.clearBadge(AppConfig.appContext);
	}

    /**
     * The hasMessages check merges repeated calls within the 3,000 ms window into a single check.
     */
    public void kickLoginByRong(){
        if(mHandler != null && !mHandler.hasMessages(MESSAGE_KICK_BY_RONG)) {
            QLog.d("tester", "triger kickLoginByRong");
            mHandler.sendEmptyMessageDelayed(MESSAGE_KICK_BY_RONG,3000);
        }
    }

	/**
	 * Only mode -2 acts. Its check waits 30,000 ms, and calls made while one is queued are
	 * ignored.
	 */
	public void kickLoginByServer(int up_down_mode){
		if(up_down_mode == -2) {
			QLog.d("tester", "triger kickLoginByServer");
			if (mHandler != null && !mHandler.hasMessages(MESSAGE_KICK_BY_SERVER)) {
				mHandler.sendEmptyMessageDelayed(MESSAGE_KICK_BY_SERVER, 30000);
			}
		}
	}
}
