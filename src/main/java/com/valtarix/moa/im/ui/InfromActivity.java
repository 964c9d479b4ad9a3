/*
 * Complaint screen that lists fixed reasons from R.array.inform_contents. The send button starts
 * disabled and dimmed. The inform type extra maps 1 to "group" and 2 to "user", and any other
 * value leaves informTypeName null. Row clicks and send go to listeners that receive the activity.
 * The adapter ticks the row whose text equals the activity's selectedContent.
 */
package com.valtarix.moa.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.personal.persiondetail.adapter.ItemListAdapter;

import java.util.Arrays;
import java.util.List;

public class InfromActivity extends BaseActivity {


    Integer requestId = null;
    Button submitButton;
    String informId;
    String informTypeName;
    List<String> informContents;
    String selectedContent;
    InformContentAdapter contentAdapter;
    private ListView contentList;
    private int informType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform);
        setHeaderTitle("投诉");

        submitButton = getBtn_right_text();
        // #66ffffff is white at low alpha, giving the disabled button a faded look.
        submitButton.setTextColor(Color.parseColor("#66ffffff"));
        submitButton.setEnabled(false);
        submitButton.setText("发送");
        contentList = (ListView) findViewById(R.id.lv_inform_content);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        informId = getIntent().getStringExtra("param_intent_inform_id");
        // Defaults to 1, so a missing extra is treated as a group complaint.
        informType = getIntent().getIntExtra("param_intent_inform_type", 1);
        switch (informType) {
            case 1:
                informTypeName = "group";
                break;
            case 2:
                informTypeName = "user";
                break;
            default:
                break;
        }
        // 内容
        informContents = Arrays.asList(getResources().getStringArray(R.array.inform_contents));
        // selectedContent is still null here, so no row is ticked at first.
        contentAdapter = new InformContentAdapter(this, informContents, selectedContent);
        contentList.setAdapter(contentAdapter);
        contentList.setOnItemClickListener(new InformTypeItemClickListener(this));

        submitButton.setOnClickListener(new InformSubmitListener(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class InformContentAdapter extends ItemListAdapter<String> {

        /**
         * Copied from the activity's selectedContent when the adapter is constructed;
         * updateSelection copies it again.
         */
        private String selectedValue = selectedContent;

        public InformContentAdapter(Context context, List<String> lists, String selectValue) {
            super(context, lists);
        }

        public void updateSelection(List<String> lists, String selectValue) {
            items = lists;
            // Takes the activity's selectedContent, not the selectValue argument.
            this.selectedValue = selectedContent;
            super.notifyDataSetChanged();
        }

        @Override
        protected View getItemView(View convertView, int position) {
            ContentViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_inform_content, null);
                holder = new ContentViewHolder();

                holder.contentText = (TextView) convertView.findViewById(R.id.tv_inform_content);
                holder.checkedIcon = convertView.findViewById(R.id.iv_checked);
                holder.divider = convertView.findViewById(R.id.divider);
                convertView.setTag(holder);
            } else {
                holder = (ContentViewHolder) convertView.getTag();
                // A recycled row resets its tick first; otherwise it would keep the mark from the
                // row it last showed.
                holder.checkedIcon.setVisibility(View.GONE);
            }

            String itemModel = items.get(position);
            // Ticks only on an exact, non-empty text match with the selected value.
            if (!TextUtils.isEmpty(selectedValue) && (!TextUtils.isEmpty(itemModel)) && selectedValue.equals(itemModel)) {
                holder.checkedIcon.setVisibility(View.VISIBLE);
            }
            if (holder.contentText != null && !TextUtils.isEmpty(itemModel)) {
                holder.contentText.setText(itemModel);
            }

            // The last row hides its divider; all others show it, which also resets recycled rows.
            if (position == items.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        class ContentViewHolder {

            TextView contentText;
            View checkedIcon;
            View divider;
        }
    }
}
