/*
 * Acts on the choice made in the evaluation message's action sheet. Index 0 copies the message
 * text to the clipboard, and index 1 deletes the message by its id without a callback. Other
 * indices do nothing.
 */
package com.valtarix.moa.im.ui.provider;

import android.text.ClipboardManager;
import android.view.View;

import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.widget.ActionSheetDialog;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

class MessageMenuListener
    implements ActionSheetDialog.OnItemClickListener
{
    final EvaluateTextMessageItemProvider owner;
    final View view;
    final TextMessage message;
    final UIMessage uiMessage;
    MessageMenuListener(EvaluateTextMessageItemProvider evaluatetextmessageitemprovider, View view1, TextMessage textmessage, UIMessage uimessage){
        owner = evaluatetextmessageitemprovider;
        view = view1;
        message = textmessage;
        uiMessage = uimessage;
    }
    @Override
    public void onItemClick(int i)
    {
        // These indices follow the item order built in showContextMenu: copy first, then delete.
        if (i == 0)
        {
            ((ClipboardManager)view.getContext().getSystemService("clipboard")).setText(message.getContent());
        } else
        if (i == 1)
        {
            // With a null callback, the outcome of the delete is not reported here.
            RongIM.getInstance().deleteMessages(new int[] {
                uiMessage.getMessageId()
            }, (RongIMClient.ResultCallback) null);
        }
    }
}
