/*
 * Base fragment for the contact pickers hosted in SelectContactActivity. Each time it resumes it
 * sets the host's header title, and it gives subclasses a title to override and an empty
 * onPersonSelected hook.
 */
package com.valtarix.moa.contact.ui;

import android.text.TextUtils;

import com.valtarix.android.foundation.framework.OBBaseFragment;
import com.valtarix.moa.R;
import com.valtarix.moa.contact.data.Person;

public class BaseContactFragment extends OBBaseFragment{

    /**
     * Read on each onResume, so a subclass that changes it sees the new header on the next resume.
     */
    protected String title;

    /**
     * Does nothing here.
     */
    public void onPersonSelected(Person person) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty title set by a subclass wins. Otherwise the page title argument is used,
        // falling back to select_contact. This needs a SelectContactActivity host and non-null
        // arguments.
        if (!TextUtils.isEmpty(title)) {
            ((SelectContactActivity)getActivity()).setHeaderTitle(title);
        } else {
            ((SelectContactActivity)getActivity()).setHeaderTitle(getArguments().getString("param_intent_page_title", getResources().getString(R.string.select_contact)));
        }
    }
}
