/*
 * Starts and finishes activities with paired slide, fade or hold transitions, chosen by the ANIM_
 * codes and turned into animation resources. Every launch method first drops a repeat launch of
 * the same target class within one second, using static state shared by all launch overloads. It
 * then stores the reverse of the chosen transitions in the intent extras under the two BUNDLE_KEY
 * names before starting the activity. The close methods finish an activity and apply enter and
 * exit animation resources. For OBBaseActivity or OBBaseFragmentActivity those resources come from
 * the activity's own fields.
 */
package com.valtarix.android.foundation.framework;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.valtarix.android.foundation.R;

public class OBActivityHelper {
	/**
	 * Symbolic transition codes, not resource ids; _parserAnimRes and _getReverseAnimRes turn them
	 * into animation resources, and ANIM_NOTHING or any unlisted value maps to 0.
	 */
	public static final int ANIM_SLIDE_IN_LEFT = 100;
	public static final int ANIM_SLIDE_OUT_LEFT = 101;
	public static final int ANIM_SLIDE_IN_RIGHT = 102;
	public static final int ANIM_SLIDE_OUT_RIGHT = 103;
	public static final int ANIM_SLIDE_IN_DOWN = 104;
	public static final int ANIM_SLIDE_OUT_DOWN = 105;
	public static final int ANIM_SLIDE_IN_UP = 106;
	public static final int ANIM_SLIDE_OUT_UP = 107;
	public static final int ANIM_FADE_IN = 108;
	public static final int ANIM_FADE_OUT = 109;
	public static final int ANIM_HOLD = 110;
	public static final int ANIM_NOTHING = 111;
	
	/**
	 * Extras keys under which the launch methods store animation resource ids, already reversed,
	 * for the launched activity to use when it closes.
	 */
	public final static String BUNDLE_KEY_ENTER_ANIM = "activity_return_enterAnim";
	public final static String BUNDLE_KEY_EXIT_ANIM = "activity_return_exitAnim";
	
	/**
	 * Debounce window in milliseconds: a launch of the class in mLastClass within this time after
	 * mLastSystemTime is dropped.
	 */
	private static final long ACTIVITY_MIN_INTERVAL = 1000;
	/**
	 * Time of the last accepted launch; -1 lets the first call pass because its gap from -1 is far
	 * above the window. Static, so it is shared across every launch overload and every calling
	 * activity.
	 */
	private static long mLastSystemTime = -1;
	private static Class<?> mLastClass = null;
	
	/**
	 * Launch request for showActivity(StartActivityParam); the defaults slide the new screen in
	 * from the right and the current one out to the left, and mRequestCode is used only when
	 * mForResultMode is true.
	 */
	public static class StartActivityParam {
		public Activity mFromActivity;
		public Class<?> mToActivityClass;
		
		public String mAction;
		public Bundle mBundle;
		public int mEnterAnim = ANIM_SLIDE_IN_RIGHT;
		public int mExitAnim = ANIM_SLIDE_OUT_LEFT;
		
		public boolean mForResultMode = false;
		public int mRequestCode;
	}
	
	public static void showActivity(StartActivityParam param) {
		if (param == null) return;
		if (param.mFromActivity == null) return;
		if (param.mFromActivity.isFinishing()) return;
        
		long curSystemTime = System.currentTimeMillis();
		// Drops a repeated launch. With the last accepted launch of class X at 5000 ms, another X
		// at 5600 ms returns here, but class Y at 5600 ms or X at 6000 ms proceeds. If the clock
		// reads the same as or earlier than the last launch, the first test fails and the launch
		// proceeds.
		if (curSystemTime > mLastSystemTime && curSystemTime - mLastSystemTime < ACTIVITY_MIN_INTERVAL && param.mToActivityClass == mLastClass) return;
        
		// Recorded before the intent is built, so a launch that fails later still blocks the same
		// class for the window.
		mLastSystemTime = curSystemTime;
		mLastClass = param.mToActivityClass;

		// A caller's bundle is reused and receives the two animation keys, so the caller's object
		// is changed.
		Bundle bundle = param.mBundle;
		if (bundle == null) bundle = new Bundle();
		// Enter and exit are swapped before reversing. With the defaults, SLIDE_OUT_LEFT gives
		// move_in_from_left as the stored enter animation and SLIDE_IN_RIGHT gives
		// move_out_of_right as the stored exit one, so closing plays the launch backwards.
		bundle.putInt(BUNDLE_KEY_ENTER_ANIM, _getReverseAnimRes(param.mExitAnim));
		bundle.putInt(BUNDLE_KEY_EXIT_ANIM, _getReverseAnimRes(param.mEnterAnim));
        
		Intent intent = new Intent(param.mFromActivity, param.mToActivityClass);
		if (!TextUtils.isEmpty(param.mAction)) intent.setAction(param.mAction);
		if (bundle != null) intent.putExtras(bundle);
		if (param.mForResultMode) {
			param.mFromActivity.startActivityForResult(intent, param.mRequestCode);
		} else {
			param.mFromActivity.startActivity(intent);
		}
        
		// Must follow the start call to affect this transition; ANIM_NOTHING yields 0 for both,
		// which requests no animation.
		param.mFromActivity.overridePendingTransition(_parserAnimRes(param.mEnterAnim), _parserAnimRes(param.mExitAnim));
	}
	
