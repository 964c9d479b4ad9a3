/*
 * Records a positive rating for a customer-service message when its "yes" button is tapped. The
 * session id comes from the message's JSON extra, and the rating is sent with the sender's id. The
 * holder then shows only the completed mark and its prompt, and the message is flagged as
 * evaluated so later binds match.
 */
package com.valtarix.moa.im.ui.provider;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.im.data.UIMessage;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import org.json.JSONException;
import org.json.JSONObject;

class PositiveEvaluateClickListener
    implements android.view.View.OnClickListener
{
    final EvaluateTextMessageItemProvider owner;
    final UIMessage message;
    final EvaluateTextMessageItemProvider.ViewHolder holder;
    PositiveEvaluateClickListener(EvaluateTextMessageItemProvider evaluatetextmessageitemprovider, UIMessage uimessage, EvaluateTextMessageItemProvider.ViewHolder viewholder){
        owner = evaluatetextmessageitemprovider;
        message = uimessage;
        holder = viewholder;
    }
    @Override
    public void onClick(View view)
    {
        String s = ((TextMessage)message.getContent()).getExtra();
        String s1;
        // The session id falls back to empty when the extra is empty, is not valid JSON or lacks
        // "sid". For example, {"sid":"7"} gives 7.
        if(!TextUtils.isEmpty(s)) {
            try{
                JSONObject jsonobject = new JSONObject(s);
                s1 = jsonobject.optString("sid");
            } catch (JSONException jsonexception) {
                s1 = "";
            }
        } else {
            s1 = "";
        }
        // true marks the rating as positive, and the views change right away without waiting for
        // the client's outcome.
        RongIMClient.getInstance().evaluateCustomService(message.getSenderUserId(), true, s1);
        holder.completeView.setVisibility(View.VISIBLE);
        holder.yesView.setVisibility(View.GONE);
        holder.noView.setVisibility(View.GONE);
        holder.promptView.setText("\u611F\u8C22\u60A8\u7684\u8BC4\u4EF7");
        // bindEvaluateView reads this flag, so a rebind keeps the rating buttons hidden.
        message.setEvaluated(true);
    }
}
