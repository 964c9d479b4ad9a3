/*
 * A centered prompt Dialog with an optional title, HTML content and zero, one or two buttons whose
 * callbacks run before the dialog dismisses. Setters only store values and call refreshViews. The
 * view fields stay null until onCreate runs when the dialog is first created, so refreshViews
 * skips them until then, and onCreate replays it to apply everything set earlier. Setters return
 * this for chaining, and createDialog must set the layout before onCreate looks up its views.
 * PositiveClickListener and NegativeClickListener read the package-private callback fields.
 */
package com.valtarix.moa.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valtarix.moa.R;

public class CustomPromptDialog extends Dialog {

    private TextView titleView;
    private TextView contentView;
    private View contentBtnDivider;
    private View btnsContainer;
    private View btnsDivider;
    private Button positiveButton;
    private Button negativeButton;

    private String title;
    private String positiveText;
    private String negativeText;
    private String content;

    /**
     * Either callback may be null, in which case its click listener only dismisses the dialog.
     */
    ButtonCallback positiveCallback;
    ButtonCallback negativeCallback;

    public CustomPromptDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Looks up the views in the layout set by createDialog, wires both buttons, then applies any
     * values stored before creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView = (TextView) findViewById(R.id.custom_prompt_dialog_title);
        contentView = (TextView) findViewById(R.id.custom_prompt_dialog_content);
        btnsContainer = findViewById(R.id.custom_prompt_dialog_btns_container);
        contentBtnDivider = findViewById(R.id.custom_prompt_contentbtn_divider);
        btnsDivider = findViewById(R.id.custom_prompt_dialog_btns_divider);
        positiveButton = (Button) findViewById(R.id.custom_prompt_dialog_positive_btn);
        positiveButton.setOnClickListener(new PositiveClickListener(this));
        negativeButton = (Button) findViewById(R.id.custom_prompt_dialog_negative_btn);
        negativeButton.setOnClickListener(new NegativeClickListener(this));
        refreshViews();
    }

    public CustomPromptDialog setTitleText(String title) {
        this.title = title;
        refreshViews();
        return this;
    }

    public CustomPromptDialog setContentText(String content) {
        this.content = content;
        refreshViews();
        return this;
    }

    public CustomPromptDialog setPositiveButton(String positiveText, ButtonCallback callback) {
        this.positiveText = positiveText;
        this.positiveCallback = callback;
        refreshViews();
        return this;
    }

    public CustomPromptDialog setNegativeButton(String negativeText, ButtonCallback callback) {
        this.negativeText = negativeText;
        this.negativeCallback = callback;
        refreshViews();
        return this;
    }

    /**
     * Applies the stored state to whichever views exist; each view is null-checked because setters
     * may call this before onCreate.
     */
    private void refreshViews() {
        if (titleView != null) {
            // A null title hides the title row, while any non-null string, even an empty one,
            // shows it.
            if (title != null) {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
        }
        if (contentView != null) {
            // Content is parsed as HTML and given LinkMovementMethod so that links in it respond
            // to taps; null content shows as empty text.
            contentView.setText(content != null ? Html.fromHtml(content) : "");
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        if (positiveText != null || negativeText != null) {
            // With both button texts set, both dividers and the container are shown, and the
            // buttons get the bottomright and bottomleft selector backgrounds.
            if (positiveText != null && negativeText != null) {
                if (contentBtnDivider != null) {
                    contentBtnDivider.setVisibility(View.VISIBLE);
                }
                if (btnsContainer != null) {
                    btnsContainer.setVisibility(View.VISIBLE);
                }
                if (btnsDivider != null) {
                    btnsDivider.setVisibility(View.VISIBLE);
                }
                if (positiveButton != null) {
                    positiveButton.setVisibility(View.VISIBLE);
                    positiveButton.setText(positiveText);
                    positiveButton.setBackgroundResource(R.drawable.custom_prompt_dialog_bottomright_selector);
                }
                if (negativeButton != null) {
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setText(negativeText);
                    negativeButton.setBackgroundResource(R.drawable.custom_prompt_dialog_bottomleft_selector);
                }
            } else {
                if (contentBtnDivider != null) {
                    contentBtnDivider.setVisibility(View.VISIBLE);
                }
                if (btnsContainer != null) {
                    btnsContainer.setVisibility(View.VISIBLE);
                }
                if (btnsDivider != null) {
                    btnsDivider.setVisibility(View.GONE);
                }
                if (positiveText != null) {
                    if (positiveButton != null) {
                        positiveButton.setVisibility(View.VISIBLE);
                        positiveButton.setText(positiveText);
                        positiveButton.setBackgroundResource(R.drawable.custom_prompt_dialog_bottom_selector);
                    }
                    if (negativeButton != null) {
                        negativeButton.setVisibility(View.GONE);
                    }
                } else {
                    if (positiveButton != null) {
                        positiveButton.setVisibility(View.GONE);
                    }
                    if (negativeButton != null) {
                        negativeButton.setVisibility(View.VISIBLE);
                        negativeButton.setText(negativeText);
                        negativeButton.setBackgroundResource(R.drawable.custom_prompt_dialog_bottom_selector);
                    }
                }
            }
        } else {
            if (contentBtnDivider != null) {
                contentBtnDivider.setVisibility(View.GONE);
            }
            if (btnsContainer != null) {
                btnsContainer.setVisibility(View.GONE);
            }
        }
    }

    public static CustomPromptDialog createDialog(Context context) {
        // The content view is set here, before the dialog is created, so that the findViewById
        // calls in onCreate find the layout's views.
        CustomPromptDialog dialog = new CustomPromptDialog(context, R.style.CustomPromptDialog);
        dialog.setContentView(R.layout.custom_prompt_dialog_layout);
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;    //居中显示
        // Outside touches do not close the prompt, and a back press is not routed through either
        // button callback.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public interface ButtonCallback {
        public void onClick();
    }
}