	/**
	 * @deprecated Use {@link #showActivity(StartActivityParam param)} instead of this
	 */
	@Deprecated
	public static void showActivity(Activity contextActivity, Class<?> tarClass, String action, Bundle bundle) {
		// Uses no animations, since ANIM_NOTHING maps to resource 0 in both directions.
		showActivity(contextActivity, tarClass, action, bundle, ANIM_NOTHING, ANIM_NOTHING);
	}
	
	/**
	 * @deprecated Use {@link #showActivity(StartActivityParam param)} instead of this
	 */
	@Deprecated
	public static void showActivity(Activity contextActivity, Class<?> tarClass, Bundle bundle) {
		showActivity(contextActivity, tarClass, null, bundle, ANIM_NOTHING, ANIM_NOTHING);
	}
	
	/**
	 * @deprecated Use {@link #showActivity(StartActivityParam param)} instead of this
	 */
	@Deprecated
	public static void showActivity(Activity contextActivity, Class<?> tarClass, Bundle bundle, int enterAnim, int exitAnim) {
		showActivity(contextActivity, tarClass, null, bundle, enterAnim, exitAnim);
	}
	
	/**
	 * @deprecated Use {@link #showActivity(StartActivityParam param)} instead of this
	 */
	@Deprecated
	public static void showActivity(Activity contextActivity, Class<?> tarClass, String action, Bundle bundle, int enterAnim, int exitAnim) {
		// Same checks, debounce and reversed-animation extras as the StartActivityParam version,
		// but this overload always starts without a result.
		if (contextActivity == null) return;
		if (contextActivity.isFinishing()) return;
        
		long curSystemTime = System.currentTimeMillis();
		if (curSystemTime > mLastSystemTime && curSystemTime - mLastSystemTime < ACTIVITY_MIN_INTERVAL
				&& tarClass == mLastClass) return;
        
		mLastSystemTime = curSystemTime;
		mLastClass = tarClass;

		if (bundle == null) bundle = new Bundle();
		bundle.putInt(BUNDLE_KEY_ENTER_ANIM, _getReverseAnimRes(exitAnim));
		bundle.putInt(BUNDLE_KEY_EXIT_ANIM, _getReverseAnimRes(enterAnim));
        
		Intent intent = new Intent(contextActivity, tarClass);
		if (action != null && action.length() > 0) intent.setAction(action);
		if (bundle != null) intent.putExtras(bundle);
		contextActivity.startActivity(intent);
        
		contextActivity.overridePendingTransition(_parserAnimRes(enterAnim), _parserAnimRes(exitAnim));
	}
	
	/**
	 * @deprecated Use {@link #showActivity(StartActivityParam param)} instead of this
	 */
	@Deprecated
	public static void showActivityForResult(Activity contextActivity, Class<?> tarClass, String action, Bundle bundle, int enterAnim, int exitAnim, int requestCode) {
		// Same flow as the six-argument showActivity, except the launch goes through
		// startActivityForResult with requestCode.
		if (contextActivity == null) return;
		if (contextActivity.isFinishing()) return;
        
		long curSystemTime = System.currentTimeMillis();
		if (curSystemTime > mLastSystemTime && curSystemTime - mLastSystemTime < ACTIVITY_MIN_INTERVAL
				&& tarClass == mLastClass) return;
        
		mLastSystemTime = curSystemTime;
		mLastClass = tarClass;

		if (bundle == null) bundle = new Bundle();
		bundle.putInt(BUNDLE_KEY_ENTER_ANIM, _getReverseAnimRes(exitAnim));
		bundle.putInt(BUNDLE_KEY_EXIT_ANIM, _getReverseAnimRes(enterAnim));
        
		Intent intent = new Intent(contextActivity, tarClass);
		if (action != null && action.length() > 0) intent.setAction(action);
		if (bundle != null) intent.putExtras(bundle);
		contextActivity.startActivityForResult(intent, requestCode);
        
		int enterRes = _parserAnimRes(enterAnim);
		int exitRes = _parserAnimRes(exitAnim);
		contextActivity.overridePendingTransition(enterRes, exitRes);
	}
	
