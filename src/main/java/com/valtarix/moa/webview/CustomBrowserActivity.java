/*
 * Hosts a web page in a WebView and serves a JavaScript bridge for it. Each bridge method takes a
 * JSON param with "callbackId" and "option", posts its work to the main-looper handler, and
 * answers through callbackToWebview, which calls window.hyCallback with a JSON result whose code
 * is 0 on success and 1 on failure. Actions that open another screen store their callbackId in
 * mCallbackIds under the action name, and the answer comes later from onActivityResult or from
 * EventBus events. For that reason the activity registers with EventBus in onCreate and
 * unregisters in onDestroy. Chosen images are uploaded by UploadSelectImageTask on a background
 * thread, one request per image, each with its own UploadImageCallback.
 */
package com.valtarix.moa.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.android.foundation.connection.OBHttpRequest;
import com.valtarix.android.foundation.connection.OBNetworkMonitor;
import com.valtarix.android.foundation.connection.solution.urlconnection.LocalFileParam;
import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.android.foundation.utility.OBPathUtil;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.api.AccountCookies;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.ui.PersonInfoActivity;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.diagnostics.StatisticsManager;
import com.valtarix.moa.photoview.NetworkPicturePreviewActivity;
import com.valtarix.moa.photoview.PictureSelectorActivity;
import com.valtarix.moa.url.UrlBuilder;
import com.valtarix.moa.widget.BasePopupWindow;
import com.valtarix.moa.widget.BottomSheetDialog;
import com.valtarix.moa.widget.ChoiceDialog;
import com.valtarix.moa.widget.CustomPromptDialog;
import com.valtarix.moa.widget.DatePickerPopWindow;
import com.valtarix.moa.widget.MultiChoiceDialog;
import com.valtarix.moa.workflow.data.FileHolders;
import com.valtarix.moa.workflow.data.MWorkflowInfo;
import com.valtarix.moa.workflow.myfiles.MyCollectedFilesActivity;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.fileio.FileUrls;
import com.valtarix.moa.workflow.myfiles.fileio.FileUtils2;
import com.valtarix.moa.workflow.request.WorkflowRequestManager;
import com.tencent.smtt.sdk.WebView;

