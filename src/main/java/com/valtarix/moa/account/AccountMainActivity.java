/*
 * Hosts the sign-in flow: one container shows whichever login, register or reset fragment goToStep
 * selects by tag name, and onCreate always starts on password login. Back presses go first to the
 * current fragment, then to the fragment back stack, and only then close the activity. A fragment
 * hands its account data to bindRongIM, which starts the IM connection. The outcome arrives as an
 * EventBus LoginEvent on the main thread. On success that handler saves the login in
 * AccountInfoManager, opens the next screen and closes this one.
 */
package com.valtarix.moa.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.MainActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.data.AccountData;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.IMModule;
import com.valtarix.moa.im.data.ImMessageEvents;
import com.valtarix.moa.widget.CustomPromptDialog;
import com.valtarix.moa.workflow.myfiles.MyCollectedFilesActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 用户系统Activity，承载登陆注册细项Fragment
 * 
 */

public class AccountMainActivity extends BaseActivity {

	private String gotoStep;
	/**
	 * Set by bindRongIM. While it is null, a successful LoginEvent skips saving the login info.
	 */
	private AccountData accountData;
	/**
	 * Last fragment created by goToStep that extends AccountBaseFragment. It is updated only in
	 * goToStep, not when the back stack pops.
	 */
	private AccountBaseFragment currentFragment;
	/**
	 * When non-empty, a successful login opens MyCollectedFilesActivity with this path instead of
	 * MainActivity.
	 */
	private String uploadFilePath;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Registered before any fragment exists, so a LoginEvent cannot arrive unobserved. It is
		// unregistered in onDestroy.
		EventBus.getDefault().register(this);
		
		setContentView(R.layout.account_main_activity);
		
		parseIntent(getIntent());
	
		bindListeners();
		
		// goto user login page
		goToStep("UserPwdLoginFragment", null, true);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Empty and does not call super, so nothing is written to outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void parseIntent(Intent intent) {
		gotoStep = intent.getStringExtra("bundle_key_gotostep");
		uploadFilePath = intent.getStringExtra("bundle_uploadfile_path");
	}
	
	private void bindListeners() {
		getBtn_left().setOnClickListener(new AccountBackClickListener(this));
	}
	