	/**
	 * @deprecated Use {@link #showActivity(StartActivityParam param)} instead of this
	 */
	@Deprecated
	public static void showActivity(Activity contextActivity, Class<?> tarClass, Bundle bundle, int requestCode) {
		// Although this is named showActivity, the int argument is a request code, and the call
		// reaches the seven-argument overload, which starts for a result.
		showActivity(contextActivity, tarClass, null, bundle, requestCode, ANIM_NOTHING, ANIM_NOTHING);
	}

	/**
	 * @deprecated Use {@link #showActivity(StartActivityParam param)} instead of this
	 */
	@Deprecated
	public static void showActivity(Activity contextActivity, Class<?> tarClass, Bundle bundle, int requestCode, int enterAnim, int exitAnim) {
		showActivity(contextActivity, tarClass, null, bundle, requestCode, enterAnim, exitAnim);
	}
	
	/**
	 * @deprecated Use {@link #showActivity(StartActivityParam param)} instead of this
	 */
	@Deprecated
	public static void showActivity(Activity contextActivity, Class<?> tarClass, String action, Bundle bundle, int requestCode, int enterAnim, int exitAnim) {
		// Same flow as showActivityForResult, with the request code placed before the animation
		// codes.
		if (contextActivity == null) return;
		if (contextActivity.isFinishing()) return;
        
		long curSystemTime = System.currentTimeMillis();
		if (curSystemTime > mLastSystemTime && curSystemTime - mLastSystemTime < ACTIVITY_MIN_INTERVAL
				&& tarClass == mLastClass) return;
        
		mLastSystemTime = curSystemTime;
		mLastClass = tarClass;

		if (bundle == null) bundle = new Bundle();
		bundle.putInt(BUNDLE_KEY_ENTER_ANIM, _getReverseAnimRes(exitAnim));
		bundle.putInt(BUNDLE_KEY_EXIT_ANIM, _getReverseAnimRes(enterAnim));
        
		Intent intent = new Intent(contextActivity, tarClass);
		if (action != null && action.length() > 0) intent.setAction(action);
		if (bundle != null) intent.putExtras(bundle);
		contextActivity.startActivityForResult(intent, requestCode);
        
		int enterRes = _parserAnimRes(enterAnim);
		int exitRes = _parserAnimRes(exitAnim);
		contextActivity.overridePendingTransition(enterRes, exitRes);
	}
	
	/**
	 * Maps a transition code to the animation resource played at launch; ANIM_NOTHING and unknown
	 * codes give 0.
	 */
	private static int _parserAnimRes(int anim) {
		switch (anim) {
		case ANIM_SLIDE_IN_LEFT:
			return R.anim.foundation_move_in_from_left;
		case ANIM_SLIDE_IN_RIGHT:
			return R.anim.foundation_move_in_from_right;
		case ANIM_SLIDE_OUT_LEFT:
			return R.anim.foundation_move_out_of_left;
		case ANIM_SLIDE_OUT_RIGHT:
			return R.anim.foundation_move_out_of_right;
		case ANIM_SLIDE_IN_DOWN:
			return R.anim.foundation_move_in_from_bottom;
		case ANIM_SLIDE_OUT_DOWN:
			return R.anim.foundation_move_out_of_bottom;
		case ANIM_SLIDE_IN_UP:
			return R.anim.foundation_move_in_from_up;
		case ANIM_SLIDE_OUT_UP:
			return R.anim.foundation_move_out_of_up;
		case ANIM_FADE_IN:
			return android.R.anim.fade_in;
		case ANIM_FADE_OUT:
			return android.R.anim.fade_out;
		case ANIM_HOLD:
			return R.anim.foundation_immobile;
		default:
			return 0;
		}
	}
	
