/*
 * Turns a batch of chat history messages into picture-pager items and adds them to the activity's
 * adapter, at the front or the back according to the direction given at construction. Success and
 * error both go through onMessagesLoaded, and an error counts as an empty batch. On the first
 * FRONT load it also appends the image that was tapped, installs the adapter on the ViewPager and
 * shows that image. Later loads only add items, and after a FRONT load they move the current page
 * so the same picture stays on screen.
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

class MessagesCallback extends RongIMClient.ResultCallback<List<Message>> {

    private final PicturePagerActivity activity;
    /**
     * Fixed per request; it decides both the reversal of the batch and where the adapter puts the
     * new items.
     */
    private final RongCommonDefine.GetMessageDirection direction;

    MessagesCallback(PicturePagerActivity activity, RongCommonDefine.GetMessageDirection direction) {
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    public void onSuccess(List<Message> messages) {
        onMessagesLoaded(messages);
    }

    @Override
    public void onError(RongIMClient.ErrorCode e) {
        onMessagesLoaded(null);
    }

    /**
     * Only image messages with both a thumbnail and a main URI become items, and the local URI
     * wins over the remote one. On error no history items are added.
     */
    public void onMessagesLoaded(List<Message> messages) {
        List<PicturePagerActivity.ImageItem> items = new ArrayList<>();

        if (messages != null) {
            if (direction.equals(RongCommonDefine.GetMessageDirection.FRONT)) {
                // Reverses the caller's list in place, so FRONT items are converted in the
                // opposite order from how they arrived.
                Collections.reverse(messages);
            }

            for (int i = 0; i < messages.size(); i++) {
                Message message = messages.get(i);
                if (message.getContent() instanceof ImageMessage) {
                    ImageMessage im = (ImageMessage) message.getContent();
                    Uri uri;
                    // A local copy wins over the remote one; an image with neither, or with no
                    // thumbnail, is skipped.
                    if (im.getLocalUri() == null) {
                        uri = im.getRemoteUri();
                    } else {
                        uri = im.getLocalUri();
                    }

                    if (im.getThumUri() != null && uri != null) {
                        items.add(activity.new ImageItem(message.getMessageId(),
                                im.getThumUri(), uri));
                    }
                }
            }
        }

        //追加当前被点击的照片
        if (direction.equals(RongCommonDefine.GetMessageDirection.FRONT) && activity.firstLoad) {
            // The tapped image goes last, so after k history images it sits at index k; e.g. three
            // earlier images make four items and index 3.
            items.add(activity.new ImageItem(activity.currentMessageId,
                    activity.messageInfo.getThumUri(),
                    activity.messageInfo.getLocalUri() == null
                            ? activity.messageInfo.getRemoteUri()
                            : activity.messageInfo.getLocalUri()));

            // The flag is always true in this branch because the condition above requires FRONT.
            activity.adapter.addItems(items, direction.equals(RongCommonDefine.GetMessageDirection.FRONT));

            // The adapter is attached only here, on the first FRONT load; a BEHIND result, even an
            // early one, only adds items through the other branch.
            activity.viewPager.setAdapter(activity.adapter);
            activity.firstLoad = false;
            activity.viewPager.setCurrentItem(items.size() - 1);
            activity.currentPosition = items.size() - 1;
        } else {
            // An empty batch changes neither the adapter nor the current page.
            if (items.size() > 0) {
                activity.adapter.addItems(items, direction.equals(RongCommonDefine.GetMessageDirection.FRONT));
                activity.adapter.notifyDataSetChanged();

                if (direction.equals(RongCommonDefine.GetMessageDirection.FRONT)) {
                    // Setting index n keeps the picture that was at index 0 visible once n items
                    // are placed before it; e.g. five new items move it to index 5.
                    activity.viewPager.setCurrentItem(items.size());
                    activity.currentPosition = items.size();
                }
            }
        }
    }
}
