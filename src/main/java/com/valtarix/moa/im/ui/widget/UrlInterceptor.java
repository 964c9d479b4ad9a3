/*
 * Returning true from intercept stops the link span's own click.
 */
package com.valtarix.moa.im.ui.widget;

public interface UrlInterceptor {

    boolean intercept(String url);
}
