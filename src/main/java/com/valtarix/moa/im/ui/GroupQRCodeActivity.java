/*
 * Shows a group's QR code card. It reads the group named by the "TargetId" extra, fills in the
 * group name and nine-grid avatar, then asks GroupRequestManager for the code while a progress
 * dialog is shown, with GroupQRCodeLoadCallback receiving the result. The card has a long-press
 * listener attached. saveQrCodeImage renders a view into a bitmap and writes it under DCIM, first
 * asking for storage permission on API 23 and later. onRequestPermissionsResult retries the save
 * of the card once permission is granted. The single pending request id is cancelled before a new
 * request and in onDestroy.
 */
package com.valtarix.moa.im.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.userinfo.MGroupInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;
import com.valtarix.moa.im.ui.widget.HeadImageBinder;
import com.valtarix.moa.im.ui.widget.NineGridImageView;
import com.valtarix.moa.widget.CustomPromptDialog;

import java.io.File;
import java.io.FileOutputStream;

public class GroupQRCodeActivity extends BaseActivity {

    ImageView qrCodeImage;
    TextView validTimeText;
    View qrCodeLayout;
    /**
     * Binder handed to the nine-grid avatar view in initViews.
     */
    HeadImageBinder<String> gridCallback = new GroupQRCodeAvatarAdapter(this);
    private MGroupInfo groupInfo;
    private String targetId;
    private TextView groupNameText;
    private NineGridImageView<String> groupAvatarGrid;
    private Integer requestId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHeaderTitle("群二维码名片");
        setContentView(R.layout.activity_group_qr_code);
        // loadGroupInfo must run first, because both initViews and requestQrCode read groupInfo.
        loadGroupInfo();
        initViews();
        requestQrCode();
    }

    private void initViews() {
        qrCodeImage = (ImageView) findViewById(R.id.iv_code);
        validTimeText = (TextView) findViewById(R.id.tv_code_valid_time);
        groupNameText = (TextView) findViewById(R.id.tv_group_name);
        groupAvatarGrid = (NineGridImageView<String>) findViewById(R.id.iv_code_groupimg);
        qrCodeLayout = findViewById(R.id.ll_qr_code);
        if (groupInfo != null) {
            if (groupNameText != null) {
                groupNameText.setText(groupInfo.mGroupName);
            }
            if (groupAvatarGrid != null) {
                groupAvatarGrid.setImageBinder(gridCallback);
                groupAvatarGrid.setImageUrls(groupInfo.mImgUrls);
            }
        }
        ImageButton buttonRight = getBtn_right_image();
        buttonRight.setImageResource(R.drawable.titlebar_more_selector);
        buttonRight.setOnClickListener(new GroupQRCodeNoopClickListener(this));

        if (qrCodeLayout != null) {
            qrCodeLayout.setOnLongClickListener(new GroupQRCodeLongClickListener(this));
        }
    }

    private void loadGroupInfo() {
        targetId = getIntent().getStringExtra("TargetId");
        groupInfo = UserInfoManager.getInstance().getGroupInfo(targetId, true);
    }

    private void requestQrCode() {
        // Drops any earlier request so only one callback can fill the card.
        if (requestId != null) {
            GroupRequestManager.getInstance().cancelRequest(requestId);
            requestId = null;
        }

        // Without a group id no request is made and no progress dialog is shown.
        if (groupInfo != null && !TextUtils.isEmpty(groupInfo.mGroupId)) {
            showProgressDialog(0);
            requestId = GroupRequestManager.getInstance().getQrCode(groupInfo.mGroupId, new GroupQRCodeLoadCallback(this));
        }
    }

    @Override
    protected void onHeaderLeftClick() {
        super.onHeaderLeftClick();
    }

    @Override
    protected void onDestroy() {
        /*
         * 取消尚未完成的请求
         */
        super.onDestroy();
        if (requestId != null) {
            GroupRequestManager.getInstance().cancelRequest(requestId);
            requestId = null;
        }
    }

    final void saveQrCodeImage(View view) {
        // On API 23 and later without storage permission, it asks with request code 1 and returns;
        // onRequestPermissionsResult calls back in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
            return;
        }

        // The drawing cache is drawn on white, so transparent parts of the card come out white in
        // the saved image.
        view.setDrawingCacheEnabled(true);
        view.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        view.setDrawingCacheBackgroundColor(android.graphics.Color.WHITE);
        Bitmap bmp = view.getDrawingCache();
        try {

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { //Can read and write
                File directory = Environment.getExternalStoragePublicDirectory( Environment.DIRECTORY_DCIM);
                String imageStorePath = getString(R.string.rc_image_default_saved_path);
                File directoryFolder = new File(directory, imageStorePath);
                if (!directoryFolder.exists()) {
                    directoryFolder.mkdirs();
                }
                // Each save is named by the current time in milliseconds plus .jpg, inside the
                // folder from rc_image_default_saved_path under DCIM.
                String imageName = System.currentTimeMillis() + ".jpg";
                File saveMediaFile = new File(directoryFolder, imageName);
                FileOutputStream out = new FileOutputStream(saveMediaFile);
                bmp.compress(Bitmap.CompressFormat.PNG, 90, out);

                // The toast shows the full path of the saved file.
                Toast.makeText(GroupQRCodeActivity.this, String.format(getString(R.string.rc_save_picture_at), directoryFolder.getPath() + File.separator + imageName), Toast.LENGTH_SHORT).show();
                out.flush();
                out.close();
                bmp.recycle();
                view.destroyDrawingCache();
            } else {
                // When external storage is not mounted, only a failure toast is shown.
                Toast.makeText(GroupQRCodeActivity.this, getString(R.string.error_save_image_failed), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Any exception while writing is only logged, and no toast is shown.
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 1) {
            // Rechecks the actual permission rather than grantResults; a refusal shows a dialog
            // whose positive button goes to the settings listener.
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                CustomPromptDialog.createDialog(this)
                        .setContentText(getString(R.string.writeread_storage_error_message))
                        .setPositiveButton(getString(R.string.camera_go_setting), new StoragePermissionSettingsListener(this))
                        .setNegativeButton(getString(R.string.camera_cancel), null)
                        .show();
            } else {
                saveQrCodeImage(qrCodeLayout);
            }
        }
    }
}
