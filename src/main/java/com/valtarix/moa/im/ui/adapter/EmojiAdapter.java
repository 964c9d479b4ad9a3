/*
 * Feeds one page of the emoji grid from the shared EmojiManager list. Cells 0 to 19 map to emojis
 * startIndex to startIndex+19, and cell 20 is always the delete key, whatever the list holds.
 */
package com.valtarix.moa.im.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valtarix.moa.R;
import com.valtarix.moa.im.data.EmojiItem;
import com.valtarix.moa.im.utils.EmojiManager;

import java.util.List;

/**
 * One page of the emoji panel: 20 emoji cells from startIndex, then the delete key as cell 20
 * (EmojiItemClickListener reads the same positions). Cells past the end of the list stay empty.
 */
public class EmojiAdapter extends BaseAdapter {
	private final Context context;
	private final int startIndex;

	public EmojiAdapter(Context context, int startIndex) {
		this.context = context;
		this.startIndex = startIndex;
	}

	@Override
	public int getCount() {
		return 21;
	}

	@Override
	public Object getItem(int position) {
		List<EmojiItem> emojis = EmojiManager.getEmojis();
		int index = startIndex + position;
		// Example: with startIndex 40 and 45 emojis, cells 0 to 4 return emojis 40 to 44, while
		// cells 5 to 19 and cell 20 return null.
		return position < 20 && index < emojis.size() ? emojis.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rc_emoji_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.rc_emoji_item);
		EmojiItem item = (EmojiItem) getItem(position);
		if (position == 20) {
			image.setImageResource(R.drawable.rc_ic_emoji_block);
		} else if (item != null) {
			image.setImageResource(item.getResId());
		} else {
			// Cleared so that a recycled cell does not keep an emoji from an earlier page.
			image.setImageDrawable(null);
		}
		return convertView;
	}
}
