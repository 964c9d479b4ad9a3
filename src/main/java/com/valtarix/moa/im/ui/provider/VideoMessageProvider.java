package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.fileview.FilePreviewActivity;
import com.valtarix.moa.fileview.util.FileHelper;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.widget.ActionSheetDialog;

import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.util.ArrayList;

/**
 * A file sent with the file plugin, videos included (FileMessage, layout rc_item_file_message). A
 * tap opens the download and preview screen; a long press offers delete.
 */
@ProviderTag(messageContent = FileMessage.class, showProgress = false)
public class VideoMessageProvider extends MessageProvider.BaseMessageProvider<FileMessage> {

	class ViewHolder {
		ImageView typeImage;
		TextView nameText;
		TextView sizeText;
		View progress;
	}

	@Override
	public View createView(Context context, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(R.layout.rc_item_file_message, null);
		ViewHolder holder = new ViewHolder();
		holder.typeImage = (ImageView) view.findViewById(R.id.rc_msg_iv_file_type_image);
		holder.nameText = (TextView) view.findViewById(R.id.rc_msg_tv_file_name);
		holder.sizeText = (TextView) view.findViewById(R.id.rc_msg_tv_file_size);
		holder.progress = view.findViewById(R.id.rc_msg_pb_file_upload_progress);
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindContent(View view, int position, FileMessage content, UIMessage message) {
		ViewHolder holder = (ViewHolder) view.getTag();
		view.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ? R.drawable.rc_ic_bubble_right_file : R.drawable.rc_ic_bubble_left_file);
		holder.typeImage.setImageResource(FileHelper.getInstance().getFileIcon(content.getName()));
		holder.nameText.setText(content.getName());
		holder.sizeText.setText(FileHelper.getInstance().formatFileSize(content.getSize()));
		holder.progress.setVisibility(message.getSentStatus() == Message.SentStatus.SENDING ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View view, int position, FileMessage content, UIMessage message) {
		Intent intent = new Intent(view.getContext(), FilePreviewActivity.class);
		intent.putExtra("FileMessage", content);
		intent.putExtra("Message", message);
		view.getContext().startActivity(intent);
	}

	@Override
	public void onLongClick(View view, int position, FileMessage content, UIMessage message) {
		showDeleteMenu(view, message);
	}

	/**
	 * One-item sheet that deletes the message (also used by the other rows that offer only this).
	 */
	static void showDeleteMenu(View view, final UIMessage message) {
		ActionSheetDialog dialog = new ActionSheetDialog(view.getContext());
		ArrayList<ActionSheetDialog.ActionSheetItem> list = new ArrayList<>();
		list.add(new ActionSheetDialog.ActionSheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_delete), 0));
		dialog.setCancelable(true).setCanceledOnTouchOutside(true);
		dialog.setItems(list, new ActionSheetDialog.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				RongIM.getInstance().deleteMessages2(new int[] {message.getMessageId()}, null);
			}
		});
		dialog.show();
	}

	@Override
	public Spannable getSummary(FileMessage content) {
		return new SpannableString(AppConfig.appContext.getString(R.string.rc_message_content_file) + content.getName());
	}
}
