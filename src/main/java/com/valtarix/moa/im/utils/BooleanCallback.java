/*
 * Handles the result of setting a conversation to top: success casts the result to Boolean and
 * passes it to an empty hook, and errors are ignored.
 */
package com.valtarix.moa.im.utils;

import io.rong.imlib.RongIMClient;

/**
 * note 置顶设置回调
 */

final class BooleanCallback extends RongIMClient.ResultCallback {
    @Override
    public void onSuccess(Object object) {
        onBooleanSuccess((Boolean)object);
    }

    public void onBooleanSuccess(Boolean b) {

    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {

    }
}
