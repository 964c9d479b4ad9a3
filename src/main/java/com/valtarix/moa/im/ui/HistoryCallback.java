/*
 * Delivers the IM store's history answers for one chat. The constructor without a page callback
 * serves the opening load, and the answer goes to showLatest. The two-argument constructor serves
 * older pages, which are turned into UIMessages and passed on.
 */
package com.valtarix.moa.im.ui;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.List;

/**
 * History answers of the IM store for a chat's message list: without a page callback, the latest
 * messages to open with; with one, an older page handed on to it as UIMessages.
 */
class HistoryCallback extends RongIMClient.ResultCallback<List<Message>> {
    final MessageListFragment fragment;
    final RemoteHistoryCallback pageCallback;

    HistoryCallback(MessageListFragment fragment) {
        this(fragment, null);
    }

    HistoryCallback(MessageListFragment fragment, RemoteHistoryCallback pageCallback) {
        this.fragment = fragment;
        this.pageCallback = pageCallback;
    }

    @Override
    public void onSuccess(List<Message> list) {
        // A null view means the fragment's views are destroyed, so both answers and errors are
        // ignored.
        if (fragment.getView() == null) {
            return;
        }
        if (pageCallback != null) {
            // toUIMessages turns a null list into an empty one, so the page callback always
            // receives a list.
            pageCallback.onSuccess(MessageListFragment.toUIMessages(list));
        } else {
            fragment.showLatest(list);
        }
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        if (fragment.getView() == null) {
            return;
        }
        if (pageCallback != null) {
            pageCallback.onError(errorCode);
        } else {
            // The opening load sets loadingHistory before asking, so a failure clears it here.
            // Otherwise loadMoreHistory would stay blocked for good.
            fragment.loadingHistory = false;
        }
    }
}
