/*
 * Draws a message for a file shared from my files, reusing VideoMessageProvider's FileRow with a
 * different layout. The size arrives as a string and is turned into bytes before binding. A tap
 * rebuilds an MFileInfo from the message so FileUtils2.openMyFile can open it as the file list
 * would. The long-press sheet lists delete, collect and forward with ids 0, 1 and 2, and
 * FileMessageActionListener receives this provider, the message, its content and the view to act
 * on the choice.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.data.CollectedFileMessage;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.widget.ActionSheetDialog;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.fileio.FileUtils2;


import java.util.ArrayList;

/**
 * A file shared from my files (CollectedFileMessage, layout rc_item_collectedfile_message). A tap
 * opens the file, a long press offers delete, collect and forward (FileMessageActionListener).
 */
@ProviderTag(messageContent = CollectedFileMessage.class, showProgress = false)
public class VoiceMessageProvider extends MessageProvider.BaseMessageProvider<CollectedFileMessage> {

    @Override
    public View createView(Context context, ViewGroup group) {
        return VideoMessageProvider.FileRow.create(context, R.layout.rc_item_collectedfile_message);
    }

    @Override
    public void bindContent(View view, int position, CollectedFileMessage content, UIMessage message) {
        // Goes through sizeOf, so an unreadable size shows as zero bytes instead of breaking the
        // row.
        VideoMessageProvider.FileRow.bind(view, message, content.fileName, sizeOf(content.fileSize));
    }

    /** The size travels as the string of a byte count; anything else counts as 0. */
    static long sizeOf(String size) {
        try {
            // Example: "2048" gives 2048. null, "" or "2KB" each throw NumberFormatException and
            // give 0.
            return Long.parseLong(size);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Opens the file as my files do: the local copy when there is one, else the download screen.
     */
    @Override
    public void onClick(View view, int position, CollectedFileMessage content, UIMessage message) {
        // Fields are copied one to one. fileSize stays a string here, because MFileInfo takes it
        // unparsed.
        MFileInfo info = new MFileInfo();
        info.name = content.fileName;
        info.url = content.fileUrl;
        info.fileSize = content.fileSize;
        info.type = content.fileType;
        info.md5 = content.fileMd5;
        FileUtils2.openMyFile(view.getContext(), info);
    }

    @Override
    public void onLongClick(View view, int position, CollectedFileMessage content, UIMessage message) {
        ActionSheetDialog dialog = new ActionSheetDialog(view.getContext());
        ArrayList<ActionSheetDialog.ActionSheetItem> list = new ArrayList<>();
        // The ids 0, 1 and 2 are what FileMessageActionListener receives, so adding or reordering
        // entries must keep them in step with it.
        list.add(new ActionSheetDialog.ActionSheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_delete), 0));
        list.add(new ActionSheetDialog.ActionSheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_collect), 1));
        list.add(new ActionSheetDialog.ActionSheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_sendtoother), 2));
        dialog.setCancelable(true).setCanceledOnTouchOutside(true);
        dialog.setItems(list, new FileMessageActionListener(this, message, content, view));
        dialog.show();
    }

    @Override
    public Spannable getSummary(CollectedFileMessage content) {
        // Uses the same label as plain file messages, followed by the shared file's name.
        return new SpannableString(AppConfig.appContext.getString(R.string.rc_message_content_file) + content.fileName);
    }
}
