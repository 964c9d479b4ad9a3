/*
 * Runs statistics work on the manager's background looper. Each message's what code picks the
 * action: 1 carries an event map to store, 2 carries a string recorded as an exception, and 4
 * rolls finished temp files and uploads them. Other codes are ignored.
 */
package com.valtarix.moa.diagnostics;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

class StatisticsHandler extends Handler {

    final StatisticsManager owner;

    StatisticsHandler(StatisticsManager manager, Looper looper) {
        super(looper);
        owner = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        switch (msg.what) {
            case 1:// 统计事件
                HashMap<String, String> data = (HashMap<String, String>) msg.obj;
                owner.handleStatistics(data);
                break;
            case 2:// 异常记录
                String errorCode = (String) msg.obj;
                owner.recordException(errorCode, "");
                break;
            case 4:// 整理并上传文件
                owner.cleanStaleFiles();
                owner.uploadFiles();
                break;
            default:
                break;
        }
    }
}
