/*
 * Lets a TextView's clickable spans respond to taps while giving a UrlInterceptor the first chance
 * at URL links. onTouchEvent maps each down or up touch to a text offset and records the press
 * time on down. On a short enough up, either the interceptor claims the URL or the span's own
 * click runs. Touches off a span, and other actions, go to Touch for scrolling.
 */
package com.valtarix.moa.im.ui.widget;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class InterceptingLinkMovementMethod extends LinkMovementMethod {

    private long lastPressTime;
    private UrlInterceptor interceptor;

    public InterceptingLinkMovementMethod(UrlInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        boolean handled;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            // Converts the touch to layout coordinates by removing padding and adding scroll. A
            // tap at y=50 with top padding 10 and scroll 100 lands on layout y=140.
            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, (float) x);

            // These are the spans covering exactly the touched character offset; only the first
            // one is used.
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // A release after a press longer than the long-press timeout is not a click.
                    if(System.currentTimeMillis() - lastPressTime > ViewConfiguration.getLongPressTimeout()) {
                        // Consume the event and never get it processed by next event handlers.
                        return true;
                    }

                    // Clickable spans that are not URLSpans pass a null url to the interceptor.
                    String link1 = null;
                    if (link[0] instanceof URLSpan) {
                        URLSpan ex = (URLSpan) link[0];
                        link1 = ex.getURL();
                    }
                    // The span's own onClick runs when there is no interceptor or it returns
                    // false. A true return consumes the event with no span click.
                    if (this.interceptor == null || !this.interceptor.intercept(link1)) {
                        link[0].onClick(widget);
                    } else {
                        return true;
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    lastPressTime = System.currentTimeMillis();
                }
                handled = true;
            } else {
                // Off a link, Touch still processes the event, but false is returned so the view
                // can handle it further.
                Touch.onTouchEvent(widget, buffer, event);
                handled = false;
            }
        } else {
            handled = Touch.onTouchEvent(widget, buffer, event);
        }

        return handled;
    }
}
