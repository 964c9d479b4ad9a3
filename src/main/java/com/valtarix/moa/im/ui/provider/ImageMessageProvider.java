/*
 * Shows image messages as a thumbnail in a chat bubble, with a percentage label while the image is
 * still being sent. createView builds the row and stores an ImageViewHolder as its tag, and
 * bindContent fills it on each bind. A tap opens PicturePagerActivity with the whole UIMessage. A
 * long press opens a sheet of forward, collect and delete items, and ImageMenuListener handles the
 * choice. The summary is always the fixed image label.
 */
package com.valtarix.moa.im.ui.provider;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.moa.R;
import com.valtarix.moa.config.AppConfig;
import com.valtarix.moa.im.data.ProviderTag;
import com.valtarix.moa.im.data.UIMessage;
import com.valtarix.moa.im.ui.widget.AsyncImageView;
import com.valtarix.moa.photoview.PicturePagerActivity;
import com.valtarix.moa.widget.ActionSheetDialog;

import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;

import java.util.ArrayList;

/**
 * 展示图片消息.
 */
@ProviderTag(messageContent = ImageMessage.class, showProgress = false)
public class ImageMessageProvider extends MessageProvider.BaseMessageProvider<ImageMessage> {

  /**
   * Row holder: progressText is the percentage label and image loads the thumbnail. One holder is
   * created per view in createView.
   */
  class ImageViewHolder {
    TextView progressText;
    AsyncImageView image;
  }

  @Override
  public Spannable getSummary(ImageMessage data) {
    return new SpannableString(AppConfig.appContext.getResources().getString(R.string.rc_message_content_image));
  }

  @Override
  public void onClick(View view, int position, ImageMessage content, UIMessage message) {
    showPicture(view, position, content, message);
  }

  @Override
  public void onLongClick(View view, int position, ImageMessage content, UIMessage message) {
    showMenu(view, position, content, message);
  }

  /**
   * 绑定消息视图和数据.
   *
   * @param view     在 createView(Context, ViewGroup) 方法中创建的 view.
   * @param position 当前消息在列表中的位置.
   * @param content  该消息绑定的图片消息, 类型为 {@link ImageMessage}.
   * @param message  该消息 ViewHolder 对象.
   */
  @Override
  public void bindContent(View view, int position, ImageMessage content, UIMessage message) {

    // The tag must be the holder set in createView.
    ImageViewHolder holder = (ImageViewHolder) view.getTag();

    // The bubble background follows the direction: SEND uses rc_ic_bubble_no_right, and every
    // other direction uses rc_ic_bubble_no_left.
    if (message.getMessageDirection() == Message.MessageDirection.SEND) {
      view.setBackgroundResource(R.drawable.rc_ic_bubble_no_right);
    } else {
      view.setBackgroundResource(R.drawable.rc_ic_bubble_no_left);
    }

    // 加载缩略图
    holder.image.setImageUri(content.getThumUri());

    int progress = message.getProgress();

    // Example: SENDING at 42 shows "42%". At 100, or once the status is no longer SENDING, the
    // label is hidden. The else branch also hides a label left over on a recycled row.
    if (message.getSentStatus().equals(Message.SentStatus.SENDING) && progress < 100) {
      holder.progressText.setText(progress + "%");
      holder.progressText.setVisibility(View.VISIBLE);
    } else {
      holder.progressText.setVisibility(View.GONE);
    }
  }

  /**
   * 创建图片消息的布局视图。
   *
   * @param context 应用程序上下文。
   * @param parent  放置模板的 Viewgroup
   * @return 返回的 view ，将用于 bindView 中第一个参数传入。
   */
  @Override
  public View createView(Context context, ViewGroup parent) {
    // The row is inflated without a parent; its rc_msg and rc_img views go into the holder.
    View view = LayoutInflater.from(context).inflate(R.layout.rc_item_image_message, null);

    ImageViewHolder holder = new ImageViewHolder();
    holder.progressText = (TextView) view.findViewById(R.id.rc_msg);
    holder.image = (AsyncImageView) view.findViewById(R.id.rc_img);
    view.setTag(holder);

    return view;

  }


  /**
   * 点击消息时执行.
   *
   * @param view    触发点击的 View.
   * @param content 该点击的消息的实体.
   */
  public void showPicture(View view, int position, ImageMessage content, UIMessage message) {

    if (content != null) {

      Bundle args = new Bundle();
      // The whole UIMessage is passed as the "message" parcelable. The view's context must be an
      // Activity for the cast below to succeed.
      args.putParcelable("message", message);

      OBActivityHelper.showActivity((Activity) view.getContext(), PicturePagerActivity.class, args);
    }
  }

  /**
   * 长按消息时执行.
   *
   * @param view    触发点击的 View.
   * @param content 该点击的消息的实体.
   */
  public void showMenu(View view, int position, ImageMessage content, UIMessage message) {
    final ActionSheetDialog dialog = new ActionSheetDialog(view.getContext());

    ArrayList<ActionSheetDialog.ActionSheetItem> list = new ArrayList<>();
    // Items are listed as forward, collect, delete, with codes 1, 2 and 0 that match the cases in
    // ImageMenuListener.
    list.add(new ActionSheetDialog.ActionSheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_sendtoother), 1));
    list.add(new ActionSheetDialog.ActionSheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_collect), 2));
    list.add(new ActionSheetDialog.ActionSheetItem(AppConfig.appContext.getString(R.string.rc_dialog_item_message_delete), 0));
    dialog.setCancelable(true).setCanceledOnTouchOutside(true);

    // The listener keeps the pressed view so forwarding can start its activity from that view's
    // context.
    dialog.setItems(list, new ImageMenuListener(this, message, content, view));
    dialog.show();
  }
}
