/*
 * Lets the user edit a group's name. The field is prefilled from the BUNDLE_GROUP_NAME extra, with
 * a clear button and a 确定 header button whose listeners receive the activity. GroupDetailActivity
 * opens this screen with request code 1 and reads BUNDLE_GROUP_NAME from the returned intent. A
 * pending requestId is cancelled in onDestroy.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.im.group.GroupRequestManager;

public class GroupRenameActivity extends BaseActivity {

    public static final int REQUEST_CODE_RENAME_SUCCESS = 1;
    public static final String BUNDLE_FROM_GROUPID = "bundle_from_groupid";
    public static final String BUNDLE_GROUP_NAME = "bundle_group_name";
    String groupId;
    Integer requestId;
    EditText nameEditText;
    /**
     * Starts as "" but is overwritten by the extra, which may be null; the isEmpty check below
     * covers both cases.
     */
    private String groupName = "";
    private View cleanButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.conversation_groupinfo_rename_layout);
        setHeaderTitle("群聊信息");
        Intent intent = getIntent();
        if (intent != null) {
            groupId = intent.getStringExtra(BUNDLE_FROM_GROUPID);
            groupName = intent.getStringExtra(BUNDLE_GROUP_NAME);
        }

        nameEditText = (EditText) findViewById(R.id.group_rename_et);
        if (nameEditText != null && !TextUtils.isEmpty(groupName)) {
            nameEditText.setText(groupName);
            // Puts the cursor after the existing name so typing appends.
            nameEditText.setSelection(groupName.length());
        }
        cleanButton = findViewById(R.id.group_cleanname_btn);
        if (cleanButton != null) {
            // Clearing and submitting are handled by listeners that receive the activity and reach
            // these fields.
            cleanButton.setOnClickListener(new GroupRenameClearListener(this));
        }

        Button rightButton = getBtn_right_text();
        if (rightButton != null) {
            rightButton.setText("确定");
            rightButton.setOnClickListener(new GroupRenameSubmitListener(this));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a rename request still in flight so it cannot call back into a destroyed screen.
        if (requestId != null) {
            GroupRequestManager.getInstance().cancelRequest(requestId);
            requestId = null;
        }
    }
}
