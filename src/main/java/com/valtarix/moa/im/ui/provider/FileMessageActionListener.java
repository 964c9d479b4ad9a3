/*
 * Handles the action sheet choices for a file item in VoiceMessageProvider, switching on the
 * chosen index. Index 0 cancels any image send still pending for the message and then deletes it.
 * Index 1 asks MyFileRequestManager to collect the file's URL, with FileCollectCallback reporting
 * the result. Index 2 builds an MFileInfo from the collected file and opens SelectContactActivity
 * to pick a recipient. Any other index does nothing.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.CollectedFileMessage;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.im.manager.SendImageManager;
import com.valtarix.moa.widget.ActionSheetDialog;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

class FileMessageActionListener implements ActionSheetDialog.OnItemClickListener
{
    final VoiceMessageProvider owner;
    final UIMessage message;
    final CollectedFileMessage collectedFile;
    final View view;

    FileMessageActionListener(VoiceMessageProvider voicemessageprovider, UIMessage uimessage, CollectedFileMessage collectedfilemessage, View view1)
    {
        owner = voicemessageprovider;
        message = uimessage;
        collectedFile = collectedfilemessage;
        view = view1;
    }

    @Override
    public void onItemClick(int i)
    {
        if (i == 0)
        {
            // The pending send for this message id is cancelled before the message is deleted, so
            // no upload keeps going for a message that is gone.
            SendImageManager.getInstance().cancelSendingImage(message.getConversationType(), message.getTargetId(), message.getMessageId());
            RongIM.getInstance().deleteMessages(new int[] {
                message.getMessageId()
            }, null);
        } else
        if (i == 1)
        {
            // A missing file or an empty URL shows the failure toast without sending any request.
            if (collectedFile == null || TextUtils.isEmpty(collectedFile.fileUrl))
            {
                Toast.makeText(AppConfig.appContext, "\u6587\u4ef6\u6536\u85cf\u5931\u8d25", Toast.LENGTH_SHORT).show();
            } else
            {
                MyFileRequestManager.getInstance().collectMyFile(collectedFile.fileUrl, new FileCollectCallback(this));
            }
        } else
        if (i == 2 && collectedFile != null)
        {
            MFileInfo mfileinfo = new MFileInfo();
            mfileinfo.name = collectedFile.fileName;
            mfileinfo.url = collectedFile.fileUrl;
            mfileinfo.fileSize = collectedFile.fileSize;
            mfileinfo.type = collectedFile.fileType;
            mfileinfo.md5 = collectedFile.fileMd5;
            Intent intent = new Intent(view.getContext(), SelectContactActivity.class);
            // The picker gets a limit of one choice and the file info as extras, and the display
            // type 2 and result type 4 are passed as given.
            intent.putExtra("param_intent_choice_maxnum", 1);
            intent.putExtra("param_intent_select_contact_display_type", 2);
            intent.putExtra("param_intent_from_mfile", mfileinfo);
            intent.putExtra("param_intent_result_type", 4);
            view.getContext().startActivity(intent);
        }
    }
}
