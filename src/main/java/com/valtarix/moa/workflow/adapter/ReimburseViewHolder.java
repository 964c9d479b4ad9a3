/*
 * Caches the avatar, title, content, time, amount and status views of one reimburse row, looked up
 * by id once when the holder is built. BacklogAdapter creates it from the reimburse item layout
 * and writes every field on each bind. A missing id leaves that field null.
 */
package com.valtarix.moa.workflow.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.moa.R;

public class ReimburseViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatarView;
    public TextView titleView;
    public TextView contentView;
    public TextView timeView;
    public TextView amountView;
    public TextView statusView;


    public ReimburseViewHolder(View v) {
        super(v);
        avatarView = (ImageView) v.findViewById(R.id.img_reimburse_avatar);
        titleView = (TextView) v.findViewById(R.id.tv_reimburse_title);
        contentView = (TextView) v.findViewById(R.id.tv_reimburse_content);
        timeView = (TextView) v.findViewById(R.id.tv_reimburse_time);
        amountView = (TextView)v.findViewById(R.id.tv_reimburse_amount);
        statusView = (TextView) v.findViewById(R.id.tv_reimburse_status);
    }
}
