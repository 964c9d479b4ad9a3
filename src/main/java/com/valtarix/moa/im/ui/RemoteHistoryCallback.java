/*
 * Receives a page of remote history messages for the message list. It removes the loading header
 * and drops messages already in the adapter by comparing UIds. The rest are sent to the fragment's
 * handler as message 6. It also updates hasMoreHistory and clears loadingHistory; an error stops
 * further paging.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.im.data.UIMessage;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

class RemoteHistoryCallback extends RongIMClient.ResultCallback {

     final MessageListFragment fragment;

     RemoteHistoryCallback(MessageListFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public void onSuccess(Object t) {
          onHistoryLoaded((List) t);
     }

     public void onHistoryLoaded(List<UIMessage> historyData) {
          fragment.listView.removeHeaderView(fragment.headerView);
          // A null or empty page means there is no more history.
          if (historyData == null || historyData.size() == 0) {
               fragment.hasMoreHistory = false;
          } else {
               boolean bNewMessage;
               QLog.d("MOA_IMModule", "getRemoteHistoryMessages, onSuccess " + historyData.size());
               // A page of 10 or more means more may remain; for example, 7 messages set
               // hasMoreHistory to false.
               fragment.hasMoreHistory = historyData.size() >= 10;
               // Keep only messages whose UId is not already shown in the adapter
               List<UIMessage> newHistoryData = new ArrayList();
               for (UIMessage item : historyData) {
                    String second;
                    String first = item.getUId();
                    // Each incoming message is compared against every adapter item, so the cost
                    // grows with page size times list size.
                    int size = fragment.adapter.getCount();
                    int i = 0;
                    bNewMessage = true;
                    while (i < size) {
                         second = ((UIMessage) fragment.adapter.getItem(i)).getUId();
                         // A message without a UId never matches and is always kept.
                         if (first != null && second != null && first.equals(second)) {
                              bNewMessage = false;
                              break;
                         }
                         i++;
                    }
                    if (bNewMessage) {
                         newHistoryData.add(item);
                    }
               }
               // The filtered list is sent even when every message was a duplicate, in which case
               // it is empty.
               fragment.getHandler().obtainMessage(6, newHistoryData).sendToTarget();
          }
          // Cleared on this path and on error, so the next scroll can start another load.
          fragment.loadingHistory = false;
     }

     @Override
     public void onError(RongIMClient.ErrorCode e) {
          fragment.hasMoreHistory = false;
          fragment.listView.removeHeaderView(fragment.headerView);
          fragment.loadingHistory = false;
          QLog.e("MOA_IMModule", "getRemoteHistoryMessages, " + e.toString());
     }
}
