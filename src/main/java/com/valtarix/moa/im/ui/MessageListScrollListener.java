/*
 * Counts down the unread badge in the message list as the user scrolls toward newer rows. Once the
 * last visible row reaches the unread block, the rows below it become the new unread count. When
 * the count reaches zero, the badge and the scroll-down button are hidden.
 */
package com.valtarix.moa.im.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class MessageListScrollListener extends GestureDetector.SimpleOnGestureListener {

     final MessageListFragment fragment;

     MessageListScrollListener(MessageListFragment fragment) {
          this.fragment = fragment;
     }

     @Override
     public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
          // distanceY above 0 means the content moves toward the end of the list. Example: with 50
          // rows and 5 unread, the check passes once the last visible position is 45 or more; at
          // 47 the count becomes 50 - 47 - 1 = 2.
          if (distanceY > 0.0f && fragment.unreadCount >= 0 && fragment.listView.getLastVisiblePosition() >= fragment.listView.getCount() - fragment.unreadCount) {
               fragment.unreadCountView.setText((fragment.listView.getCount() - fragment.listView.getLastVisiblePosition()) + "");
               fragment.unreadCount = (fragment.listView.getCount() - fragment.listView.getLastVisiblePosition()) - 1;
               // Counts above 99 are shown as 99+.
               if (fragment.unreadCount > 99) {
                    fragment.unreadCountView.setText("99+");
               } else {
                    fragment.unreadCountView.setText(fragment.unreadCount + "");
               }
          }
          // Zero unread hides both the scroll-down button and the badge.
          if (fragment.unreadCount == 0) {
               fragment.scrollDownView.setVisibility(View.GONE);
               fragment.unreadCountView.setVisibility(View.GONE);
          }
          return super.onScroll(e1, e2, distanceX, distanceY);
     }
}
