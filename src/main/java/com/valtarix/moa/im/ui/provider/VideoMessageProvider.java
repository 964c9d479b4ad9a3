/*
 * Draws a file message in the chat list as a bubble holding a type icon, the file name, the size
 * and an upload spinner. A tap opens the preview screen and a long press offers delete. The nested
 * FileRow inflates the row once in createView and stores its view references as the view's tag,
 * and bind reads them back, so bind only works on a view that create made. getSummary gives the
 * one-line text: the file label string followed by the name.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.fileview.FilePreviewActivity;
import com.valtarix.moa.fileview.util.FileHelper;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.widget.ActionSheetDialog;

import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.util.ArrayList;

/**
 * A file sent with the file plugin, videos included (FileMessage, layout rc_item_file_message). A
 * tap opens the download and preview screen; a long press offers delete.
 */
@ProviderTag(messageContent = FileMessage.class, showProgress = false)
public class VideoMessageProvider extends MessageProvider.BaseMessageProvider<FileMessage> {

    /** The file row's views (layouts rc_item_file_message and rc_item_collectedfile_message, also VoiceMessageProvider's). */
    static class FileRow {
        /**
         * Set by create and read back by bind through the view's tag; each stays valid for the
         * life of the inflated row.
         */
        ImageView typeImage;
        TextView nameText;
        TextView sizeText;
        /**
         * Shown only while the message's sent status is SENDING.
         */
        View progress;

        static View create(Context context, int layout) {
            View view = LayoutInflater.from(context).inflate(layout, null);
            FileRow row = new FileRow();
            row.typeImage = (ImageView) view.findViewById(R.id.rc_msg_iv_file_type_image);
            row.nameText = (TextView) view.findViewById(R.id.rc_msg_tv_file_name);
            row.sizeText = (TextView) view.findViewById(R.id.rc_msg_tv_file_size);
            row.progress = view.findViewById(R.id.rc_msg_pb_file_upload_progress);
            // bind casts this tag back to FileRow, so a view inflated any other way fails the
            // cast.
            view.setTag(row);
            return view;
        }

        static void bind(View view, UIMessage message, String name, long size) {
            FileRow row = (FileRow) view.getTag();
            // The direction picks the bubble: a sent message gets the right-hand bubble, every
            // other direction the left-hand one.
            view.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.rc_ic_bubble_right_file : R.drawable.rc_ic_bubble_left_file);
            // The icon is chosen by FileHelper from the file name alone.
            row.typeImage.setImageResource(FileHelper.getInstance().getFileIcon(name));
            row.nameText.setText(name);
            row.sizeText.setText(FileHelper.getInstance().formatFileSize(size));
            // Visibility is set on every bind, in both directions, because a row can be reused
            // from a message that was still sending and would otherwise keep its spinner.
            row.progress.setVisibility(message.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public View createView(Context context, ViewGroup group) {
        return FileRow.create(context, R.layout.rc_item_file_message);
    }

    @Override
    public void bindContent(View view, int position, FileMessage content, UIMessage message) {
        FileRow.bind(view, message, content.getName(), content.getSize());
    }

    @Override
    public void onClick(View view, int position, FileMessage content, UIMessage message) {
        Intent intent = new Intent(view.getContext(), FilePreviewActivity.class);
        // Both objects travel as intent extras under these keys, which the preview screen has to
        // read under the same names.
        intent.putExtra("FileMessage", content);
        intent.putExtra("Message", message);
        view.getContext().startActivity(intent);
    }

    @Override
    public void onLongClick(View view, int position, FileMessage content, UIMessage message) {
        showDeleteMenu(view, message);
    }

    /**
     * One-item sheet that deletes the message (also used by the other rows that offer only this).
     */
    static void showDeleteMenu(View view, final UIMessage message) {
        ActionSheetDialog dialog = new ActionSheetDialog(view.getContext());
        ArrayList<ActionSheetDialog.ActionSheetItem> list = new ArrayList<>();
        // Only one entry, with id 0, so the listener below needs no check of which item was
        // chosen.
        list.add(new ActionSheetDialog.ActionSheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_delete), 0));
        dialog.setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.setItems(list, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The id comes from the message captured when the sheet was built, not from the
                // tapped position. A null callback means no result is reported back.
                RongIM.getInstance().deleteMessages(new int[] {message.getMessageId()}, null);
            }
        });
        dialog.show();
    }

    @Override
    public Spannable getSummary(FileMessage content) {
        // Example: a file named report.pdf gives the rc_message_content_file string with
        // report.pdf appended.
        return new SpannableString(AppConfig.appContext.getString(R.string.rc_message_content_file) + content.getName());
    }
}
