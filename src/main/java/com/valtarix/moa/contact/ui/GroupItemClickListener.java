package com.valtarix.moa.contact.ui;

import android.view.View;

import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Conversation;

/**
 * Reacts to a tap on a collected group row, using the position captured at bind time.
 */
class GroupItemClickListener implements View.OnClickListener {

    final CollectedGroupFragment.CollectedGroupAdapter adapter;
    final int position;

    GroupItemClickListener(CollectedGroupFragment.CollectedGroupAdapter collectedGroupAdapter, int pos) {
        adapter = collectedGroupAdapter;
        position = pos;
    }

    @Override
    public void onClick(View view) {
        // Bit 2 of displayType selects pick mode. With displayType 3, 3 & 2 == 2, so the group
        // goes to the host listener. With displayType 0 the group conversation opens and the
        // hosting activity closes.
        if ((adapter.fragment.displayType & 2) == 2) {
            if (adapter.fragment.listener != null) {
                adapter.fragment.listener.onClickSingleDisplay(adapter.fragment.groups.get(position));
            }
        } else {
            RongIMHelper.openConversation(adapter.fragment.getActivity(), Conversation.ConversationType.GROUP,
                    adapter.fragment.groups.get(position).mGroupId, adapter.fragment.groups.get(position).mGroupName);
            adapter.fragment.getActivity().finish();
        }
    }
}
