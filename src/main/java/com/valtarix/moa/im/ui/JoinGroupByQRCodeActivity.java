/*
 * Handles joining a group from a scanned QR code. onCreate reads the code from the "qr_str" extra,
 * shows a progress dialog and asks GroupRequestManager for the group it names, with
 * JoinGroupInfoCallback receiving the answer. That callback calls initViews, and the join button
 * then leads to joinGroupWithAccount, which sends the join request with JoinGroupResultCallback.
 * Only one request is tracked at a time in requestId, and it is cancelled before a new one starts
 * and when the activity is destroyed.
 */
package com.valtarix.moa.im.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.im.group.GroupRequestManager;
import com.valtarix.moa.im.ui.widget.HeadImageBinder;
import com.valtarix.moa.im.ui.widget.NineGridImageView;

/**
 * Opened with the text of a scanned group QR code ("qr_str"): shows the group the code names, and
 * joins it on request, then opens its chat (JoinGroupResultCallback).
 */
public class JoinGroupByQRCodeActivity extends BaseActivity {
    /** Id and name of the group found by the code, kept to open its chat after joining. */
    String inviteText;
    String inviteTitle;
    TextView groupNameView;
    NineGridImageView<String> qrImageView;
    /**
     * The binder is created once, together with the activity, and gets the activity as its
     * argument.
     */
    HeadImageBinder<String> imageCallback = new JoinGroupAvatarAdapter(this);
    private String code;
    /**
     * Holds the id of the request still open, or null when there is none; cancelRequest resets it
     * to null.
     */
    private Integer requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_join_group);
        setHeaderTitle(getString(R.string.join_group));
        code = getIntent().getStringExtra("qr_str");
        showProgressDialog(0);
        // The id is kept so the info request can be cancelled if the user joins or leaves first.
        requestId = GroupRequestManager.getInstance().getGroupInfoByCode(code, new JoinGroupInfoCallback(this));
    }

    /**
     * Called by JoinGroupInfoCallback once the group is known.
     */
    void initViews() {
        groupNameView = (TextView) findViewById(R.id.group_info);
        qrImageView = (NineGridImageView<String>) findViewById(R.id.group_avatar);
        // The join button is wired only here, so joining is possible only after the group info has
        // arrived.
        findViewById(R.id.btn_join_group_chat).setOnClickListener(new JoinGroupClickListener(this));
    }

    void joinGroupWithAccount() {
        // Any info request still open is cancelled first, so at most one request is pending.
        cancelRequest();
        showProgressDialog(0);
        requestId = GroupRequestManager.getInstance().joinGroupByCode(code, new JoinGroupResultCallback(this));
    }

    private void cancelRequest() {
        if (requestId != null) {
            GroupRequestManager.getInstance().cancelRequest(requestId);
            requestId = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last open request is cancelled once the screen is gone.
        cancelRequest();
    }
}
