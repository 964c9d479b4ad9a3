/*
 * Handles the choice made in the handshake message's long-press sheet. Code 0 deletes that message
 * by its id through RongIM.
 */
package com.valtarix.moa.im.ui.provider;

import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.widget.ActionSheetDialog;

import io.rong.imlib.RongIMClient;

class DeleteMessageListener implements ActionSheetDialog.OnItemClickListener {
  
final HandshakeMessageProvider provider;
  
final UIMessage message;
  
DeleteMessageListener( HandshakeMessageProvider provider, UIMessage message ) {
    this.provider = provider;
    this.message = message;
  }
  
@Override
  public void onItemClick( int which ) {
    switch ( which ) {
      case 0: {//删除
        final int mId = message.getMessageId();
        // Only this one message id is deleted. A null callback is passed, so nothing here reacts
        // to the outcome.
        RongIM.getInstance().deleteMessages(new int[] { mId }, (RongIMClient.ResultCallback) null);
      }
      break;
    }
  }

}
