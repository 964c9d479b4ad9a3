/*
 * A centered share-confirmation Dialog showing the recipient (either a single avatar or a group
 * image grid), optional content, description and image, an extra-message field and two buttons.
 * Setters store values and call refreshViews, which skips views that are still null before
 * onCreate; onCreate then finds the views, wires the buttons and replays refreshViews.
 * ShareConfirmClickListener and ShareCancelClickListener read the package-private callbacks and
 * extraMsgEdit, and gridAdapter feeds the group image URLs to the nine-grid. createDialog sets the
 * layout so that onCreate can find its views.
 */
package com.valtarix.moa.widget;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.im.ui.widget.HeadImageBinder;
import com.valtarix.moa.im.ui.widget.NineGridImageView;

import java.util.List;

public class ShareDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private TextView descView;
    private AsyncImageView imageView;
    private Button positiveBtn;
    private Button negativeBtn;

    private String positiveText;
    private String negativeText;
    private String contentText;
    private String descText;
    private Uri imageUri;
    private String avatarUrl;
    private String sendToName;
    private List<String> groupImageUrls;

    /**
     * Both callbacks receive the extra-message text; either may be null, in which case its button
     * only dismisses the dialog.
     */
    ShareCallback positiveCallback;
    ShareCallback negativeCallback;
    private AsyncImageView sendToAvatar;
    private TextView sendToNameView;
    private NineGridImageView sendToGroupImage;
    /**
     * Read by both click listeners, for the typed comment and for the window token used to hide
     * the keyboard.
     */
    EditText extraMsgEdit;
    // grid adapter for sending to group
    HeadImageBinder<String> gridAdapter = new GridImageAdapter(this);

    public ShareDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = (TextView) findViewById(R.id.share_dialog_title_tv);
        sendToAvatar = (AsyncImageView) findViewById(R.id.share_dialog_sendto_headimg_iv);
        sendToGroupImage = (NineGridImageView) findViewById(R.id.share_dialog_sendto_groupimg_iv);
        sendToNameView = (TextView) findViewById(R.id.share_dialog_sendto_name_tv);
        contentView = (TextView) findViewById(R.id.share_dialog_content_tv);
        descView = (TextView) findViewById(R.id.share_dialog_desc_tv);
        imageView = (AsyncImageView) findViewById(R.id.share_dialog_image_iv);
        extraMsgEdit = (EditText) findViewById(R.id.share_dialog_extramsg_et);
        positiveBtn = (Button) findViewById(R.id.share_prompt_dialog_positive_btn);
        positiveBtn.setOnClickListener(new ShareConfirmClickListener(this));
        negativeBtn = (Button) findViewById(R.id.share_prompt_dialog_negative_btn);
        negativeBtn.setOnClickListener(new ShareCancelClickListener(this));
        refreshViews();
    }

    /**
     * Selects single-recipient mode: clearing groupImageUrls makes refreshViews hide the group
     * grid and show the avatar when avatarUrl is non-null.
     */
    public ShareDialog setSendTo(String sendTo, String sendToAvatar) {
        this.sendToName = sendTo;
        this.avatarUrl = sendToAvatar;
        this.groupImageUrls = null;
        refreshViews();
        return this;
    }

    /**
     * Selects group mode: clearing avatarUrl hides the avatar, so only the nine-grid shows, built
     * from groupImageUrls.
     */
    public ShareDialog setSendToGroup(String groupName, List<String> groupImageUrls) {
        this.sendToName = groupName;
        this.avatarUrl = null;
        this.groupImageUrls = groupImageUrls;
        refreshViews();
        return this;
    }

    public ShareDialog setContentAndDesc(String content, String desc) {
        this.contentText = content;
        this.descText = desc;
        refreshViews();
        return this;
    }

    public ShareDialog setImageUri(Uri uri) {
        this.imageUri = uri;
        refreshViews();
        return this;
    }

    public ShareDialog setPositiveButton(String positiveText, ShareCallback callback) {
        this.positiveText = positiveText;
        this.positiveCallback = callback;
        refreshViews();
        return this;
    }

    public ShareDialog setNegativeButton(String negativeText, ShareCallback callback) {
        this.negativeText = negativeText;
        this.negativeCallback = callback;
        refreshViews();
        return this;
    }

    private void refreshViews() {
        // A non-null avatarUrl shows the avatar and loads it with icon_default_avatar as the
        // drawable argument; a null one hides it.
        if (sendToAvatar != null) {
            if (avatarUrl != null) {
                sendToAvatar.setVisibility(View.VISIBLE);
                sendToAvatar.loadImageUrl(avatarUrl, R.drawable.icon_default_avatar);
            } else {
                sendToAvatar.setVisibility(View.GONE);
            }
        }

        if (sendToGroupImage != null) {
            if (groupImageUrls != null) {
                sendToGroupImage.setVisibility(View.VISIBLE);
                // Each refresh resets the adapter and reloads the URL list, so every setter call
                // rebinds the grid.
                sendToGroupImage.setAdapter(gridAdapter);
                sendToGroupImage.setImages(groupImageUrls);
            } else {
                sendToGroupImage.setVisibility(View.GONE);
            }
        }

        if (sendToNameView != null) {
            // The name is set exactly as given, even when null, in both recipient modes.
            sendToNameView.setText(sendToName);
        }

        if (contentView != null) {
            // Null or empty content and description hide their views instead of showing blank
            // lines.
            if (!TextUtils.isEmpty(contentText)) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(contentText);
            } else {
                contentView.setVisibility(View.GONE);
            }
        }
        if (descView != null) {
            if (!TextUtils.isEmpty(descText)) {
                descView.setVisibility(View.VISIBLE);
                descView.setText(descText);
            } else {
                descView.setVisibility(View.GONE);
            }
        }

        if (imageView != null) {
            // A null uri hides the image view; a non-null one is loaded through loadImageUri.
            if (imageUri != null) {
                imageView.loadImageUri(imageUri);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }

        // Both buttons are always shown, using the bottomright and bottomleft selector
        // backgrounds; their text is null if the matching setter was never called.
        if (positiveBtn != null) {
            positiveBtn.setVisibility(View.VISIBLE);
            positiveBtn.setText(positiveText);
            positiveBtn.setBackgroundResource(R.drawable.custom_prompt_dialog_bottomright_selector);
        }

        if (negativeBtn != null) {
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setText(negativeText);
            negativeBtn.setBackgroundResource(R.drawable.custom_prompt_dialog_bottomleft_selector);
        }
    }

    public static ShareDialog createDialog(Context context) {
        // Reuses the CustomPromptDialog style with the share layout, which must be set here before
        // creation for the lookups in onCreate to work.
        ShareDialog dialog = new ShareDialog(context, R.style.CustomPromptDialog);
        dialog.setContentView(R.layout.share_myfiles_dialog_layout);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;    //居中显示
        // Outside touches do not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface ShareCallback {
        public void onShare(String comment);
    }
}
