/*
 * Shows a short toast for the clear-messages call: "删除成功" on success and "删除失败" on error, using
 * the context given at construction.
 */
package com.valtarix.moa.im.utils;

import android.content.Context;
import android.widget.Toast;

import io.rong.imlib.RongIMClient;

final class ToastResultCallback extends RongIMClient.ResultCallback {

    final Context context;

    ToastResultCallback(Context context) {
        this.context = context;
    }

    @Override
    public void onSuccess(Object object) {
        // The Boolean result is cast but not shown in the toast. A result of any other type would
        // throw ClassCastException before any toast appears.
        showDeleteSuccess((Boolean) object);
    }

    public void showDeleteSuccess(Boolean b) {
        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(RongIMClient.ErrorCode errorCode) {
        Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
    }
}
