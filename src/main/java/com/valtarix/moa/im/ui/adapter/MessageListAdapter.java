/*
 * Holds the messages of one chat in time order and draws each row. getView finds the provider
 * registered with ImManager for the content class and reads its ProviderTag. The tag decides
 * visibility, time line, portrait, side and status marks; the provider then binds the bubble
 * inside ProviderContainerView. Messages are matched by message id: addHistory puts older pages in
 * front, and put replaces or appends live messages. Every change that alters the list calls
 * notifyDataSetChanged.
 */
package com.valtarix.moa.im.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.im.ui.provider.EvaluateTextMessageItemProvider;
import com.valtarix.moa.im.ui.provider.MessageProvider;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.im.ui.widget.ProviderContainerView;
import com.valtarix.moa.timeformat.TimeFormatter;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rows of a chat's message list (layout rc_item_message), oldest first. Each row shows its message
 * through the provider registered for the content type, on the sender's side with the sender's
 * portrait, under a time line when it is the first message or three minutes after the one before,
 * and marked read once the other side has read it.
 * Received texts of the customer service are drawn with the rating row; a content type without a
 * provider of its own is drawn by the one registered for MessageContent.
 */
public class MessageListAdapter extends BaseAdapter {
	private final Context context;
	private final List<UIMessage> messages = new ArrayList<>();
	private final EvaluateTextMessageItemProvider evaluateProvider = new EvaluateTextMessageItemProvider();

	public MessageListAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Child views of one row, looked up once when the row is inflated and kept in its tag.
	 */
	class ViewHolder {
		TextView timeText;
		AsyncImageView leftPortrait;
		AsyncImageView rightPortrait;
		TextView nameText;
		LinearLayout layout;
		ProviderContainerView content;
		View progress;
		View warning;
		View readReceipt;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Adds older messages before the shown ones, in time order; one already shown is skipped. */
	public void addHistory(List<UIMessage> list) {
		List<UIMessage> sorted = new ArrayList<>();
		for (UIMessage message : list) {
			// A message with an id of zero or below is added without a lookup. A positive id that
			// is already listed is dropped, so an overlapping page adds no duplicates.
			if (message.getMessageId() <= 0 || indexOf(message.getMessageId()) < 0) {
				sorted.add(message);
			}
		}
		Collections.sort(sorted, new Comparator<UIMessage>() {
			@Override
			public int compare(UIMessage a, UIMessage b) {
				// The long times are compared directly, not subtracted, so a large gap cannot
				// overflow an int result. Collections.sort is stable, so equal times keep their
				// page order.
				return a.getSentTime() < b.getSentTime() ? -1 : (a.getSentTime() == b.getSentTime() ? 0 : 1);
			}
		});
		// The whole sorted page goes in front of the first shown message, so the order holds only
		// if the page is older than everything already shown.
		messages.addAll(0, sorted);
		notifyDataSetChanged();
	}

	/** Replaces the message of the same id, or adds it at the end. */
	public void put(UIMessage message) {
		// A new id, such as a freshly received message, goes to the end. A listed id, such as a
		// sent message whose status changed, is replaced in place.
		int index = indexOf(message.getMessageId());
		if (index >= 0) {
			messages.set(index, message);
		} else {
			messages.add(message);
		}
		notifyDataSetChanged();
	}

	public UIMessage find(int messageId) {
		int index = indexOf(messageId);
		return index >= 0 ? messages.get(index) : null;
	}

	public void remove(int messageId) {
		int index = indexOf(messageId);
		if (index >= 0) {
			messages.remove(index);
			notifyDataSetChanged();
		}
	}

	public void clear() {
		messages.clear();
		notifyDataSetChanged();
	}