	/**
	 * Pops a fragment when one is stacked. Otherwise it hides the keyboard and closes the activity
	 * 100 ms later, so the close runs after the hide request.
	 */
	@Override
	protected void onHeaderLeftClick() {
		
		if(goBackStackMain()){
			return;
		}
		hideKeyboard();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				OBActivityHelper.closeActivity(AccountMainActivity.this);
			}
		}, 100);
	}
	
	/**
	 * Does nothing when no view has focus, because a window token is needed to hide the input
	 * method.
	 */
	final void hideKeyboard() {
        
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View v = getCurrentFocus();
		if(v != null){
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
    }
	
	/**
	 * Recognises four tag names. Any other name, or null, changes nothing, including
	 * currentFragment. With replace=false the swap slides in and is pushed on the back stack under
	 * the tag name; with replace=true it swaps in place with no stack entry.
	 * commitAllowingStateLoss lets it commit even after the state has been saved.
	 */
	public void goToStep(String fragment, Bundle argument, boolean replace) {
		
		Fragment accountFragment = null;
		
		if(fragment != null) {
			if(fragment.equals("UserRegisterFragment")) {
				QLog.d("MOA_AccountModule", "goto UserRegisterFragment");
				accountFragment = new UserRegisterFragment();
				accountFragment.setArguments(argument);
				
				FragmentManager fragmentManager = getSupportFragmentManager(); 
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if(!replace) {
					fragmentTransaction.setCustomAnimations(
							R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left,
							R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
					fragmentTransaction.addToBackStack(fragment);
				}
				fragmentTransaction.replace(R.id.account_main_fragmentlayout, accountFragment, fragment);
				fragmentTransaction.commitAllowingStateLoss();
			} else if(fragment.equals("UserPwdLoginFragment")) {
				QLog.d("MOA_AccountModule", "goto UserPwdLoginFragment");
				// Password login is the root screen, so its back button is hidden.
				getBtn_left().setVisibility(View.GONE);
				
				accountFragment = new UserPwdLoginFragment();
				accountFragment.setArguments(argument);
				
				FragmentManager fragmentManager = getSupportFragmentManager(); 
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if(!replace) {
					fragmentTransaction.setCustomAnimations(
							R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left,
							R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
					fragmentTransaction.addToBackStack(fragment);
				}
				fragmentTransaction.replace(R.id.account_main_fragmentlayout, accountFragment, fragment);
				fragmentTransaction.commitAllowingStateLoss();
			}else if(fragment.equals("UserPhoneLoginFragment")) {
				QLog.d("MOA_AccountModule", "goto UserPhoneLoginFragment");
				accountFragment = new UserPhoneLoginFragment();
				accountFragment.setArguments(argument);
				
				FragmentManager fragmentManager = getSupportFragmentManager(); 
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if(!replace) {
					fragmentTransaction.setCustomAnimations(
							R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left,
							R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
					fragmentTransaction.addToBackStack(fragment);
				}
				fragmentTransaction.replace(R.id.account_main_fragmentlayout, accountFragment, fragment);
				fragmentTransaction.commitAllowingStateLoss();
			}else if(fragment.equals("UserResetPwdFragment")) {
				QLog.d("MOA_AccountModule", "goto UserResetPwdFragment");
				// The tag is "UserResetPwdFragment", but the class built is ResetPwdFragment.
				accountFragment = new ResetPwdFragment();
				accountFragment.setArguments(argument);
				
				FragmentManager fragmentManager = getSupportFragmentManager(); 
				FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
				if(!replace) {
					fragmentTransaction.setCustomAnimations(
							R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left,
							R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
					fragmentTransaction.addToBackStack(fragment);
				}
				fragmentTransaction.replace(R.id.account_main_fragmentlayout, accountFragment, fragment);
				fragmentTransaction.commitAllowingStateLoss();
			}
		}
		
		// The instanceof test is false for null, so the null check alone would not be needed.
		if(accountFragment != null && accountFragment instanceof AccountBaseFragment) {
			currentFragment = (AccountBaseFragment) accountFragment;
		}
		
	}
	
    /**
     * Order: the current fragment may consume Back, then a stacked fragment pops, and only
     * otherwise does the default action finish the activity.
     */
    @Override
	public void onBackPressed(){
    	
    	if(currentFragment != null &&
    			currentFragment.shouldHandleBack()){
    		return;
    	}
    	
		if(goBackStackMain()){
			return;
		}
		super.onBackPressed();
	}
	/**
	 * Returns true when it requested a pop. popBackStack runs asynchronously, so the entry is gone
	 * only after the next frame.
	 */
	public boolean goBackStackMain() {
		
		FragmentManager fragmentManager = getSupportFragmentManager(); 
		if(fragmentManager.getBackStackEntryCount() > 0) {
			fragmentManager.popBackStack();
			return true;
		}
		
		return false;
	}
		
	/**
	 * A null or empty title clears the header.
	 */
	public void updateHeaderSection(String title, boolean showBack) {
		if(! TextUtils.isEmpty(title)) {
			setHeaderTitle(title);
		} else {
			setHeaderTitle("");
		}
		
		if(showBack) {
			getBtn_left().setVisibility(View.VISIBLE);
		} else {
			getBtn_left().setVisibility(View.GONE);
		}
	}

	/**
	 * Cancelling the progress dialog acts as a back step, closing the activity only when no
	 * fragment is stacked.
	 */
	@Override
	protected void onProgressDialogCancel() {
		if(goBackStackMain()){
			return;
		}
		
		OBActivityHelper.closeActivity(this);
	}
	
	/**
	 * Must be called before the IM connection reports back, or the success handler has no data to
	 * save.
	 */
	public void bindRongIM(AccountData accountData) {
		this.accountData = accountData;
		
		IMModule.getInstance(AppConfig.appContext).connectIM(accountData);
	}
	
	/**
	 * Runs on the main thread. The progress dialog is dismissed on both outcomes. On failure a
	 * prompt with a single confirm button appears and the activity stays open.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ImMessageEvents.LoginEvent loginEvent){
		
		dismissProgressDialog();
		
		if(loginEvent.isSuccess()){
			
			if(accountData != null) {
				AccountInfoManager.INSTANCE.setLoginInfo(
					accountData.phone, accountData.userid, accountData.session, accountData.imtoken,
					accountData.userName, accountData.userGender, accountData.userPortrait);
			}

			// An empty or null upload path goes to MainActivity, and any other path is passed on
			// under the same bundle key.
			if(TextUtils.isEmpty(uploadFilePath)) {
				OBActivityHelper.StartActivityParam param = new OBActivityHelper.StartActivityParam();
				param.mFromActivity = this;
				param.mToActivityClass = MainActivity.class;
				OBActivityHelper.showActivity(param);
			} else {
				OBActivityHelper.StartActivityParam param = new OBActivityHelper.StartActivityParam();
				param.mFromActivity = this;
				param.mToActivityClass = MyCollectedFilesActivity.class;
				Bundle bundle = new Bundle();
				bundle.putString("bundle_uploadfile_path", uploadFilePath);
				param.mBundle = bundle;
				OBActivityHelper.showActivity(param);
			}
			
			// Closed only after the next activity has been started.
			OBActivityHelper.closeActivity(this);
		} else {
			CustomPromptDialog.createDialog(this)
			.setContentText("连接服务器失败,请重新登录")
			.setPositiveButton("确定", null)
			.show();
		}
	}
}
