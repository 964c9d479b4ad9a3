/*
 * Handles JavaScript dialogs for the page in CustomBrowserActivity and turns prompt() calls into a
 * native bridge. Alerts become toasts. A prompt whose message parses as JSON is routed by its
 * "action" field to the matching activity method, which receives the whole object. The prompt is
 * confirmed at once, so any reply reaches the page later through callbackToWebview, the way the
 * callback classes in this package answer with a callbackId.
 */
package com.valtarix.moa.webview;

import android.text.TextUtils;
import android.widget.Toast;

import com.valtarix.android.foundation.utility.QLog;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

class BrowserChromeClient extends WebChromeClient {
    final CustomBrowserActivity activity;
    BrowserChromeClient(CustomBrowserActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView webView, String s, String s1, JsResult jsResult) {
        QLog.d("CustomBrowserActivity", "onJsAlert -- " +s + " | " + s1);
        // s1 is shown as a short toast. confirm() releases the page's alert() call, and returning
        // true keeps the WebView from drawing its own dialog.
        Toast.makeText(activity, s1, Toast.LENGTH_SHORT).show();
        jsResult.confirm();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView webView, String s, String message, String defaultValue, JsPromptResult jsPromptResult) {
        QLog.d("CustomBrowserActivity", "onJsPrompt -- " +s + " | " + message);

        // With an empty s, the prompt is left entirely to default handling.
        if (TextUtils.isEmpty(s)) {
            return super.onJsPrompt(webView, s, message, defaultValue, jsPromptResult);
        }

        // An empty message skips dispatch and only confirms the prompt.
        if (!TextUtils.isEmpty(message)) {
            try {
                // Example: the message {"action":"toast",...} reaches activity.showToast with that
                // object, while an unknown action such as "foo" goes to noSupportReply.
                JSONObject json = new JSONObject(message);
                if (null != json) {
                    // A missing action matches no branch and so also ends in noSupportReply.
                    String method = json.optString("action");
                    // Actions are compared exactly and case-sensitively, so names such as
                    // imgPriview and filePriview must match what the page sends, letter for
                    // letter.
                    if ("getUserInfo".equals(method)) {   //拉取用户信息
                        activity.getUserInfo(json);
                    } else if ("chooseContact".equals(method)) {  //选择联系人
                        activity.chooseContact(json);
                    } else if ("chooseImg".equals(method)) {   //选择图片
                        activity.chooseImg(json);
                    } else if ("imgPriview".equals(method)) {  //图片预览
                        activity.imgPriview(json);
                    } else if ("chooseFile".equals(method)) {  //选择文件
                        activity.chooseFile(json);
                    } else if ("filePriview".equals(method)) {  //文件预览
                        activity.filePriview(json);
                    } else if ("setTitle".equals(method)) {  //设置标题
                        activity.setTitle(json);
                    } else if ("makePhoneCall".equals(method)) {  //自动拨打电话
                        activity.makePhoneCall(json);
                    } else if ("share".equals(method)) {  //分享
                        activity.share(json);
                    } else if ("back".equals(method)) {  //后退
                        activity.back(json);
                    } else if ("staffPriview".equals(method)) {  //查看成员
                        activity.staffPriview(json);
                    } else if ("writeLog".equals(method)) {  //记录日志
                        activity.writeLog(json);
                    } else if ("showLoading".equals(method)) {  //展示loading
                        activity.showLoading(json);
                    } else if ("hideLoading".equals(method)) {  //隐藏Loading
                        activity.hideLoading(json);
                    } else if ("toast".equals(method)) {  //轻提示
                        activity.showToast(json);
                    } else if ("alert".equals(method) || "confirm".equals(method) || "prompt".equals(method)) {  //alert confirm prompt 对话框
                        activity.showPrompt(json);
                    } else if ("actionSheet".equals(method)) {  //actionSheet
                        activity.actionSheet(json);
                    } else if ("datePicker".equals(method)) {  //显示老虎机
                        activity.getDateInfo(json);
                    } else if ("singleSelect".equals(method)) { //单项选择
                        activity.singleSelect(json);
                    } else if ("multiSelect".equals(method)) { //多项选择
                        activity.multiSelect(json);
                    } else {
                        activity.noSupportReply(json);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON goes back to default prompt handling, and that path skips the
                // confirm below.
                return super.onJsPrompt(webView, s, message, defaultValue, jsPromptResult);
            }
        }
        // Ends the page's prompt() call without a text result; real results come back later.
        jsPromptResult.confirm();
        return true;
    }
}
