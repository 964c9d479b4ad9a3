/*
 * Lets the user crop a picture, given by URI, to a square and then uploads the result as the
 * avatar. readIntent runs first to take the crop type and source URI. CropView is then set to a
 * 1:1 aspect and a 960 by 960 output. Crop work starts in dispatchCrop, which for type 1
 * compresses the crop to PNG bytes and passes them to RequestManager.uploadAvatar with
 * CropUploadCallback. The OK and cancel taps go to CropSaveListener and CropCancelListener.
 */
package com.valtarix.moa.personal.settings;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.renvevex.cropview.CropView;
import com.valtarix.android.foundation.utility.OBStatusBarUtil;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.personal.request.RequestManager;

import java.io.ByteArrayOutputStream;

public class CropPictureActivity extends BaseActivity {

    private CropView cropView;

    private TextView cancelButton;

    TextView okButton;

    private Uri sourceUri;

    private int cropType;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before the CropView setup, which reads sourceUri.
        readIntent();

        // 设置根布局的参数
        View rootView = LayoutInflater.from(this).inflate(R.layout.settings_crop_picture_activity, null);
        OBStatusBarUtil.setSelfDefineView(this, rootView);
        // From API 19 the root view stops fitting system windows while the CropView does, so the
        // system-window inset is applied to the crop area rather than to the whole root.
        if (Build.VERSION.SDK_INT >= 19) {
            rootView.setFitsSystemWindows(false);
        }

        cropView = (CropView) findViewById(R.id.cropView);
        cropView.of(sourceUri).withAspect(1, 1).withOutputSize(960, 960).initialize(this);

        if (Build.VERSION.SDK_INT >= 19) {
            cropView.setFitsSystemWindows(true);
        }

        okButton = (TextView) findViewById(R.id.tv_crop_picture_ok);
        okButton.setOnClickListener(new CropSaveListener(this));
        cancelButton = (TextView) findViewById(R.id.tv_crop_picture_cancel);
        cancelButton.setOnClickListener(new CropCancelListener(this));
    }

    private void readIntent() {
        // The type defaults to 1 when the extra is absent, and 1 is the only type dispatchCrop
        // acts on.
        cropType = getIntent().getIntExtra("PARAM_INTENT_CROP_PICTURE_TYPE", 1);
        sourceUri = getIntent().getData();
        if (sourceUri == null) {
            finish();
        }
    }


    final void dispatchCrop() {
        // Any cropType other than 1 falls through with no action.
        switch (cropType) {
        case 1: {
            cropAndUpload();
            break;
        }
        }
    }

    private void cropAndUpload() {
        showProgressDialog(0);
        // Disabled before the crop starts, so a second tap cannot start a second upload.
        okButton.setEnabled(false);
        Bitmap bitmap = cropView.getOutput();
        if (bitmap == null) {
            dismissProgressDialog();
            Toast.makeText(this, "图片处理失败", Toast.LENGTH_SHORT).show();
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // The pixels are already encoded into out, so the bitmap can be released before the upload
        // starts.
        bitmap.recycle();
        byte[] bytes = out.toByteArray();
        try {
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestManager.getInstance().uploadAvatar(bytes, new CropUploadCallback(this));
    }
}
