/*
 * Opens the camera on click once the CAMERA runtime permission is held. On API 23 and up without
 * it, the click either requests the permission at once or first shows a prompt, whose confirm
 * button (CameraPermissionDialogListener) makes the request.
 */
package com.valtarix.moa.photoview;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.valtarix.moa.widget.CustomPromptDialog;

class CameraPermissionClickListener implements View.OnClickListener {
    final PictureSelectorActivity.PicSelectorHelper owner;

    CameraPermissionClickListener(PictureSelectorActivity.PicSelectorHelper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        // Below API 23 there is no runtime check, so the camera opens directly.
        if (Build.VERSION.SDK_INT >= 23 && view.getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // When the platform says a rationale is due, the request goes out directly; otherwise
            // the dialog asking the user to enable the permission in settings comes first. Both
            // paths use request code 100.
            if (owner.activity.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                owner.activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
            } else {
                CustomPromptDialog.createDialog(owner.activity).setContentText("您需要在设置里打开相机权限。").setPositiveButton("确认", new CameraPermissionDialogListener(this)).setNegativeButton("取消", (CustomPromptDialog.ButtonCallback)null).show();
            }
        } else {
            owner.activity.openCamera();
        }
    }
}
