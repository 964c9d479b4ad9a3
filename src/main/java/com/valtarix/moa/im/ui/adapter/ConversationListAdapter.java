/*
 * Holds the conversations of the conversation list and builds each row from a row provider chosen
 * by conversation type. A static table maps each type name, read from the provider's
 * ConversationProviderTag, to one shared provider instance. getView picks that provider, puts the
 * portrait on the side its tag names, lets the provider fill its view inside
 * ProviderContainerView, and sets the badge and background. setConversations replaces the list and
 * refreshes it, but add and remove only change the list.
 */
package com.valtarix.moa.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valtarix.moa.R;
import com.valtarix.moa.im.data.ConversationProviderTag;
import com.valtarix.moa.im.data.UIConversation;
import com.valtarix.moa.im.ui.provider.BaseConversationProvider;
import com.valtarix.moa.im.ui.provider.CustomerServiceConversationProvider;
import com.valtarix.moa.im.ui.provider.GroupConversationProvider;
import com.valtarix.moa.im.ui.widget.HeadImageBinder;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.im.ui.widget.NineGridImageView;
import com.valtarix.moa.im.ui.widget.ProviderContainerView;
import com.valtarix.moa.widget.BadgeView;

import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the conversation list (layout rc_item_conversation): the portrait, on the side the
 * conversation provider's tag names, the provider's content view and the unread badge; pinned
 * conversations get their own background. Portrait taps go to the item listener.
 */
public class ConversationListAdapter extends BaseAdapter {

	/** Clicks on a row's portrait. */
	public interface ConversationItemListener {
		void onItemClick(View view, UIConversation conversation);

		boolean onItemLongClick(View view, UIConversation conversation);
	}

	/** The row providers by conversation type name; types without their own use "private". */
	private static final Map<String, BaseConversationProvider> PROVIDERS = new HashMap<>();

	static {
		// Each provider instance is shared by every row of its type.
		BaseConversationProvider[] providers = {new BaseConversationProvider(), new GroupConversationProvider(), new CustomerServiceConversationProvider()};
		for (BaseConversationProvider provider : providers) {
			// Every provider class must carry ConversationProviderTag, or getAnnotation returns
			// null and class loading fails. If two providers use the same type name, the later one
			// wins.
			PROVIDERS.put(provider.getClass().getAnnotation(ConversationProviderTag.class).conversationType(), provider);
		}
	}

	private final Context context;
	private final List<UIConversation> conversations = new ArrayList<>();
	private ConversationItemListener itemListener;
	private final HeadImageBinder<String> portraitBinder = new PortraitBinder();

	public ConversationListAdapter(Context context) {
		this.context = context;
	}

	public void setItemListener(ConversationItemListener listener) {
		itemListener = listener;
	}

	/**
	 * A type whose name has no entry is drawn by the "private" provider, that is, as a person's
	 * row.
	 */
	static BaseConversationProvider providerOf(Conversation.ConversationType type) {
		BaseConversationProvider provider = PROVIDERS.get(type.getName());
		return provider != null ? provider : PROVIDERS.get("private");
	}

	/** The title of a conversation: the person's or group's name as its row provider finds it. */
	public static String titleOf(Conversation.ConversationType type, String targetId) {
		// For the private provider this is the person's name, or the id itself while the name is
		// unknown.
		return providerOf(type).getPath(targetId);
	}

	public void setConversations(Collection<UIConversation> list) {
		conversations.clear();
		conversations.addAll(list);
		notifyDataSetChanged();
	}

	/**
	 * Neither add nor remove calls notifyDataSetChanged, so the caller refreshes the list after
	 * its changes.
	 */
	public void add(int index, UIConversation conversation) {
		conversations.add(index, conversation);
	}

	public void remove(int index) {
		conversations.remove(index);
	}

	@Override
	public int getCount() {
		return conversations.size();
	}

	@Override
	public Object getItem(int position) {
		return conversations.get(position);
	}

	public UIConversation getConversation(int position) {
		return conversations.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Position of the conversation, or -1 when it is not listed. */
	public int indexOfConversation(Conversation.ConversationType type, String targetId) {
		for (int i = 0; i < conversations.size(); i++) {
			UIConversation conversation = conversations.get(i);
			// Both type and target id must match, so the same id in a private chat and in a group
			// chat are two separate rows.
			if (conversation.getConversationType() == type && conversation.getConversationTargetId().equals(targetId)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Re-binds convertView (a row made here) or makes a new row; a null parent's row is made too,
	 * so a caller may re-bind one visible row in place.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rc_item_conversation, parent, false);
		}
		final UIConversation conversation = conversations.get(position);
		BaseConversationProvider provider = providerOf(conversation.getConversationType());
		// A portraitPosition of 1 puts the portrait on the right; every other value puts it on the
		// left.
		boolean right = provider.getClass().getAnnotation(ConversationProviderTag.class).portraitPosition() == 1;
		NineGridImageView<String> shown = (NineGridImageView<String>) convertView.findViewById(right ? R.id.rc_portrait_right : R.id.rc_portrait);
		// The other portrait is hidden on every bind, because a recycled row may have been showing
		// a provider that uses the opposite side.
		convertView.findViewById(right ? R.id.rc_portrait : R.id.rc_portrait_right).setVisibility(View.GONE);
		shown.setVisibility(View.VISIBLE);
		shown.setAdapter(portraitBinder);
		List<String> paths = provider.getPaths(conversation.getConversationTargetId());
		// A missing or empty path list becomes one null entry. The grid still draws one cell, and
		// PortraitBinder fills it with the default avatar.
		shown.setImageUrls(paths == null || paths.isEmpty() ? Collections.<String>singletonList(null) : paths);
		// Listeners are set again on each bind so that they capture this row's conversation.
		// itemListener is read at click time, so a listener set later still receives clicks.
		shown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemListener != null) {
					itemListener.onItemClick(v, conversation);
				}
			}
		});
		shown.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return itemListener != null && itemListener.onItemLongClick(v, conversation);
			}
		});
		ProviderContainerView container = (ProviderContainerView) convertView.findViewById(R.id.rc_content);
		// The container hands back the view for this provider, and bindView fills it with this
		// conversation's title, time and content.
		provider.bindView(container.showView(provider), position, conversation);
		((BadgeView) convertView.findViewById(R.id.badgeview_rc_item)).setCount(conversation.getUnReadMessageCount());
		convertView.setBackgroundResource(conversation.isTop() ? R.drawable.rc_item_top_list_selector : R.drawable.rc_item_list_selector);
		return convertView;
	}

	/** One portrait picture: the url, or the default avatar for none. */
	private static class PortraitBinder extends HeadImageBinder<String> {
		@Override
		protected void bindImage(Context context, AsyncImageView imageView, String url) {
			imageView.loadImage(url, R.drawable.icon_default_avatar);
		}
	}
}
