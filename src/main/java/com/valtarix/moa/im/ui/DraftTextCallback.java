/*
 * Receives the stored draft of the opened chat and hands it to MessageInputFragment.showDraft,
 * which fills the field and starts the typing listener.
 */
package com.valtarix.moa.im.ui;

import io.rong.imlib.RongIMClient;

/**
 * The stored draft of the chat being opened, put into the input field.
 */
class DraftTextCallback extends RongIMClient.ResultCallback<String> {
    final MessageInputFragment fragment;

    DraftTextCallback(MessageInputFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String draft) {
        // A view that is already gone means showDraft would touch a destroyed input bar, so the
        // answer is dropped.
        if (fragment.getView() != null) {
            fragment.showDraft(draft);
        }
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        // An error counts as having no draft, so showDraft still runs and still adds the text
        // watcher.
        onSuccess(null);
    }
}
