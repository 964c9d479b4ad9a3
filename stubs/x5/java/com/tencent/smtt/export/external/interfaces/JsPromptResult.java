/*
 * Stand-in for the X5 SDK's JsPromptResult (the answer to a page's prompt()); the app only confirms
 * it. com.tencent.smtt.sdk.WebView hands it on to android.webkit.JsPromptResult.
 */
package com.tencent.smtt.export.external.interfaces;

public interface JsPromptResult extends JsResult {
}
