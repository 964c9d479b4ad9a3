/*
 * Gives IM fragments a uri stored in their arguments and a lazily made main-thread Handler whose
 * callback is the fragment itself; subclasses override handleMessage to act on what they post.
 */
package com.valtarix.moa.im.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * Base of the IM fragments (despite its name): each one is driven by a rong:// uri that names the
 * conversation or list it shows, and owns a main-thread handler for its messages.
 */
public abstract class BaseActivity2 extends Fragment implements Handler.Callback {
    /**
     * Made on first use by getHandler and then kept, so every caller posts to the same handler.
     */
    private Handler handler;

    /**
     * Kept in the arguments, so a fragment that the system recreates still knows its uri. Must be
     * called before the fragment is added.
     */
    public void setFragmentUri(Uri uri) {
        // A fresh Bundle replaces any earlier arguments, so other keys set before this call are
        // lost.
        Bundle args = new Bundle();
        args.putParcelable("uri", uri);
        setArguments(args);
    }

    public Uri getFragmentUri() {
        // Null when no uri was set or the fragment has no arguments at all.
        return getArguments() == null ? null : (Uri) getArguments().getParcelable("uri");
    }

    public Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), this);
        }
        return handler;
    }

    /**
     * Messages sent through getHandler(); none are handled here.
     */
    @Override
    public boolean handleMessage(android.os.Message msg) {
        return false;
    }
}
