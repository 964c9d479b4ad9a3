/*
 * Runs the contact search on every edit of the search field. It shows the clear button only for
 * non-empty text, rebuilds the activity's result list from searchPersons, and switches between the
 * result list and an empty-state message. Typing one fixed phrase in full also shows a long toast.
 */
package com.valtarix.moa.contact.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Toast;

import com.valtarix.moa.R;

class SearchTextWatcher2 implements TextWatcher
{
    final ContactSearchActivity activity;

    SearchTextWatcher2(ContactSearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        if (!TextUtils.isEmpty(editable.toString()))
        {
            if (editable.toString().equals("show me channel id"))
            {
                Toast.makeText(activity, "channal id = 01018", Toast.LENGTH_LONG).show();
            }
        }
        if (TextUtils.isEmpty(editable.toString()))
        {
            activity.clearButton.setVisibility(View.GONE);
        }
        else
        {
            activity.clearButton.setVisibility(View.VISIBLE);
        }
        // Spaces are removed everywhere and the text is lower-cased, e.g. "Li Ming" becomes
        // "liming"; an empty string is passed to the search as well.
        String token = editable.toString().replace(" ", "").toLowerCase().trim();
        activity.persons.clear();
        activity.persons.addAll(activity.searchPersons(token));
        activity.adapter.notifyDataSetChanged();
        // Empty text keeps the list visible even with no results, so clearing the field never
        // shows the empty message; the message quotes the raw, unnormalized text.
        if (activity.persons.size() > 0 || TextUtils.isEmpty(editable.toString()))
        {
            activity.resultList.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);

        }
        else
        {
            activity.resultList.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.emptyMsg.setText(activity.getResources().getString(R.string.empty_search,
                    editable.toString()));
        }
    }
}
