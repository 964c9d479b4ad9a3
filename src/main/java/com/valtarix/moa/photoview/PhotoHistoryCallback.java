/*
 * Turns a batch of chat history from the IM client into pager items for the photo fragment. Image
 * messages that have both a thumbnail and a displayable uri become items, with the local uri
 * preferred over the remote one. The first FRONT load after opening also appends the picture the
 * fragment was opened with, installs the adapter and jumps to that last page. Later loads pass
 * their items to the adapter, and for FRONT loads the pager moves to the index equal to the number
 * of new items.
 */
package com.valtarix.moa.photoview;

import android.net.Uri;

import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class PhotoHistoryCallback extends RongIMClient.ResultCallback<List<Message>> {
    final PhotoFragment fragment;
    final RongCommonDefine.GetMessageDirection direction;

    PhotoHistoryCallback(PhotoFragment fragment, RongCommonDefine.GetMessageDirection direction) {
        this.fragment = fragment;
        this.direction = direction;
    }

    @Override
    public void onSuccess(List<Message> data) {
        onMessagesLoaded(data);
    }

    /**
     * Accepts null, which yields an empty item list.
     */
    public void onMessagesLoaded(List<Message> messages) {
        List<PhotoFragment.PhotoItem> photoItems = new ArrayList<>();
        if (messages != null) {
            // FRONT results are reversed before filtering; BEHIND results keep the client's order.
            if (this.direction.equals(RongCommonDefine.GetMessageDirection.FRONT)) {
                Collections.reverse(messages);
            }
            int i = 0;
            while (i < messages.size()) {
                Message message = messages.get(i);
                if (message.getContent() instanceof ImageMessage) {
                    ImageMessage imageMessage = (ImageMessage) message.getContent();
                    Uri displayImageUri = imageMessage.getLocalUri() == null ? imageMessage.getRemoteUri() : imageMessage.getLocalUri();
                    // Messages lacking a thumbnail or any display uri are skipped, so there can be
                    // fewer items than messages.
                    if (!(imageMessage.getThumUri() == null || displayImageUri == null)) {
                        photoItems.add(this.fragment.new PhotoItem(message.getMessageId(), imageMessage.getThumUri(), displayImageUri));
                    }
                }
                i++;
            }
        }
        // pendingInitialLoad makes this branch run for just the first FRONT result, even an empty
        // one. The opening picture becomes the last item, so the list is never empty here.
        // Example: 5 earlier images give 6 items and page 5.
        if (this.direction.equals(RongCommonDefine.GetMessageDirection.FRONT) && this.fragment.pendingInitialLoad) {
            photoItems.add(this.fragment.new PhotoItem(this.fragment.currentMessageId, this.fragment.imageInfo.getThumUri(), this.fragment.imageInfo.getLocalUri() == null ? this.fragment.imageInfo.getRemoteUri() : this.fragment.imageInfo.getLocalUri()));
            this.fragment.pagerAdapter.setItems(photoItems, this.direction.equals(RongCommonDefine.GetMessageDirection.FRONT));
            this.fragment.viewPager.setAdapter(this.fragment.pagerAdapter);
            // The flag is cleared before the pager moves, so later FRONT results take the branch
            // below.
            this.fragment.pendingInitialLoad = false;
            this.fragment.viewPager.setCurrentItem(photoItems.size() - 1);
            this.fragment.currentIndex = photoItems.size() - 1;
        } else if (photoItems.size() > 0) {
            this.fragment.pagerAdapter.setItems(photoItems, this.direction.equals(RongCommonDefine.GetMessageDirection.FRONT));
            this.fragment.pagerAdapter.notifyDataSetChanged();
            if (this.direction.equals(RongCommonDefine.GetMessageDirection.FRONT)) {
                // Example: 3 images loaded in front of the current one give current item 3.
                this.fragment.viewPager.setCurrentItem(photoItems.size());
                this.fragment.currentIndex = photoItems.size();
            }
        }
    }

    /**
     * Errors are treated as an empty result, so a failed initial FRONT load still installs the
     * adapter with just the current picture.
     */
    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        onMessagesLoaded(null);
    }
}
