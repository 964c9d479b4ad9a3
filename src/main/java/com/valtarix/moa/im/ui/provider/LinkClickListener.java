/*
 * Routes a tapped link in an evaluation message to the app-wide message click listener and returns
 * whether that listener handled it.
 */
package com.valtarix.moa.im.ui.provider;

import android.view.View;

import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.ui.widget.UrlInterceptor;

class LinkClickListener
    implements UrlInterceptor
{
    final EvaluateTextMessageItemProvider owner;
    final View view;
    LinkClickListener(EvaluateTextMessageItemProvider evaluatetextmessageitemprovider, View view1){
        owner = evaluatetextmessageitemprovider;
        view = view1;
    }
    @Override
    public boolean intercept(String s)
    {
        boolean flag;
        RongIM.MessageClickListener messageclicklistener = ImManager.getInstance().getMessageClickListener();
        // With no listener registered, false is returned, so the link is reported as not
        // intercepted.
        if (messageclicklistener != null)
        {
            // Passes the context of the captured view along with the link string.
            flag = messageclicklistener.onUserClick(view.getContext(), s);
        } else
        {
            flag = false;
        }
        return flag;
    }
}
