/*
 * AsyncQueryHandler over the given ContentResolver that records the BadgeProvider which created it
 * in owner.
 */
package com.valtarix.moa.shortcutbadger.impl;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

class BadgeQueryHandler extends AsyncQueryHandler {
    final BadgeProvider owner;

    BadgeQueryHandler(BadgeProvider provider, ContentResolver cr) {
        super(cr);
        owner = provider;
    }

}
