/*
 * Shows every tile of one work-table section in a grid, taking the section from the intent.
 * WorkTableAdapter is shared with the work tab: folded there, it cuts the section down and adds a
 * "更多" tile that opens this screen with the same section; unfolded here, it shows every tile.
 */
package com.valtarix.moa.workflow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;

/**
 * All tiles of one work-table section, for a section whose tiles don't fit on the work tab.
 */
public class MoreWorkflowActivity extends BaseActivity {

    /**
     * The section travels under this key as a Serializable extra.
     */
    public static final String PARAM_SECTION = "param_worktable_section";

    /**
     * Tiles per row, here and on the work tab.
     */
    public static final int COLUMNS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workflow_more_fragment);
        RemoteCtrlData.WorkTableSection section = (RemoteCtrlData.WorkTableSection) getIntent().getSerializableExtra(PARAM_SECTION);
        // Without a section there is nothing to show, so the screen closes.
        if (section == null) {
            finish();
            return;
        }
        setHeaderTitle(section.mTitle);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_workflow_more);
        // A plain grid, since this screen scrolls the grid itself.
        recyclerView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        // Unfolded, so there is no "更多" tile here.
        recyclerView.setAdapter(new WorkTableAdapter(this, section, false));
    }

    /**
     * Tiles of a section. Folded, it shows at most the section's lines, the last tile then being
     * "更多", which opens this screen with the whole section. A tile opens its page in the browser.
     */
    public static class WorkTableAdapter extends RecyclerView.Adapter<WorkTableAdapter.TileHolder> implements View.OnClickListener {

        final Activity activity;
        final RemoteCtrlData.WorkTableSection section;
        /**
         * Number of real tiles shown; the "更多" tile comes after them.
         */
        private final int shownCount;

        public WorkTableAdapter(Activity activity, RemoteCtrlData.WorkTableSection section, boolean folded) {
            this.activity = activity;
            this.section = section;
            // A null item list counts as 0 tiles.
            int size = section.mWorkTableItems == null ? 0 : section.mWorkTableItems.size();
            // Zero or fewer lines turns folding off.
            int maxTiles = section.mMaxLines * COLUMNS;
            // For example, mMaxLines 2 gives 8 slots; 10 items folded show 7 tiles plus "更多",
            // while 8 items show all 8 with no "更多".
            shownCount = folded && maxTiles > 0 && size > maxTiles ? maxTiles - 1 : size;
        }

        private boolean hasMore() {
            // True only when folding cut the list.
            return section.mWorkTableItems != null && shownCount < section.mWorkTableItems.size();
        }

        @Override
        public TileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TileHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.workflow_function_item, parent, false));
        }

        @Override
        public void onBindViewHolder(TileHolder holder, int position) {
            // Positions past shownCount can only be the single "更多" tile.
            if (position < shownCount) {
                RemoteCtrlData.WorkTableItem item = section.mWorkTableItems.get(position);
                holder.textView.setText(item.mTitle);
                // Loading, empty and failed images all fall back to the default app icon.
                ImageLoader.getInstance().displayImage(item.mImgUrl, holder.iconView,
                        new DisplayImageOptions.Builder()
                                .showImageOnLoading(R.drawable.icon_default_app)
                                .showImageForEmptyUri(R.drawable.icon_default_app)
                                .showImageOnFail(R.drawable.icon_default_app)
                                .cacheInMemory(true).cacheOnDisk(true).build());
                // A new listener is made for each bind and holds this adapter and the item.
                holder.itemView.setOnClickListener(new WorkTableItemClickListener(this, item));
            } else {
                holder.textView.setText("更多");
                holder.iconView.setImageResource(R.drawable.icon_work_flow_more);
                // The adapter itself handles the "更多" click.
                holder.itemView.setOnClickListener(this);
            }
        }

        @Override
        public int getItemCount() {
            // One extra position for "更多" when the section was cut.
            return shownCount + (hasMore() ? 1 : 0);
        }

        /**
         * The "更多" tile.
         */
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, MoreWorkflowActivity.class);
            // The whole section is passed, so the new screen shows every tile.
            intent.putExtra(PARAM_SECTION, section);
            activity.startActivity(intent);
        }

        /**
         * Holds the icon and title views of one tile layout.
         */
        public static class TileHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView textView;

            TileHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.img_workflow_function_icon);
                textView = (TextView) itemView.findViewById(R.id.tv_workflow_funtion_text);
            }
        }
    }
}
