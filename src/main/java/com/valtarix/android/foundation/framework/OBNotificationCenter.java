/*
 * Keeps a list of (name, delegate) registrations in a lazily created shared instance. addObserver
 * skips a pair whose name is equal and whose delegate is the same instance. The three
 * removeObserver variants remove by name, by exact pair, or every entry of a delegate.
 */
package com.valtarix.android.foundation.framework;

import com.valtarix.android.foundation.utility.QLog;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 
 * 类似IOS中的notification(观察者)
 *
 */
public class OBNotificationCenter {
    /**
     * Created on the first defaultCenter call. dealloc_shared drops it, so the next call returns a
     * new, empty center and the earlier registrations are lost.
     */
    private static OBNotificationCenter sDefaultCenter = null;

    /**
     * Plain carrier for a name, a sender object and optional extra values, all of them null by
     * default.
     */
    public static class CNotification {
        public String name;
        public Object object;
        public Hashtable<String, Object> userInfo;

        public CNotification() {
            name = null;
            object = null;
            userInfo = null;
        }
    }

    public interface CNotificationDelegate {
        abstract void receivedNotification(CNotification notification);
    }

    private class TNotiPair {
        String name;
        CNotificationDelegate delegate;

        public TNotiPair() {
            name = null;
            delegate = null;
        }
    }

    /*
     * Static method of shared center
     */
    public static OBNotificationCenter defaultCenter() {
        if (sDefaultCenter == null) {
            sDefaultCenter = new OBNotificationCenter();
        }
        return sDefaultCenter;
    }

    public static void dealloc_shared() {
        // Free the shared
        sDefaultCenter = null;
    }

    private OBNotificationCenter() {
    }

    private ArrayList<TNotiPair> delegates = new ArrayList<TNotiPair>();

    public void addObserver(String name, CNotificationDelegate delegate) {
        // Safe check
        QLog.Assert(name != null, "参数错误");
        QLog.Assert(delegate != null, "参数错误");

        // Test if the same one exists
        boolean theSame = false;
        for (int i = 0; i < delegates.size(); ++i) {
            TNotiPair xx = delegates.get(i);
            // Delegates are compared by identity, so one delegate under two names gives two
            // entries.
            if (xx.name.equals(name) && xx.delegate == delegate) {
                theSame = true;
                break;
            }
        }

        if (theSame == false) {
            TNotiPair xx = new TNotiPair();
            xx.name = name;
            xx.delegate = delegate;
            delegates.add(xx);
        }
    }

    /**
     * Only the first entry with this name is removed, whatever its delegate. Example: with two
     * delegates on "x", one call removes the one added earlier.
     */
    public void removeObserver(String name) {
        for (int i = 0; i < delegates.size(); ++i) {
            TNotiPair xx = delegates.get(i);
            if (xx.name.equals(name)) {
                delegates.remove(i);
                break;
            }
        }
    }

    /**
     * At most one entry can match, because addObserver keeps out duplicate pairs.
     */
    public void removeObserver(String name, CNotificationDelegate delegate) {
        for (int i = 0; i < delegates.size(); ++i) {
            TNotiPair xx = delegates.get(i);
            if (xx.name.equals(name) && xx.delegate == delegate) {
                delegates.remove(i);
                break;
            }
        }
    }

    public void removeObserver(CNotificationDelegate delegate) {
        // The loop walks backwards so that removing an entry does not shift the next one past the
        // index. Every name this delegate was registered under is dropped.
        for (int i = delegates.size() - 1; i >= 0; --i) {
            TNotiPair xx = delegates.get(i);
            if (xx.delegate == delegate) {
                delegates.remove(i);
            }
        }
    }
}
