/*
 * Click handler for a contact row that shows another user. On a tap it reads the Person in the
 * row's ValueHolder and passes that person's mMobile, with the fragment's activity, to
 * ContactUtils.dial.
 */
package com.valtarix.moa.contact;

import android.view.View;

import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.data.ValueHolder;

/**
 * Dials the person's mobile. item.value must be a Person; this listener is set only on other
 * users' rows.
 */
class CallClickListener implements View.OnClickListener {
    /**
     * The adapter is kept only to reach its fragment's activity, which is read at tap time.
     */
    final ContactFragment.ContactAdapter adapter;
    final ValueHolder item;

    CallClickListener(ContactFragment.ContactAdapter adapter, ValueHolder item) {
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        ContactUtils.dial(adapter.fragment.getActivity(), ((Person) item.value).mMobile);
    }
}