	/**
	 * Maps a transition code to its opposite motion, for example SLIDE_IN_UP to move_out_of_up and
	 * FADE_IN to fade_out; HOLD stays immobile and unknown codes give 0.
	 */
	private static int _getReverseAnimRes(int anim) {
		switch (anim) {
		case ANIM_SLIDE_IN_LEFT:
			return R.anim.foundation_move_out_of_left;
		case ANIM_SLIDE_OUT_LEFT:
			return R.anim.foundation_move_in_from_left;
		case ANIM_SLIDE_IN_RIGHT:
			return R.anim.foundation_move_out_of_right;
		case ANIM_SLIDE_OUT_RIGHT:
			return R.anim.foundation_move_in_from_right;
		case ANIM_SLIDE_IN_DOWN:
			return R.anim.foundation_move_out_of_bottom;
		case ANIM_SLIDE_OUT_DOWN:
			return R.anim.foundation_move_in_from_bottom;
		case ANIM_SLIDE_IN_UP:
			return R.anim.foundation_move_out_of_up;
		case ANIM_SLIDE_OUT_UP:
			return R.anim.foundation_move_in_from_up;
		case ANIM_FADE_IN:
			return android.R.anim.fade_out;
		case ANIM_FADE_OUT:
			return android.R.anim.fade_in;
		case ANIM_HOLD:
			return R.anim.foundation_immobile;
		default:
			return 0;
		}
	}
	
	/**
	 * Finishes with the animation fields of OBBaseActivity or OBBaseFragmentActivity; any other
	 * activity finishes with the system default transition.
	 */
	public static void closeActivity(Activity fromActivity) {
		if (fromActivity == null) return;
		if (fromActivity instanceof OBBaseActivity) {
			OBBaseActivity baseActivity = (OBBaseActivity)fromActivity;
			closeActivity(fromActivity, baseActivity.mEnterAnimation, baseActivity.mExitAnimation);
			return;
		}
		if (fromActivity instanceof OBBaseFragmentActivity) {
			OBBaseFragmentActivity baseActivity = (OBBaseFragmentActivity)fromActivity;
			closeActivity(fromActivity, baseActivity.mEnterAnimation, baseActivity.mExitAnimation);
			return;
		}
		fromActivity.finish();
	}
	
	/**
	 * Both values are animation resource ids, not ANIM_ codes; the transition is overridden only
	 * when both are positive, so a 0 from ANIM_NOTHING leaves the default.
	 */
	public static void closeActivity(Activity fromActivity, int enterAnimation, int exitAnimation) {
		if (fromActivity == null) return;
		// finish comes first because overridePendingTransition applies to the transition started
		// just before it.
		fromActivity.finish();
		if (enterAnimation > 0 && exitAnimation > 0) {
			fromActivity.overridePendingTransition(enterAnimation, exitAnimation);
		}
	}
	
	/**
	 * Sends base activities to the five-argument overload with their stored animation fields;
	 * other activities get a plain result and finish.
	 */
	public static void closeActivityWithResult(Activity fromActivity, int resultCode, Intent intent) {
		if (fromActivity instanceof OBBaseActivity) {
			OBBaseActivity baseActivity = (OBBaseActivity)fromActivity;
			closeActivityWithResult(fromActivity, resultCode, intent, baseActivity.mEnterAnimation, baseActivity.mExitAnimation);
		} else if (fromActivity instanceof OBBaseFragmentActivity) {
			OBBaseFragmentActivity baseActivity = (OBBaseFragmentActivity)fromActivity;
			closeActivityWithResult(fromActivity, resultCode, intent, baseActivity.mEnterAnimation, baseActivity.mExitAnimation);
		} else {
			// A null intent sets only the result code, with no data.
			if (intent == null) {
				fromActivity.setResult(resultCode);
			} else {
				fromActivity.setResult(resultCode, intent);
			}
			fromActivity.finish();
		}
	}
	
	public static void closeActivityWithResult(Activity fromActivity, int resultCode, Intent intent, int enterAnimation, int exitAnimation) {
		if (fromActivity == null) return;
		// The result is set before finish so that it is delivered to the activity that started
		// this one.
		if (intent == null) {
			fromActivity.setResult(resultCode);
		} else {
			fromActivity.setResult(resultCode, intent);
		}
		fromActivity.finish();
		if (enterAnimation > 0 && exitAnimation > 0) {
			fromActivity.overridePendingTransition(enterAnimation, exitAnimation);
		}
	}
	
	/**
	 * Finishes the activity after delayTime milliseconds without any transition override.
	 */
	public static void delaySilentQuitActivity(final Activity needQuitAct, int delayTime) {
		// Bound to the calling thread's looper, so this must be called on a thread that has one,
		// normally the main thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				needQuitAct.finish();
			}
		}, delayTime);
	}
}
