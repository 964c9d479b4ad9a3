/*
 * A PopupWindow subclass that adds no members or behaviour of its own.
 */
package com.valtarix.moa.widget;

import android.widget.PopupWindow;

public class BasePopupWindow extends PopupWindow {
}
