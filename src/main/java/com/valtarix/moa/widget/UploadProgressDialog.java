/*
 * A centered upload-progress Dialog showing a CircleProgressView, a main text, a secondary text
 * and a cancel icon. Setters store values and push them to the views when those exist; before
 * onCreate the view fields are null, so onCreate replays the stored texts and progress.
 * UploadCancelClickListener handles the cancel icon and reads the package-private cancelCallback.
 */
package com.valtarix.moa.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.moa.R;

public class UploadProgressDialog extends Dialog {

    private CircleProgressView progressView;
    private TextView mainTextView;
    private TextView secondaryTextView;
    private ImageView cancelIcon;

    private String mainText;
    private String secondaryText;

    /**
     * Starts at 0 and is forwarded to the progress view unchanged, with no range check here.
     */
    private int progress = 0;
    CancelCallback cancelCallback;

    public UploadProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * setProgress is called with the stored field so that a value set before creation reaches the
     * newly found progress view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressView = (CircleProgressView) findViewById(R.id.upload_progress_view);
        mainTextView = (TextView) findViewById(R.id.upload_progress_main_tv);
        secondaryTextView = (TextView) findViewById(R.id.upload_progress_secondary_tv);
        cancelIcon = (ImageView) findViewById(R.id.upload_progress_cancel_iv);
        cancelIcon.setOnClickListener(new UploadCancelClickListener(this));
        refreshTexts();
        setProgress(progress);
    }

    public UploadProgressDialog setTexts(String mainText, String secondaryText) {
        this.mainText = mainText;
        this.secondaryText = secondaryText;
        refreshTexts();
        return this;
    }

    public UploadProgressDialog setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
        refreshTexts();
        return this;
    }

    /**
     * Before onCreate this only stores the value; after it, the view updates at once, so
     * setProgress(40) passes 40 straight to CircleProgressView.setProgress.
     */
    public UploadProgressDialog setProgress(int progress) {
        this.progress = progress;
        refreshProgress();
        return this;
    }

    private void refreshTexts() {
        if (mainTextView != null) {
            // Null or empty texts hide their TextView, so a dialog with only mainText set shows a
            // single line.
            if (!TextUtils.isEmpty(mainText)) {
                mainTextView.setVisibility(View.VISIBLE);
                mainTextView.setText(mainText);
            } else {
                mainTextView.setVisibility(View.GONE);
            }
        }
        if (secondaryTextView != null) {
            if (!TextUtils.isEmpty(secondaryText)) {
                secondaryTextView.setVisibility(View.VISIBLE);
                secondaryTextView.setText(secondaryText);
            } else {
                secondaryTextView.setVisibility(View.GONE);
            }
        }
    }

    private void refreshProgress() {
        if (progressView != null) {
            progressView.setProgress(progress);
        }
    }

    public static UploadProgressDialog createDialog(Context context) {
        UploadProgressDialog dialog = new UploadProgressDialog(context, R.style.CustomPromptDialog);
        dialog.setContentView(R.layout.upload_progress_layout);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;    //居中显示
        // Outside touches do not close it, and in this code cancelCallback runs only from the
        // cancel icon.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface CancelCallback {
        public void onCancel();
    }
}
