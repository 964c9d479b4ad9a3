/*
 * Binds a list of FlowItemExtra entries to rows for a RecyclerView, using rows inflated from the
 * reimburse item layout and held by ReimburseViewHolder. Each bound row shows the title, the
 * formatted create time, the summary, the amount and a status label whose color depends on the
 * status code. It also loads the avatar through the shared ImageLoader and sets a
 * BacklogItemClickListener that opens the item's url. The public items field is never set here, so
 * it must be assigned before rows are bound.
 */
package com.valtarix.moa.workflow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.R;
import com.valtarix.moa.timeformat.TimeFormatter;
import com.valtarix.moa.workflow.data.FlowItemExtra;
import com.valtarix.moa.workflow.util.WorkflowHelper;

import java.util.ArrayList;

public class BacklogAdapter extends RecyclerView.Adapter<ReimburseViewHolder> {

    /**
     * Read both when binding and by BacklogItemClickListener; while it is null, getItemCount
     * reports zero, so no row is bound.
     */
    public ArrayList<FlowItemExtra> items;
    Context context;

    public BacklogAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ReimburseViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.reimburse_item_layout, viewGroup, false);

        return new ReimburseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ReimburseViewHolder reimburseViewHolder, int i) {
        reimburseViewHolder.titleView.setText(items.get(i).name);
        reimburseViewHolder.timeView.setText(TimeFormatter.formatTime(items.get(i).createTime));
        reimburseViewHolder.contentView.setText(items.get(i).summary);
        reimburseViewHolder.amountView.setText(items.get(i).amount);
        reimburseViewHolder.statusView.setText(WorkflowHelper.getStatusText(context, items.get(i).status));

        // Status codes 1, 5 and 6 take the heavy text color resource; every other code falls back
        // to the fixed literal color below.
        if (items.get(i).status == 1 || items.get(i).status == 6 || items.get(i).status == 5) {
            reimburseViewHolder.statusView.setTextColor(context.getResources().getColor(R.color
                    .common_text_color_heavy));
        } else {
            reimburseViewHolder.statusView.setTextColor(Color.parseColor("#3f3f3f"));
        }

        // imgUrl is the image address of the avatar.
        ImageLoader.getInstance().displayImage(items.get(i).imgUrl, reimburseViewHolder.avatarView, new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_app).showImageForEmptyUri(R.drawable.icon_default_app).showImageOnFail(R.drawable
                        .icon_default_app).cacheInMemory(true).cacheOnDisk(true).build());

        // A new listener is set on every bind, so a recycled row always carries the position it
        // was last bound to.
        reimburseViewHolder.itemView.setOnClickListener(new BacklogItemClickListener(this, i));
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


}
