/*
 * Looks up the avatar, title, content, time, hurry and status views of a backlog row once, when
 * the holder is built, so binding code can set them through public fields without repeated
 * lookups. If the row layout lacks one of the six ids, that field is left null.
 */
package com.valtarix.moa.workflow.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.moa.R;

public class BacklogViewHolder extends RecyclerView.ViewHolder {
    public ImageView avatarView;
    public TextView titleView;
    public TextView contentView;
    public TextView timeView;
    public TextView hurryView;
    public TextView statusView;

    public BacklogViewHolder(View v) {
        super(v);
        avatarView = (ImageView) v.findViewById(R.id.img_backlog_avatar);
        titleView = (TextView) v.findViewById(R.id.tv_backlog_title);
        contentView = (TextView) v.findViewById(R.id.tv_backlog_content);
        timeView = (TextView) v.findViewById(R.id.tv_backlog_time);
        hurryView = (TextView) v.findViewById(R.id.tv_backlog_hurry);
        statusView = (TextView) v.findViewById(R.id.tv_backlog_status);
    }
}
