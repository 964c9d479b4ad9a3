/*
 * Gives every screen a shared frame: a title bar, an empty-state panel and a content container,
 * all from one base layout. Overridden setContentView places subclass layouts inside that
 * container instead of replacing the window. During onCreate, overridable need* hooks choose stack
 * cleanup, stack registration, title bar visibility, background transparency and status bar tint.
 * Each instance registers a permission-guarded receiver for the global exit and relogin broadcasts
 * and unregisters it in onDestroy. Helpers for the progress dialog, request-failure reporting and
 * empty/content switching work on views found once in onCreate.
 */
package com.valtarix.moa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.android.foundation.framework.OBBaseFragmentActivity;
import com.valtarix.android.foundation.utility.OBStatusBarUtil;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.AccountMainActivity;
import com.valtarix.moa.widget.CustomProgressDialog;
import com.valtarix.moa.widget.CustomPromptDialog;

public class BaseActivity extends OBBaseFragmentActivity {
	/**
	 * Only senders holding GLOBAL_BROADCAST_PERMISSION can deliver these actions, because the
	 * receiver is registered with that permission.
	 */
	public static final String GLOBAL_BROADCAST_EXIT_ACTION = "com.valtarix.moa.GLOBAL_BROADCAST_EXIT_ACTION";
	public static final String GLOBAL_BROADCAST_PERMISSION = "com.valtarix.moa.permission.GLOBAL_BROADCAST_PERMISSION";
	public static final String GLOBAL_BROADCAST_RELOGIN_ACTION = "com.valtarix.moa.GLOBAL_BROADCAST_RELOGIN_ACTION";
	public static final String TAG = "BaseActivity"; 
	/**
	 * Error code meaning the login expired: showRequestFail forces a server-side logout for it,
	 * and MOAInitActivity sends the user to relogin.
	 */
	public static final int RESPONSE_LOGIN_FAILED_CODE = -2;
	private CustomProgressDialog mProgressDialog;

	protected RelativeLayout layout_head;
	protected Button btn_left;
	protected TextView tv_title;
	protected TextView tv_title2;

	protected ImageButton btn_right_image;
	protected Button btn_right_text;

	private View mEmptyView;//空布局view
	private TextView mEmptyMsgView;//空布局提示文本
	private ImageView mEmptyIcon;//空布局图标
	/**
	 * Assigned in onCreate, so subclasses must call super.onCreate before setContentView or
	 * showEmpty/showContent.
	 */
	private FrameLayout mContentView;//内容布局容器，实际的内容view被添加到这个容器中
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 加载背景布局控件(状态栏、标题栏区域)
		super.setContentView(R.layout.base_activity_layout);
		
		//是否需要清空堆栈
		if (needCleanStack()) {
			((MainApplication) getApplication()).popAllActivity();
		}

		//是否在堆栈管理
		if (needManageInStack()) {
			((MainApplication) getApplication()).addActivity(this);
		}

		//内容布局容器，实际的内容view被添加到这个容器中
		mContentView = (FrameLayout) super.findViewById(R.id.layout_container);

		//空布局view
		mEmptyView = super.findViewById(R.id.layout_empty);
		mEmptyMsgView = (TextView) super.findViewById(R.id.tv_empty_msg);
		mEmptyIcon = (ImageView) super.findViewById(R.id.img_empty_icon);
		
		//标题栏部分视图初始化
		layout_head = (RelativeLayout) super.findViewById(R.id.layout_head);
		btn_left = (Button) super.findViewById(R.id.btn_left);
		if (btn_left != null) {
			btn_left.setOnClickListener(new HeaderLeftClickListener(this));
		}
		btn_right_image = (ImageButton) super.findViewById(R.id.btn_img_right);
		btn_right_text =  (Button)findViewById(R.id.btn_text_right);
		tv_title = (TextView) super.findViewById(R.id.tv_title);
		tv_title2 = (TextView) super.findViewById(R.id.tv_title2);
		
