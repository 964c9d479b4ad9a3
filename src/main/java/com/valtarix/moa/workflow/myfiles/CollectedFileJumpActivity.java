/*
 * Takes a file shared in from another app and forwards it. It resolves the incoming Uri to a local
 * path through FileUtils2. It then starts either the account screen (when not logged in) or
 * MyCollectedFilesActivity. The path is passed under the same "bundle_uploadfile_path" key in both
 * cases, and the activity closes itself either way.
 */
package com.valtarix.moa.workflow.myfiles;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.account.AccountMainActivity;
import com.valtarix.moa.workflow.myfiles.fileio.FileUtils2;

/**
 * 外部应用通过分享的方式将文件分享给我方处理的入口，如果已经登录我方App，则跳转到“我的文件”界面，
 * 提交分享给我方处理的文件；如果没有登录，则先跳转到账号界面，并带上文件路径。
 */
public class CollectedFileJumpActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			// A null Uri or an empty resolved path starts nothing; the activity just falls through
			// to finish().
			String filePath = FileUtils2.getPathFromUri(this, uri);

			if (!TextUtils.isEmpty(filePath)) {
				// Both branches build an identical bundle, so the receiving screen reads the path
				// the same way; only mToActivityClass differs.
				if (!AccountInfoManager.INSTANCE.isLogin()) {						
					OBActivityHelper.StartActivityParam param = new OBActivityHelper.StartActivityParam();
					param.mFromActivity = this;
					param.mToActivityClass = AccountMainActivity.class;
					Bundle bundle = new Bundle();
					bundle.putString("bundle_uploadfile_path", filePath);
					param.mBundle = bundle;
					OBActivityHelper.showActivity(param);
				} else {
					OBActivityHelper.StartActivityParam param = new OBActivityHelper.StartActivityParam();
					param.mFromActivity = this;
					param.mToActivityClass = MyCollectedFilesActivity.class;
					Bundle bundle = new Bundle();
					bundle.putString("bundle_uploadfile_path", filePath);
					param.mBundle = bundle;
					OBActivityHelper.showActivity(param);
				}
			}
		}
		// finish() runs on every path, so this redirect screen never remains on the back stack.
		finish();
	}

	@Override
	protected boolean needImmersivetatusBar() {
		return false;
	}
	
	@Override
	protected boolean needGeneralHeader() {
		return false;
	}
	
	@Override
	protected boolean needTransparentBg() {
		return true;
	}

}