	private int indexOf(int messageId) {
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getMessageId() == messageId) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rc_item_message, parent, false);
			ViewHolder holder = new ViewHolder();
			holder.timeText = (TextView) convertView.findViewById(R.id.rc_time);
			holder.leftPortrait = (AsyncImageView) convertView.findViewById(R.id.rc_left);
			holder.rightPortrait = (AsyncImageView) convertView.findViewById(R.id.rc_right);
			holder.nameText = (TextView) convertView.findViewById(R.id.rc_title);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.rc_layout);
			holder.content = (ProviderContainerView) convertView.findViewById(R.id.rc_content);
			holder.progress = convertView.findViewById(R.id.rc_progress);
			holder.warning = convertView.findViewById(R.id.rc_warning);
			holder.readReceipt = convertView.findViewById(R.id.rc_read_receipt);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final UIMessage message = messages.get(position);
		// The lookup uses the exact content class, so a subclass without its own registration
		// falls back to the MessageContent provider.
		MessageProvider.BaseMessageProvider registered = ImManager.getInstance().getMessageProvider(message.getContent().getClass());
		if (registered == null) {
			registered = ImManager.getInstance().getMessageProvider(MessageContent.class);
		}
		ProviderTag tag = registered == null ? null : registered.getClass().getAnnotation(ProviderTag.class);
		// A row is drawn only when a provider with a tag was found and the tag does not hide it.
		// Hidden messages stay in the list but collapse to nothing.
		boolean shown = tag != null && !tag.hide();
		holder.layout.setVisibility(shown ? View.VISIBLE : View.GONE);
		// Every optional view is reset before the early return, so a recycled row never keeps the
		// time, portrait, name or read mark of its earlier message.
		holder.timeText.setVisibility(View.GONE);
		holder.leftPortrait.setVisibility(View.GONE);
		holder.rightPortrait.setVisibility(View.GONE);
		holder.nameText.setVisibility(View.GONE);
		holder.readReceipt.setVisibility(View.GONE);
		if (!shown) {
			return convertView;
		}
		final MessageProvider.BaseMessageProvider provider = message.getContent() instanceof TextMessage
				&& message.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE
				&& message.getMessageDirection() == Message.MessageDirection.RECEIVE ? evaluateProvider : registered;
		// Position 0 always gets a time line. A later row gets one when needsTimeSeparator, given
		// 180 and the time of the message above, calls for it.
		if (position == 0 || TimeFormatter.needsTimeSeparator(message.getSentTime(), messages.get(position - 1).getSentTime(), 180)) {
			holder.timeText.setText(TimeFormatter.formatTimeWithClock(message.getSentTime(), context));
			holder.timeText.setVisibility(View.VISIBLE);
		}
		boolean send = message.getMessageDirection() == Message.MessageDirection.SEND;
		if (tag.showPortrait()) {
			AsyncImageView portrait = send ? holder.rightPortrait : holder.leftPortrait;
			// A sender not yet known to UserInfoManager gets the default avatar, and in a group
			// the raw sender id is shown as the name.
			MUserInfo sender = UserInfoManager.getInstance().getUserInfo(message.getSenderUserId(), false);
			portrait.loadImage(sender == null ? null : sender.mImgUrl, R.drawable.icon_default_avatar);
			portrait.setVisibility(View.VISIBLE);
			if (!send && message.getConversationType() == Conversation.ConversationType.GROUP) {
				holder.nameText.setText(sender == null ? message.getSenderUserId() : sender.mUserName);
				holder.nameText.setVisibility(View.VISIBLE);
			}
		}
		holder.layout.setGravity(tag.centerInHorizontal() ? Gravity.CENTER_HORIZONTAL : (send ? Gravity.RIGHT : Gravity.LEFT));
		// The view comes from the provider picked above, which for received customer-service texts
		// is the rating provider rather than the registered one.
		final View view = holder.content.showView(provider);
		if (tag.centerInHorizontal()) {
			holder.content.setGravityCenter();
		} else if (send) {
			holder.content.setGravityRight();
		} else {
			holder.content.setGravityLeft();
		}
		provider.bindView(view, position, message);
		// Click handlers are replaced on every bind so that they carry this position and message.
		// A long press is always reported as consumed.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				provider.onClick(view, position, message.getContent(), message);
			}
		});
		view.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				provider.onLongClick(view, position, message.getContent(), message);
				return true;
			}
		});
		holder.progress.setVisibility(tag.showProgress() && message.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
		holder.warning.setVisibility(tag.showWarning() && message.getSentStatus() == Message.SentStatus.FAILED ? View.VISIBLE : View.GONE);
		// The read mark appears only on sent messages with status READ. Progress and warning also
		// need the tag to allow them.
		holder.readReceipt.setVisibility(send && message.getSentStatus() == Message.SentStatus.READ ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
