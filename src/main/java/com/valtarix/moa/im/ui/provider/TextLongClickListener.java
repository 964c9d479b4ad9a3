/*
 * Opens the evaluation message's context menu on a long click of its text, using the bubble view,
 * position and messages captured at bind time.
 */
package com.valtarix.moa.im.ui.provider;

import android.view.View;

import com.valtarix.moa.im.data.UIMessage;

import io.rong.message.TextMessage;

class TextLongClickListener
    implements android.view.View.OnLongClickListener
{
    final EvaluateTextMessageItemProvider owner;
    final View view;
    final int position;
    final TextMessage textMessage;
    final UIMessage uiMessage;

    TextLongClickListener(EvaluateTextMessageItemProvider evaluatetextmessageitemprovider, View view1, int i, TextMessage textmessage, UIMessage uimessage){
        owner = evaluatetextmessageitemprovider;
        view = view1;
        position = i;
        textMessage = textmessage;
        uiMessage = uimessage;
    }
    @Override
    public boolean onLongClick(View view1)
    {
        // Passes the captured bubble view, not the tapped text view, because showContextMenu reads
        // the ViewHolder from that view's tag.
        owner.showContextMenu(view, position, textMessage, uiMessage);
        // Returning false reports the long click as not consumed.
        return false;
    }
}