import io.rong.message.utils.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class CustomBrowserActivity extends BaseActivity{
	
	private static final String TAG = "CustomBrowserActivity";
	
	/**
	 * Message.what that the upload task sends to mHandler when an image cannot be processed; obj
	 * carries a text naming the failing uri.
	 */
	static final int MESSAGE_UPLOAD_IMAGE_ERROR = 1;
	 
	/**
	 * Extra keys that initData reads from the launching intent.
	 */
	public static final String BUNDLE_KEY_URL = "url";
	public static final String BUNDLE_KEY_TITLE = "title";
	public static final String BUNDLE_KEY_REFRESHSHOWN = "refresh_shown";
	public static final String BUNDLE_KEY_FROM = "bundle_prama_from";
	public static final String BUNDLE_KEY_LOCALFILE = "local_file";
	
	/**
	 * Values for BUNDLE_KEY_FROM. With FROM_SPLASH, backing out of the first page opens
	 * MainActivity instead of just closing. With FROM_CERTIFICATION, onNewIntent keeps the current
	 * page.
	 */
	public static final int FROM_OTHER = 0x100;
	public static final int FROM_SPLASH = 0x101;
	public static final int FROM_CERTIFICATION = 0x102;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	public static final int REQUEST_CODE_FOR_SELECTCONTACT = 1;
	public static final int REQUEST_CODE_FOR_SELECTIMAGE = 2;

    private int mFromType = FROM_OTHER;

	/**
	 * Extra key for the WebView background color; initData falls back to Color.WHITE.
	 */
	public static final String BUNDLE_KEY_WEBVIEWBG = "webview_background";

	private static final String DOMAIN = "qq.com";

	private String mTitleStr = "";

	/**
	 * Address that requestWebViewData loads; set from the intent extras in initData.
	 */
	private String mUrl = null;

    WebView mWebview = null;

    /**
     * Handler on the main looper. Bridge methods post to it so that dialogs, activity starts and
     * WebView calls run on the UI thread. The upload task also sends error messages to it and
     * hands it to requestData.
     */
    Handler mHandler = new BrowserHandler(this, Looper.getMainLooper());

	String mCurrentDomain = null;

	/**
	 * True when the intent says so or when a cached copy of the page exists; it lets
	 * requestWebViewData load the page even when the network check fails.
	 */
	private boolean isLocalFile;
	/**
	 * Pending callbackIds keyed by action name ("chooseContact", "chooseImg", "chooseFile"). There
	 * is one slot per action, so a second request of the same kind overwrites the first before it
	 * is answered.
	 */
	HashMap<String, String> mCallbackIds = new HashMap<String, String>();

	/**
	 * Error view that setState(ERROR_STATE) shows in place of the WebView.
	 */
	View mEmptyView;

	private TextView mEmptyMsgView;

	/**
	 * Header button on the right. It is hidden in initView and shown by the bridge's setTitle when
	 * a rightText is given.
	 */
	TextView mRightBtn;

	int mHitNum;

	/**
	 * Only one upload runs at a time: a new image result cancels the previous task, and onDestroy
	 * cancels the current one.
	 */
	private UploadSelectImageTask mUploadSelectedImageTask;

	/**
	 * Dismissed and cleared in onResume.
	 */
	private BasePopupWindow payPopWindow;

	/**
	 * States for setState. LOADING hides both views, LIST shows only the WebView, and ERROR shows
	 * only mEmptyView.
	 */
	protected static final int LOADING_STATE = 0;
	protected static final int LIST_STATE = 1;
	protected static final int ERROR_STATE = 2;

	private int mWebViewBgColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.custom_browser_layout);
    	// Registration happens before any page loads, so the onMessageEvent handlers can receive
    	// contact info and chosen files; onDestroy undoes it.
    	EventBus.getDefault().register(this);
    	// The order matters: initWebView loads mUrl and applies mWebViewBgColor, and initData sets
    	// both.
    	initData();
		initView();
		initWebView();
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (mFromType != FROM_CERTIFICATION) { //FROM_CERTIFICATION不更新web内容
			// setIntent must come first because initData reads getIntent(); without it the old
			// extras would be read and the old page reloaded.
			setIntent(intent);
			initData();
			initView();
			initWebView();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Drops any pay or date popup still open when the activity comes back to the front.
		if (payPopWindow != null){
			payPopWindow.dismiss();
			payPopWindow = null;
		}

		if (datePickerPopWindow != null){
			datePickerPopWindow.dismiss();
			datePickerPopWindow = null;
		}
	}

	@Override
    protected void onDestroy() {
    	super.onDestroy();
    	EventBus.getDefault().unregister(this);
    	// With mWebview destroyed and set to null, any later callbackToWebview call, such as a
    	// late upload reply, does nothing.
    	if (mWebview != null){
			mWebview.destroy();
			mWebview = null;
		}
		if (mUploadSelectedImageTask != null) {
			mUploadSelectedImageTask.cancel(true);
		}
		// Cancels a still-pending workflow request by its handle.
		if (getBankOrderHandleId != null) {
			WorkflowRequestManager.getInstance().cancel(getBankOrderHandleId);
			getBankOrderHandleId = null;
		}
	}

	/**
	 * At most one date picker is kept at a time; showDatePicker dismisses the old one before
	 * creating a new one.
	 */
	private DatePickerPopWindow datePickerPopWindow;
	/**
	 * Each value falls back to its own default when missing. With no extras at all, the fields
	 * keep their current values.
	 */
	private void initData(){
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mUrl = bundle.getString(BUNDLE_KEY_URL,
					"http://203.0.113.10:8080/src/scripts/common/testJsBridge.html");
			mTitleStr = bundle.getString(BUNDLE_KEY_TITLE, "");
			mFromType = bundle.getInt(BUNDLE_KEY_FROM, FROM_OTHER);
			mWebViewBgColor = bundle.getInt(BUNDLE_KEY_WEBVIEWBG, Color.WHITE);
			isLocalFile = bundle.getBoolean(BUNDLE_KEY_LOCALFILE, false);
		}

		//如果是本地文件，则修改isLocalFile
		String[] splitUrl = mUrl.split("\\?");
		// The cache key is the URL up to the first '?', so query strings don't change it. For
		// example, "a/b.html?x=1" and "a/b.html" give the same key.
		String key = splitUrl != null && splitUrl.length > 0 ? splitUrl[0] : mUrl;
		// The page counts as local when a file named by the MD5 of that key exists in the web
		// cache directory.
		File file = new File(OBPathUtil.getFullPath(OBMD5.md5String(key), OBPathUtil.PATH_TO_WEBCACHE));
		if(file != null && file.exists()){
			isLocalFile = true;
		}
    }

	private void initView() {
		setHeaderTitle(mTitleStr);
		mEmptyView = findViewById(R.id.empty_view);
		mEmptyMsgView = (TextView) findViewById(R.id.tv_empty_msg);
		if (mEmptyMsgView != null) {
			// The error text is set once here; setState only toggles visibility.
			mEmptyMsgView.setText(R.string.error_net);
		}
		mRightBtn = getBtn_right_text();
		if (mRightBtn != null) {
			mRightBtn.setVisibility(View.GONE);
		}
	}

    public void initWebView() {
		mWebview = (WebView) findViewById(R.id.browser_detail_webview);

		if (mWebview != null) {
			if (Build.VERSION.SDK_INT >= 11) {
				// Removes these named JavaScript interfaces from the WebView before any page is
				// loaded.
				mWebview.removeJavascriptInterface("searchBoxJavaBridge_");
				mWebview.removeJavascriptInterface("accessibility");
				mWebview.removeJavascriptInterface("accessibilityTraversal");
			}
			// JavaScript must be on for the page to reach the bridge and for window.hyCallback
			// replies to run.
			mWebview.getSettings().setJavaScriptEnabled(true);
			mWebview.getSettings().setSavePassword(false); // disable save password feature
			mWebview.getSettings().setCacheMode(2);
			mWebview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
			String userAgentString = mWebview.getSettings().getUserAgentString();
			// Keeps the default user agent and appends a fixed token to it.
			mWebview.getSettings().setUserAgentString(userAgentString + " qqstock/1.0");
			mWebview.getSettings().setDomStorageEnabled(true);
			mWebview.setBackgroundColor(mWebViewBgColor);
			// Remote debugging of web content is turned on only in the debug config and only on
			// KitKat or later.
			if (AppConfig.isDebug) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					WebView.setWebContentsDebuggingEnabled(true);
				}
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					int flags = this.getApplicationInfo().flags;
					if ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0){
						WebView.setWebContentsDebuggingEnabled(true);
					}
				}
			}

			// The clients are attached before the first loadUrl, so they see the first page load.
			mWebview.setWebViewClient(new BrowserWebViewClient(this));
			mWebview.setWebChromeClient(new BrowserChromeClient(this));
			mWebview.setDownloadListener(new BrowserDownloadListener(this));

			requestWebViewData();
		}
	}

	private void requestWebViewData() {
        // When getNetworkType() returns 0 and the page is not local, the error view is shown and
        // nothing is loaded.
        if(OBNetworkMonitor.getNetworkType() == 0 && !isLocalFile){
        	setState(ERROR_STATE, R.string.custombrowser_network_error);
			return;
        }
        if (mWebview != null) {
        	mWebview.loadUrl(mUrl);
        }
    }

    /**
     * The back key first walks the WebView history, and only when isValidKeyUp accepts the key. At
     * the start of the history it opens MainActivity for pages started from the splash screen, and
     * otherwise closes the activity without animation. Other keys go to the superclass.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isSuc = false;
        if (KeyEvent.KEYCODE_BACK == keyCode && isValidKeyUp(keyCode)) {
            isSuc = true;
            if (mWebview != null && mWebview.canGoBack()) {
            	mWebview.goBack();
        	} else {
				if (mFromType == FROM_SPLASH) {
					openMainActivity();
				} else {
					OBActivityHelper.closeActivity(this);
					overridePendingTransition(0, 0);
				}
            }
        } else {
            isSuc = super.onKeyUp(keyCode, event);
        }
        return isSuc;
    }

	@Override
	protected void onHeaderLeftClick() {
		if (mWebview != null && mWebview.canGoBack()) {
			mWebview.goBack();
		} else {
			if (mFromType == FROM_SPLASH) {
				openMainActivity();
			} else {
				OBActivityHelper.closeActivity(this);
			}
		}
	}

	private void openMainActivity() {
		// Shows MainActivity, then quits this activity after a delay of 300, so the new screen is
		// up before this one goes.
		OBActivityHelper.showActivity(this, MainActivity.class, null, 102, 101);
		OBActivityHelper.delaySilentQuitActivity(this, 300);
	}

	public void setState(final int state, int errorId) {
		// Posts to the UI thread, so it may be called from any thread. A state other than the
		// three constants changes nothing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (state) {
					case LOADING_STATE:
						if (mWebview != null) {
							mWebview.setVisibility(View.INVISIBLE);
						}
						if (mEmptyView != null) {
							mEmptyView.setVisibility(View.GONE);
						}
						break;
					case LIST_STATE:
						if (mWebview != null) {
							mWebview.setVisibility(View.VISIBLE);
						}
						if (mEmptyView != null) {
							mEmptyView.setVisibility(View.GONE);
						}
						break;
					case ERROR_STATE:
						if (mWebview != null) {
							mWebview.setVisibility(View.INVISIBLE);
						}
						if (mEmptyView != null) {
							mEmptyView.setVisibility(View.VISIBLE);
						}
					break;
				}
			}
		});
	}

	/**
	 * 不支持的app调用代理回调
	 */
	final void noSupportReply(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String callbackId = param.optString("callbackId");
				// The code is sent as the string "2", while most replies here send numeric codes.
				callbackToWebview(callbackId,"{\"code\":\"2\"}");
			}
		});
	}

	/**
	 * 获取用户信息javabridge代理
	 */
	final void getUserInfo(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Replies with code 0 and data holding userId, name, the user session under
				// "cookie", the common URL params under "others", and netType. A failure replies
				// with code "1" as a string.
				String callbackId = param.optString("callbackId");
				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", 0);

					JSONObject dataObject = new JSONObject();
					dataObject.put("userId", AccountInfoManager.INSTANCE.getUserID());
					dataObject.put("name", AccountInfoManager.INSTANCE.getUserName());
					dataObject.put("cookie", AccountInfoManager.INSTANCE.getUserSession());
					dataObject.put("others", UrlBuilder.buildCommonParams());

					//network state, 1: available    0: unavailable
					if (OBNetworkMonitor.isNetworkAvailable()) {
						dataObject.put("netType", 1);
					} else {
						dataObject.put("netType", 0);
					}

					jsonObject.put("data", dataObject);
					callbackToWebview(callbackId, jsonObject.toString());
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":\"1\"}");
				}
			}
		});
	}

	/**
	 * 单选选择组件代理
	 */
	final void singleSelect(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Builds ChoiceDialog items from the option.data entries ({text, value}). A
				// success reply is sent later by SingleSelectCallback; this method only answers
				// code 1 when parsing throws, for example when "option" is missing.
				final String callbackId = param.optString("callbackId");
				try {
					// 选择dialog的数据和对应的回调，和默认选择项的获取
					JSONObject optionObject = param.getJSONObject("option");
					if (optionObject != null) {
						JSONArray dataArray = optionObject.optJSONArray("data");
						// With no data, or no object entries, no dialog appears and no reply is
						// sent from here.
						if (dataArray != null && dataArray.length() > 0) {
							String defaultValue = optionObject.optString("default");
							int defaultIndex = -1;
							boolean hasDefault = !TextUtils.isEmpty(defaultValue); //是否设置了默认值
							ArrayList<ChoiceDialog.ChoiceItem> choiceList = new ArrayList<ChoiceDialog.ChoiceItem>();
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject tmp = dataArray.optJSONObject(i);
								if (tmp != null) {
									ChoiceDialog.ChoiceItem item = new ChoiceDialog.ChoiceItem();
									item.label = tmp.optString("text");
									item.value = tmp.optString("value");
									choiceList.add(item);
									// The default is matched against the label, and the first
									// match wins. For example, data
									// [{text:"A"},{text:"B"},{text:"B"}] with default "B" gives
									// defaultIndex 1. Indexes count only the entries kept in
									// choiceList, and -1 means nothing is preselected.
									if (hasDefault && defaultIndex < 0 && defaultValue.equals(item.label)) {
										defaultIndex = choiceList.size() - 1;
									}
								}
							}

							if (choiceList.size() > 0) {
								ChoiceDialog dialog = new ChoiceDialog(CustomBrowserActivity.this,
										new SingleSelectCallback(CustomBrowserActivity.this, callbackId), choiceList,
										defaultIndex);
								dialog.show();
							}
						}
					}

				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 多选选择组件代理
	 */
	final void multiSelect(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				try {
					// 选择dialog的数据和对应的回调，和默认选择项的获取
					JSONObject optionObject = param.getJSONObject("option");
					if (optionObject != null) {
						JSONArray dataArray = optionObject.optJSONArray("data");
						if (dataArray != null && dataArray.length() > 0) {
							boolean hasDefault = false; // 是否设置了默认值
							// The default here is an array of labels. Empty strings are dropped
							// before matching.
							JSONArray defaultArray = optionObject.optJSONArray("default");
							if (defaultArray != null && defaultArray.length() > 0) {
								hasDefault = true;
							}

							// 获取已选择项
							List<String> defaultValueList = null;
							if (hasDefault) {
								defaultValueList = new ArrayList<String>();
								for (int j = 0; j < defaultArray.length(); j++) {
									String item = defaultArray.optString(j);
									if (!TextUtils.isEmpty(item)) {
										defaultValueList.add(item);
									}
								}
							}

							// 获取选项
							ArrayList<MultiChoiceDialog.ChoiceItem> choiceList = new ArrayList<MultiChoiceDialog.ChoiceItem>();
							for (int i = 0; i < dataArray.length(); i++) {
								JSONObject tmp = dataArray.optJSONObject(i);
								if (tmp != null) {
									MultiChoiceDialog.ChoiceItem item = new MultiChoiceDialog.ChoiceItem();
									item.name = tmp.optString("text");
									item.id = tmp.optString("value");
									item.selected = false;
									if (hasDefault){  // 如果存在默认选择项，选择对应的项
										for (int j = 0; j < defaultValueList.size(); j++) {
											String defaultName = defaultValueList.get(j);
											// An item is preselected when its text equals any
											// default. For example, default ["A","C"] over texts
											// A, B, C preselects A and C.
											if (defaultName.equals(item.name)) {  // 默认值按name匹配
												item.selected = true;
												break;
											}
										}
									}
									choiceList.add(item);
								}
							}

							if (choiceList.size() > 0) {
								MultiChoiceDialog dialog = new MultiChoiceDialog(CustomBrowserActivity.this,
										new MultiSelectCallback(CustomBrowserActivity.this, callbackId), choiceList);
								dialog.show();
							}
						}
					}
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 选择同事javabridge代理
	 */
	final void chooseContact(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				// The callbackId is stored before the picker opens. onActivityResult, or the
				// MUserInfo event when the user was not cached, reads it back.
				mCallbackIds.put("chooseContact", callbackId);
				try {
					// 传递的公司id
					JSONObject optionObject = param.optJSONObject("option");
					if (optionObject != null) {
						String companyId = optionObject.optString("companyId");
						Intent intent = new Intent(CustomBrowserActivity.this, SelectContactActivity.class);
						intent.putExtra("param_intent_company_id", companyId);
						intent.putExtra("param_intent_select_contact_display_type", 2);
						startActivityForResult(intent, REQUEST_CODE_FOR_SELECTCONTACT);
						// The return skips the failure reply. A missing option or a thrown
						// exception falls through to code "1".
						return;
					}
				} catch (Exception e) {
				}
				callbackToWebview(callbackId, "{\"code\":\"1\"}");
			}
		});
	}

	/**
	 * 选择图片javabridge代理
	 */
	final void chooseImg(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				mCallbackIds.put("chooseImg", callbackId);
				try {
					// 选择图片的张数
					JSONObject optionObject = param.optJSONObject("option");
					if (optionObject != null) {
						// optInt gives 0 when "limit" is missing, and the picker opens only for a
						// limit above 0.
						int limit = optionObject.optInt("limit");
						if (limit > 0) {
							Intent intent = new Intent();
							intent.putExtra("limit", limit);
							intent.setClass(CustomBrowserActivity.this, PictureSelectorActivity.class);
							// The chosen images come back in onActivityResult under
							// REQUEST_CODE_FOR_SELECTIMAGE.
							startActivityForResult(intent, REQUEST_CODE_FOR_SELECTIMAGE);
						}
					}

				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 文件选择javabridge代理
	 */
	final void chooseFile(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				mCallbackIds.put("chooseFile", callbackId);
				Intent intent = new Intent(CustomBrowserActivity.this, MyCollectedFilesActivity.class);
				intent.putExtra("BUNDLE_FROM_TYPE", 1);
				// The file screen is started without a result. The answer arrives as a
				// FileHolders.FileAttachment event, and onMessageEvent accepts only index 2,
				// matching this request id.
				intent.putExtra("BUNDLE_SELECTFILE_REQUEST_ID", 2);
				startActivity(intent);
			}
		});
	}

	/**
	 * 图片预览javabridge代理
	 */
	final void imgPriview(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String callbackId = param.optString("callbackId");
				try {
					JSONObject optionObject = param.getJSONObject("option");
					if (optionObject != null) {
						JSONArray imgArray = optionObject.optJSONArray("url");
						int index = optionObject.optInt("index");
						// A missing "url" array throws here and is answered with code 1.
						String[] array = new String[imgArray.length()];
						for (int i = 0; i < imgArray.length(); i++) {
							array[i] = imgArray.getString(i);
						}
						Intent intent = new Intent(CustomBrowserActivity.this, NetworkPicturePreviewActivity.class);
						intent.putExtra("infos", array);
						intent.putExtra("index", index);
						startActivity(intent);
						overridePendingTransition(0, 0);
					}
					// Code 0 is sent as soon as the preview screen starts, not when it closes.
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", 0);
					callbackToWebview(callbackId, jsonObject.toString());
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 文件预览javabridge代理
	 */
	final void filePriview(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String callbackId = param.optString("callbackId");
				try {
					JSONObject optionObject = param.getJSONObject("option");
					if (optionObject != null) {
						// Copies the file fields the page sends into an MFileInfo and lets
						// FileUtils2 open it. A missing "data" object throws and answers code 1.
						JSONObject fileObject = optionObject.optJSONObject("data");
						MFileInfo tmp = new MFileInfo();
						tmp.md5 = fileObject.optString("md5");
						tmp.name = fileObject.optString("name");
						tmp.fileSize = fileObject.optString("fileSize");
						tmp.type = fileObject.optString("type");
						tmp.url = fileObject.optString("url");
						FileUtils2.openMyFile(CustomBrowserActivity.this, tmp);
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", 0);
					callbackToWebview(callbackId, jsonObject.toString());
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 查看员工详情javabridge代理
	 */
	final void staffPriview(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String callbackId = param.optString("callbackId");
				try {
					JSONObject optionObject = param.getJSONObject("option");
					if (optionObject != null) {
						// Opens the person screen for the given userId and answers code 0 right
						// away.
						String userId = optionObject.optString("userId");
						Intent intent = new Intent(CustomBrowserActivity.this, PersonInfoActivity.class);
						intent.putExtra("param_intent_person_id", userId);
						startActivity(intent);
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", 0);
					callbackToWebview(callbackId, jsonObject.toString());
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 设置标题javabridge代理
	 */
	final void setTitle(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String callbackId = param.optString("callbackId");
				try {
					JSONObject optionObject = param.optJSONObject("option");
					if (optionObject != null) {
						String titleText = optionObject.optString("title");
						setHeaderTitle(titleText);
						String rightTextStr = optionObject.optString("rightText");
						if (!TextUtils.isEmpty(rightTextStr)) {
							if (mRightBtn != null) {
								mRightBtn.setVisibility(View.VISIBLE);
								mRightBtn.setText(rightTextStr);
								mRightBtn.setOnClickListener(new RightTextClickListener(CustomBrowserActivity.this));
							}
						} else {
							if (mRightBtn != null) {
								mRightBtn.setVisibility(View.GONE);
							}
						}

						// "bg" is expected as "#RRGGBB". substring(1) drops the '#', the rest is
						// parsed as hex, and OR with 0xff000000 forces full opacity. For example,
						// "#1a2b3c" gives 0x1a2b3c and then 0xff1a2b3c. A malformed value throws
						// and answers code 1 after the title and button have already changed.
						String bgColor = optionObject.optString("bg");
						if (mWebview != null && !TextUtils.isEmpty(bgColor)) {
							int intColor = Integer.valueOf(bgColor.substring(1), 16);
							mWebview.setBackgroundColor(0xff000000 | intColor);
						}
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", 0);
					callbackToWebview(callbackId, jsonObject.toString());
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 拨打电话javabridge代理
	 */
	final void makePhoneCall(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String callbackId = param.optString("callbackId");
				try {
					JSONObject optionObject = param.optJSONObject("option");
					if (optionObject != null) {
						String telString = optionObject.optString("tel");
						Uri uri = Uri.parse("tel:" + telString);
						// ACTION_DIAL opens the dialer with the number filled in; the user still
						// places the call.
						Intent it = new Intent(Intent.ACTION_DIAL, uri);
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
					}
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", 0);
					callbackToWebview(callbackId, jsonObject.toString());
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 分享至自由表单工作流javabridge代理
	 */
	final void share(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				try {
					JSONObject optionObject = param.optJSONObject("option");
					if (optionObject != null) {
						// Sends the workflow summary to the contact picker. A missing "data"
						// object throws and answers code 1; no success reply is sent from this
						// method.
						JSONObject dataObject = optionObject.optJSONObject("data");
						MWorkflowInfo workflowInfo = new MWorkflowInfo();
						workflowInfo.processName = dataObject.optString("processName");
						workflowInfo.summary = dataObject.optString("summary");
						workflowInfo.url = dataObject.optString("url");
						workflowInfo.processImgurl = dataObject.optString("processImage");
						Intent intent = new Intent(CustomBrowserActivity.this, SelectContactActivity.class);
						intent.putExtra("param_intent_from_mworkflow", workflowInfo);
						intent.putExtra("param_intent_select_contact_display_type", 2);
						startActivity(intent);
					}
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 跟踪埋点javabridge代理
	 */
	final void writeLog(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String callbackId = param.optString("callbackId");
				try {
					JSONObject optionObject = param.getJSONObject("option");
					if (optionObject != null) {
						String eventId = optionObject.optString("event");
						// Only the "submit_application" event logs anything. Any other event is
						// just answered with code 0.
						if (!TextUtils.isEmpty(eventId) && eventId.equals("submit_application")) {
							JSONObject data = optionObject.optJSONObject("data");
							if (data != null) {
								String companyId = data.optString("company_id", "");
								String itemId = data.optString("item_id", "");
								int upImg = data.optInt("up_img", 0);
								int upAttachment = data.optInt("up_attachment", 0);

								HashMap logMap = new HashMap();
								logMap.put("company_id", companyId);
								logMap.put("item_id", itemId);
								StatisticsManager.getInstance().logEventWithParams("mobile_office_submit", logMap);

								// One map is cleared and refilled for each of the three statistics
								// events. Every event carries company_id and item_id, and the last
								// two also carry their count as a string.
								logMap.clear();
								logMap.put("company_id", companyId);
								logMap.put("item_id", itemId);
								logMap.put("up_img", upImg + "");
								StatisticsManager.getInstance().logEventWithParams("up_img", logMap);

								logMap.clear();
								logMap.put("company_id", companyId);
								logMap.put("item_id", itemId);
								logMap.put("up_attachment", upAttachment + "");
								StatisticsManager.getInstance().logEventWithParams("up_attachment", logMap);
							}
						}
					}

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", 0);
					callbackToWebview(callbackId, jsonObject.toString());
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 选择时间javabridge代理
	 */
	final void getDateInfo(final JSONObject param){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				try {
					JSONObject optionObject = param.optJSONObject("option");
					if (optionObject != null) {
						String format = optionObject.optString("format");
						String defaultDate = optionObject.optString("default");
						// Only "yy-mm-dd" selects a date-only format. An empty or any other value
						// gives date and time.
						if (TextUtils.isEmpty(format)) {
							format = "yyyy-MM-dd HH:mm";
						}else{
							if ("yy-mm-dd".equals(format)){
								format = "yyyy-MM-dd";
							}else{
								format = "yyyy-MM-dd HH:mm";
							}
						}
						showDatePicker(format, defaultDate, callbackId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 显示日期选择框
	 * @param format
	 * @param defaultDate
	 * @param callbackId
     */
	final void showDatePicker(String format, String defaultDate, String callbackId){
		if (datePickerPopWindow != null) {
			datePickerPopWindow.dismiss();
			datePickerPopWindow = null;
		}

		// WebResultCallback carries the callbackId, so the answer comes from the picker when the
		// user picks a date.
		datePickerPopWindow = new DatePickerPopWindow(this, new WebResultCallback(this, callbackId));
		datePickerPopWindow.initDate(format, defaultDate);
		// Anchored to the bottom of the WebView.
		datePickerPopWindow.showAtLocation(mWebview, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 点击返回键javabridge代理
	 */
	final void back(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				try {
					JSONObject optionObject = param.optJSONObject("option");
					finish();
					overridePendingTransition(0, 0);
					// The reply is sent after finish(). callbackToWebview still runs because
					// mWebview is cleared only in onDestroy.
					callbackToWebview(callbackId, "{\"code\":0}");
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 显示加载提示dialog
	 */
	final void showLoading(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				try {
					// UploadSelectImageTask also calls showProgressDialog(0) and
					// dismissProgressDialog().
					CustomBrowserActivity.this.showProgressDialog(0);
					callbackToWebview(callbackId, "{\"code\":0}");
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 隐藏加载提示dialog
	 */
	final void hideLoading(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				try {
					CustomBrowserActivity.this.dismissProgressDialog();
					callbackToWebview(callbackId, "{\"code\":0}");
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 显示toast
	 */
	final void showToast(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				try {
					// 显示内容
					JSONObject optionObject = param.getJSONObject("option");
					if (optionObject != null) {
						String content = optionObject.optString("content");
						Toast.makeText(CustomBrowserActivity.this, content, Toast.LENGTH_SHORT).show();
					}
					callbackToWebview(callbackId, "{\"code\":0}");
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 显示dialog
	 */
	final void showPrompt(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				try {
					JSONObject optionObject = param.getJSONObject("option");
					if (optionObject != null) {
						String title = optionObject.optString("title");
						String content = optionObject.optString("content");
						String confirmText = optionObject.optString("btnConfirmText");
						String cancelText = optionObject.optString("btnCancelText");
						// At least one button text is required; with neither, the method returns
						// without sending a reply.
						if (TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText)) {
							return;
						}
						CustomPromptDialog promptDialog = CustomPromptDialog.createDialog(CustomBrowserActivity.this);
						if (!TextUtils.isEmpty(title)) {
							promptDialog.setTitleText(title);
						}
						if (!TextUtils.isEmpty(content)) {
							promptDialog.setContentText(content);
						}
						if (!TextUtils.isEmpty(confirmText)) {
							// Each button's callback answers the page with the same callbackId
							// when that button is pressed.
							promptDialog.setPositiveButton(confirmText, new DialogConfirmCallback(CustomBrowserActivity.this, callbackId));
						}
						if (!TextUtils.isEmpty(cancelText)) {
							promptDialog.setNegativeButton(cancelText, new DialogCancelCallback(CustomBrowserActivity.this, callbackId));
						}
						promptDialog.show();
					}else {
						callbackToWebview(callbackId, "{\"code\":1}");
					}
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}
			}
		});
	}

	/**
	 * 显示底部弹出choice界面
	 */
	final void actionSheet(final JSONObject param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				final String callbackId = param.optString("callbackId");
				try {
					// 显示按钮的数据和对应的回调
					JSONObject optionObject = param.getJSONObject("option");
					if (optionObject != null) {
						String popTitle = optionObject.optString("title");
						JSONArray dataArray = optionObject.optJSONArray("btns");
						if (dataArray != null && dataArray.length() > 0) {
							List<BottomSheetDialog.SheetItem> items = new ArrayList<BottomSheetDialog.SheetItem>();
							for (int i = 0; i < dataArray.length(); i++) {
								// Each button text is paired with its position. For example, btns
								// ["Copy","Delete"] gives (Copy,0) and (Delete,1), and
								// SheetItemCallback receives that index.
								BottomSheetDialog.SheetItem item = new BottomSheetDialog.SheetItem(dataArray.optString(i), i);
								items.add(item);
							}
							BottomSheetDialog dialog = new BottomSheetDialog(CustomBrowserActivity.this);
							dialog.setCancelable(true).setCanceledOnTouchOutside(true).setCancelListener(new SheetCancelCallback(CustomBrowserActivity.this, callbackId));
							dialog.addItems(items, new SheetItemCallback(CustomBrowserActivity.this, callbackId));
							dialog.show();
							// The return skips the failure reply. A missing option, an empty btns
							// array or an exception falls through to code 1.
							return;
						}
					}
				} catch (Exception e) {
				}

				callbackToWebview(callbackId, "{\"code\":1}");
			}
		});
	}

	/**
	 * Does nothing when mWebview is null. The result is inserted into the script as is, so callers
	 * must pass a valid JSON text.
	 */
	public void callbackToWebview(String callbackId, String result) {
		if (mWebview != null) {
			// JSONObject.quote makes the id a quoted, escaped script string. A null id becomes
			// "null" through String.valueOf.
			String script = "window.hyCallback(" + JSONObject.quote(String.valueOf(callbackId)) + ", "
					+ result + ");";
			String url = "javascript:" + script.replace("%", "\\u0025");
			mWebview.loadUrl(url);
		}
	}

	/**
	 * Returns "" for an empty url. uri.getHost() returns null for a url without a host, for
	 * example "foo", so the result can also be null. Parse errors are swallowed.
	 */
	public static final String getDomain(String url) {
		String domain = "";
		try {
			if (!TextUtils.isEmpty(url)) {
				Uri uri = Uri.parse(url);
				domain = uri.getHost();
			}
		} catch (Exception e) {
		}
		return domain;
	}

	/**
	 * Handle of a pending workflow request; onDestroy cancels it.
	 */
	private Integer getBankOrderHandleId = null;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_CODE_FOR_SELECTCONTACT) {
			// The contact callbackId stays in mCallbackIds because the answer may still come from
			// the MUserInfo event.
			String callbackId = mCallbackIds.get("chooseContact");
			if (resultCode == Activity.RESULT_OK) {
				String friendId = data.getStringExtra("param_intent_person_id");
				MUserInfo userInfo = UserInfoManager.getInstance().getUserInfo(
						friendId, false);
				// When the user is not known yet, the id is remembered in mChooseUserId, and
				// onMessageEvent(MUserInfo) sends the reply once that user's info arrives.
				if (userInfo != null) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("code", 0);
						JSONObject dataObject = new JSONObject();
						dataObject.put("id", userInfo.mUserId);
						dataObject.put("name", userInfo.mUserName);
						dataObject.put("imgurl", userInfo.mImgUrl);
						jsonObject.put("data", dataObject);
						callbackToWebview(callbackId, jsonObject.toString());
					} catch (Exception e) {
						callbackToWebview(callbackId, "{\"code\":1}");
					}
				}else {
					mChooseUserId = friendId;
				}
			}else {
				callbackToWebview(callbackId, "{\"code\":1}");
			}

		}else if (requestCode == REQUEST_CODE_FOR_SELECTIMAGE) {
			final String callbackId = mCallbackIds.get("chooseImg");
			// Removed right away, so each image request is answered by one upload task only.
			mCallbackIds.remove("chooseImg");
			if (resultCode == Activity.RESULT_OK) {
				// With sendOrigin, the upload task sends the original file path without resizing.
				boolean sendOrigin = data.getBooleanExtra("sendOrigin", false);

				final ArrayList<Uri> images = data.getParcelableArrayListExtra("android.intent.extra.RETURN_RESULT");
				if (mUploadSelectedImageTask != null) {
					// A previous upload still running is cancelled before the new one starts.
					mUploadSelectedImageTask.cancel(true);
				}
				mUploadSelectedImageTask = new UploadSelectImageTask(images, sendOrigin, callbackId);
				mUploadSelectedImageTask.execute(0);
				QLog.d("MOA_CustomBrowser", "REQUEST_CODE_FOR_SELECTIMAGE -- ");
			}else {
				callbackToWebview(callbackId, "{\"code\":1}");
			}
		}
	}

	/**
	 * Id of a chosen contact whose info was not available yet. It is cleared after its event is
	 * answered, so later events for that id are ignored.
	 */
	private String mChooseUserId;
	/**
	 * Delivered on the main thread. Events for any other user id are ignored.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(MUserInfo event) {
		if (event != null && !TextUtils.isEmpty(mChooseUserId)) {
			if (mChooseUserId.equals(event.mUserId)) {
				String callbackId = mCallbackIds.get("chooseContact");

				try {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("code", 0);
					JSONObject dataObject = new JSONObject();
					dataObject.put("id", event.mUserId);
					dataObject.put("name", event.mUserName);
					dataObject.put("imgurl", event.mImgUrl);
					jsonObject.put("data", dataObject);
					callbackToWebview(callbackId, jsonObject.toString());
				} catch (Exception e) {
					callbackToWebview(callbackId, "{\"code\":1}");
				}

				mChooseUserId = null;
			}
		}
	}

	/**
	 * 文件选择回调
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(FileHolders.FileAttachment event) {
		String callbackId = mCallbackIds.get("chooseFile");
		// Index 2 matches the request id that chooseFile passes. Any other event, or one without
		// fileInfo, answers code 1 to the pending chooseFile id. On success, data is a one-element
		// array.
		if (event != null && event.index == 2 && event.fileInfo != null) {
			try {
				MFileInfo fileInfo = event.fileInfo;
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("code", 0);
				JSONObject dataObject = new JSONObject();
				dataObject.put("url", fileInfo.url);
				dataObject.put("name", fileInfo.name);
				dataObject.put("type", fileInfo.type);
				dataObject.put("fileSize", fileInfo.fileSize);
				dataObject.put("md5", fileInfo.md5);
				JSONArray dataArray = new JSONArray();
				dataArray.put(dataObject);
				jsonObject.put("data", dataArray);
				callbackToWebview(callbackId, jsonObject.toString());
			} catch (Exception e) {
				callbackToWebview(callbackId, "{\"code\":1}");
			}

		}else {
			callbackToWebview(callbackId, "{\"code\":1}");
		}

	}

	/**
	 * 处理本地图片上传线程
	 */
	class UploadSelectImageTask extends AsyncTask{

		// 供上传回调访问所属的Activity
		final CustomBrowserActivity activity = CustomBrowserActivity.this;

		/**
		 * Temp files of this run. The list is created in onPreExecute, and onPostExecute deletes
		 * the files.
		 */
		private List<File> tempFiles;
		private ArrayList<Uri> imageUris;
		private boolean sendOrigin;
		/**
		 * UploadImageCallback's reply Runnable reads this through task.callbackId.
		 */
		String callbackId;

		public UploadSelectImageTask(ArrayList<Uri> imageUris, boolean sendOrigin,
				String callbackId) {
			super();
			this.imageUris = imageUris;
			this.sendOrigin = sendOrigin;
			this.callbackId = callbackId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			tempFiles = new ArrayList<File>();
			// The dialog stays up until onPostExecute dismisses it.
			CustomBrowserActivity.this.showProgressDialog(0);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// For each non-null uri, builds one upload request with its own UploadImageCallback
			// and sends it with the account cookies. AppConfig.uploadImageAsFile chooses between a
			// multipart file upload and a Base64 form field.
			if (imageUris != null) {
				for (int i = 0; i < imageUris.size(); i++) {
					Uri uri = imageUris.get(i);

					try {
						if (uri == null) continue;
						OBHttpRequest httpRequest = new OBHttpRequest(new UploadImageCallback(this));
						Hashtable cookie = AccountCookies.buildCookies();
						Hashtable content = new Hashtable();

						JSONArray dataArray = new JSONArray();
						JSONObject dataObject = new JSONObject();
						if (AppConfig.uploadImageAsFile) {
							//存放最终图片的地址
							File temp = File.createTempFile("iamge_temp" + i, ".jpg");
							if (temp != null) {
								tempFiles.add(temp);
							}
							// With sendOrigin the temp file is created but stays empty. It only
							// supplies the form file name, while the original path is what gets
							// uploaded.
							if (!sendOrigin && temp != null) {
								Bitmap bitmap = BitmapUtil.getResizedBitmap(AppConfig.appContext,
										uri, 540, 960);
								Log.i("file", temp.getPath());
								// A uri that cannot be decoded sends an error message to mHandler
								// and skips that image.
								if (bitmap == null) {
									Message message = new Message();
									message.what = MESSAGE_UPLOAD_IMAGE_ERROR;
									message.obj = "图片" + uri + "处理失败";
									mHandler.sendMessage(message);
									continue;
								}
								FileOutputStream outputStream = new FileOutputStream(temp);
								// JPEG at quality 80, written into the temp file that is uploaded
								// below.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
								bitmap.recycle();
								outputStream.close();
							}
							try {
								dataObject.put("name", temp.getName());
								dataObject.put("key", "file");
								dataArray.put(dataObject);
								content.put("data", dataArray.toString());
								Hashtable files = new Hashtable();
								LocalFileParam param = new LocalFileParam();
								if (sendOrigin) {
									param.localFilePathName = uri.getPath();
								}else {
									param.localFilePathName = temp.getAbsolutePath();
								}
								param.formFileName = temp.getName();
								param.encodeMethod = 0;
								param.formContentType = "application/octet-stream";
								files.put("file", param);
								// The upload address is the base upload URL plus the user id, then
								// the common params.
								String url = FileUrls.uploadFilesUrl + AccountInfoManager.INSTANCE.getUserID();
								url = UrlBuilder.appendCommonParams(url);
								httpRequest.requestData(url, cookie,
										content, files, mHandler);
							} catch (Exception e) {
								e.printStackTrace();
								Message message = new Message();
								message.what = MESSAGE_UPLOAD_IMAGE_ERROR;
								message.obj = "图片" + uri + "处理失败";
								mHandler.sendMessage(message);
							}
						}else {
							try {
								// Without the file option, the resized bitmap is compressed to
								// JPEG in memory and sent Base64-encoded in the "file" field.
								Bitmap bitmap = BitmapUtil.getResizedBitmap(AppConfig.appContext,
										uri, 540, 960);
								dataObject.put("name", "name");
								dataObject.put("key", "file");
								dataArray.put(dataObject);
								content.put("data", dataArray.toString());
								ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
								bitmap.recycle();
								byte[] byteArray = byteArrayOutputStream.toByteArray();
								byteArrayOutputStream.close();
								content.put("file", Base64.encodeToString(byteArray, 0));
								String url = FileUrls.uploadFilesUrl + AccountInfoManager.INSTANCE.getUserID();
								url = UrlBuilder.appendCommonParams(url);
								httpRequest.requestData(url, cookie, content);
							} catch (Exception e) {
								e.printStackTrace();
								Message message = new Message();
								message.what = MESSAGE_UPLOAD_IMAGE_ERROR;
								message.obj = "图片" + uri + "处理失败";
								mHandler.sendMessage(message);
							}
						}
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// delete temp files
			if (tempFiles != null && tempFiles.size() > 0) {
				for (int i = 0; i < tempFiles.size(); i++) {
					tempFiles.get(i).delete();
				}
				tempFiles = null;
			}

			if (result != null && result instanceof String) {
				String message = (String) result;
				if (message.contains("失败")) {
					Toast.makeText(CustomBrowserActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			}

			CustomBrowserActivity.this.dismissProgressDialog();
		}
	}

}
