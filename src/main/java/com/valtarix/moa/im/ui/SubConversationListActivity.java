/*
 * Lists each conversation of one gathered type on its own row. The type comes from the intent's
 * "type" query parameter, upper-cased for valueOf. The header title comes from
 * ConversationListFragment.gatheredTitle. The list itself is a ConversationListFragment given a
 * subconversationlist uri.
 */
package com.valtarix.moa.im.ui;

import android.net.Uri;
import android.os.Bundle;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;

import io.rong.imlib.model.Conversation;

import java.util.Locale;

/**
 * The conversations of a type that the chat tab gathers into one row (such as the system messages),
 * each on its own row; opened by RongIMHelper.openSubConversationList with the type in the uri.
 */
public class SubConversationListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation_detail_layout);
        // valueOf throws if the uri names no type, as in ConversationActivity.
        Conversation.ConversationType type = Conversation.ConversationType.valueOf(
                getIntent().getData().getQueryParameter("type").toUpperCase(Locale.ROOT));
        setHeaderTitle(ConversationListFragment.gatheredTitle(this, type));
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would put a second list in the frame.
        if (savedInstanceState == null) {
            ConversationListFragment fragment = new ConversationListFragment();
            // The uri has the type's name as a query key with the value "false", under a
            // "subconversationlist" path on the app's package name.
            fragment.setListUri(Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("subconversationlist")
                    .appendQueryParameter(type.getName(), "false")
                    .build());
            getSupportFragmentManager().beginTransaction().add(R.id.conversation_content_framelayout, fragment).commit();
        }
    }
}