		//通用标题栏区域是否显示
		if (needGeneralHeader()) {
			if (layout_head != null) {
				layout_head.setVisibility(View.VISIBLE);
			}
		} else {
			if (layout_head != null) {
				layout_head.setVisibility(View.GONE);
			}
		}
		
		//activity背景是否需要透明背景
		if (needTransparentBg()) {
			View baseLayout = findViewById(R.id.base_layout);
			if (baseLayout != null) {
				baseLayout.setBackgroundResource(android.R.color.transparent);
			}
		}
		
		//是否设置沉浸通知栏
		if (needImmersivetatusBar()) {
			setStatusBarColor();
		}
		
		//注册Global广播接收器
		registerGoForegroundReceiver();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}

	

	/**
	 * 是否需要清空堆栈
	 * 
	 * @return
	 */
	protected boolean needCleanStack() {
		return false;
	}

	/**
	 * 是否需要在堆栈管理
	 * 
	 * @return
	 */
	protected boolean needManageInStack() {
		return true;
	}

	/**
	 * 通用标题栏区域是否显示
	 * 
	 * @return
	 */
	protected boolean needGeneralHeader() {
		return true;
	}

	/**
	 * 是否需要状态栏着色（默认支持）
	 * 
	 * @return
	 */
	protected boolean needImmersivetatusBar() {
		return true;
	}

	/**
	 * activity是否需要透明背景
	 * 
	 * @return
	 */
	protected boolean needTransparentBg() {
		return false;
	}

	@Override
	public void setContentView(View view) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
		// Each call adds another child and removes none, so calling setContentView twice stacks
		// both views in the container.
		mContentView.addView(view, layoutParams);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with a null root drops the layout's own root layout_* attributes, so the
		// MATCH_PARENT params above decide the size.
		setContentView(LayoutInflater.from(this).inflate(layoutResID, null));
	}

	public void setStatusBarColor() {
		OBStatusBarUtil.setColor(this,
				getResources().getColor(R.color.titlebar_bg_color));
	}

	/**
	 * 设置标题栏标题文字
	 * 
	 * @param title 标题文字
	 */
	public void setHeaderTitle(String title) {
		// Setting only a main title always clears the subtitle, so a subtitle from an earlier
		// two-argument call does not linger; null or empty input shows an empty title.
		if (tv_title != null) {
			if (TextUtils.isEmpty(title)) {
				tv_title.setText("");
			} else {
				tv_title.setText(title);
			}
		}
		if (tv_title2 != null) {
			tv_title2.setText("");
		}
	}

	/**
	 * 设置标题栏的主标题和副标题文字
	 * 
	 * @param title 主标题文字
	 * @param subTitle 副标题文字
	 */
	public void setHeaderTitle(String title, String subTitle) {
		if(tv_title != null){
			if(TextUtils.isEmpty(title))
				tv_title.setText("");
			else
				tv_title.setText(title);
		}
		if(tv_title2 != null){
			if(TextUtils.isEmpty(subTitle))
				tv_title2.setText("");
			else
				tv_title2.setText(subTitle);
		}
	}

	/**
	 * 点击头部左侧按钮回调方法
	 */
	protected void onHeaderLeftClick() {
		finish();
	}

	public Button getBtn_left() {
		return btn_left;
	}

	/**
	 * This getter also has a side effect: it shows the image button and hides the text button.
	 * getBtn_right_text does the reverse, so whichever was called last decides which right button
	 * is visible.
	 */
	public ImageButton getBtn_right_image() {
		if (null != btn_right_image) {
			btn_right_image.setVisibility(View.VISIBLE);
		}
		if (null != btn_right_text) {
			btn_right_text.setVisibility(View.GONE);
		}
		return btn_right_image;
	}

	public Button getBtn_right_text() {
		if (null != btn_right_image) {
			btn_right_image.setVisibility(View.GONE);
		}
		if (null != btn_right_text) {
			btn_right_text.setVisibility(View.VISIBLE);
		}
		return btn_right_text;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// needManageInStack must give the same answer here as it did in onCreate, otherwise the
		// application's list keeps an entry or loses one that it never held.
		if (needManageInStack()) {
			((MainApplication) getApplication()).removeActivity(this);
		}
		unregisterGoForegroundReceiver();
	}

	/**
	 * 
	 * 功能:打开默认进度条对话框,点击进度条取消请求返回上一个界面
	 * 
	 * @param cancelableMode 取消模式
	 */
	public void showProgressDialog(int cancelableMode) {
		// The dialog is built once per activity, and its cancel listener is attached only at
		// creation, so whichever showProgressDialog overload runs first decides the listener for
		// the activity's lifetime.
		if (null == mProgressDialog) {
			mProgressDialog = CustomProgressDialog.createDialog(this);
			mProgressDialog
					.setOnCancelListener(new ProgressDialogCancelListener(this));
		}
		mProgressDialog.setCancelableMode(cancelableMode);
		mProgressDialog.show();

	}
	
	/**
	 * 
	 * 功能:打开进度条对话框
	 * 
	 * @param cancelableMode 取消模式
	 * @param promptInfo 提示信息（当前未使用）
	 */
	public void showProgressDialog(int cancelableMode, String promptInfo) {
		if (null == mProgressDialog) {
			mProgressDialog = CustomProgressDialog.createDialog(this);
			mProgressDialog
					.setOnCancelListener(new BaseProgressCancelListener(this));
		}
		mProgressDialog.setCancelableMode(cancelableMode);
		mProgressDialog.show();

	}

	/**
	 * 进度框点击取消按钮回调
	 */
	protected void onProgressDialogCancel() {
		// Default reaction to cancelling the progress dialog; it closes this screen, and
		// subclasses can override it to stay open.
		OBActivityHelper.closeActivity(this);
	}
	
	/**
	 * 
	 * 功能:关闭进度条
	 */
	public void dismissProgressDialog() {
		if (null != mProgressDialog && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * 处理一般请求失败的情况
	 * @param caller 请求ID
	 * @param action 请求actionCode
	 * @param errcode 错误码
	 * @param errstr 错误信息
	 * @param showDialogTip 是否显示错误提示对话框
	 */
	public void showRequestFail(int caller, int action, int errcode, String errstr, boolean showDialogTip) {
		// Trace: for errcode -2 outside AccountMainActivity, only the server kick-out runs and no
		// tip is shown. Any other nonzero code shows errstr in a dialog, or a generic toast if
		// errstr is empty. Errcode 0 is treated as a network failure and shows the same toast
		// whatever caller is. Every message depends on showDialogTip.
		if (errcode != 0) {
			if(errcode == RESPONSE_LOGIN_FAILED_CODE  && !(this instanceof AccountMainActivity)){	//登录失效
				AccountInfoManager.INSTANCE.kickLoginByServer(errcode);
			} else {	//服务器错误
				if (!TextUtils.isEmpty(errstr)) {
					if (showDialogTip) {
						CustomPromptDialog.createDialog(this)
							.setContentText(errstr)
							.setPositiveButton("确定", null)
							.show();
					}
				} else {
					if (showDialogTip) {
						Toast.makeText(this, "请求数据失败", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}else{
			if (caller != 0) {	//网络错误
				if (showDialogTip) {
					Toast.makeText(this, "网络错误，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}else {
				if (showDialogTip) {
					Toast.makeText(this, "网络错误，请检查网络设置", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * 处理请求失败的情况,默认显示错误提示对话框
	 * @param caller 请求ID
	 * @param action 请求actionCode
	 * @param errcode 错误码
	 * @param errstr 错误信息
	 */
	public void showRequestFail(int caller, int action, int errcode, String errstr) {
		showRequestFail(caller, action, errcode, errstr, true);
	}

	/**
	 * 使空布局以文字作为提示内容显示，并设置点击响应事件
	 * @param msgId 提示信息id
	 * @param listener 点击响应事件
	 */
	public void showEmpty(int msgId, View.OnClickListener listener) {
		// The empty panel replaces the content container until showContent is called; a click
		// anywhere on the panel goes to listener, and null removes the click handler.
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyMsgView.setText(msgId);
		mEmptyView.setOnClickListener(listener);
	}
	
	/**
	 * 使空布局以文字作为提示内容显示，并设置点击响应事件
	 * @param msg 提示信息
	 * @param listener 点击响应事件
	 */
	public void showEmpty(String msg, View.OnClickListener listener) {
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyMsgView.setText(msg);
		mEmptyView.setOnClickListener(listener);
	}

	/**
	 * 使空布局以文字作为提示内容显示，并设置点击响应事件
	 * @param formatRes 提示信息id %1$s
	 * @param msg 格式化参数
	 * @param listener 点击响应事件
	 */
	public void showEmpty(int formatRes,String msg,View.OnClickListener listener) {
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		// formatRes must hold a placeholder such as %1$s that receives msg.
		mEmptyMsgView.setText(getString(formatRes,msg));
		mEmptyView.setOnClickListener(listener);
	}
	
	/**
	 * 使空布局以文字作为提示内容和图片额外提示显示，并设置点击响应事件
	 * @param iconId 图片提示资源id
	 * @param msgId 提示信息id
	 * @param listener 点击响应事件
	 */
	public void showEmpty(int msgId, int iconId, View.OnClickListener listener) {
		mContentView.setVisibility(View.GONE);
		mEmptyView.setVisibility(View.VISIBLE);
		mEmptyMsgView.setText(msgId);
		// Only this overload sets the icon; the other showEmpty variants leave whatever icon was
		// last set or the one from the layout.
		mEmptyIcon.setImageResource(iconId);
		mEmptyView.setOnClickListener(listener);
	}
	
	/**
	 * 使空布局消失，显示实际的内容布局容器
	 */
	public void showContent() {
		mContentView.setVisibility(View.VISIBLE);
		mEmptyView.setVisibility(View.GONE);
	}

	/********************************************* 全局广播相关 *************************************************/
	private BaseForegroundReceiver mReceiver = null; //全局广播接收器
	
	/**
	 * 注册全局广播接收器
	 */
	private void registerGoForegroundReceiver() {
		//注册Global广播接收器
		mReceiver = new BaseForegroundReceiver();
		//设置接收广播的类型;
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(BaseActivity.GLOBAL_BROADCAST_EXIT_ACTION);
		mFilter.addAction(BaseActivity.GLOBAL_BROADCAST_RELOGIN_ACTION);
		//注册接收器
		registerReceiver(mReceiver, mFilter, GLOBAL_BROADCAST_PERMISSION, null);
	}
	
	/**
	 * 注销全局广播接收器
	 */
	private void unregisterGoForegroundReceiver() {
		if (null != mReceiver) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}
	
	/**
	 * 接收全局退出及重新登录广播
	 *
	 */
	public class BaseForegroundReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {	
			QLog.d(TAG, "getAction: " + intent.getAction());
			// Each live BaseActivity has its own receiver, so one exit broadcast finishes every
			// such screen. A relogin broadcast also finishes them all, and only the foreground one
			// opens the login screen first, so exactly one login page starts.
			if (intent.getAction().equals(GLOBAL_BROADCAST_EXIT_ACTION)) {
				finish();
				
			}else if (intent.getAction().equals(GLOBAL_BROADCAST_RELOGIN_ACTION)) {
				//当前处于前台时跳转登录页面
				if (isForeground()) {
					Intent accountIntent = new Intent(BaseActivity.this, AccountMainActivity.class);
					startActivity(accountIntent);
				}
				finish();
			}
		}
	}

}
