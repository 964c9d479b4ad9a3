/*
 * Builds a paged emoji picker inside a given ViewGroup: a ViewPager whose pages are grids of 20
 * emojis from EmojiManager, plus a row of dot indicators. EmojiPageChangeListener updates
 * currentPage and the highlighted dot on each swipe. EmojiItemClickListener reads currentPage to
 * resolve a tapped cell and calls the listener set through setListener. These helpers share
 * currentPage, pageCount and listener through package-private fields.
 */
package com.valtarix.moa.im.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valtarix.moa.R;
import com.valtarix.moa.im.ui.adapter.EmojiAdapter;
import com.valtarix.moa.im.utils.EmojiManager;

public class EmojiPanel {

    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private Context context;
    private AdapterView.OnItemClickListener itemClickListener = new EmojiItemClickListener(this);
    /**
     * Index of the visible page, written by EmojiPageChangeListener and read when a cell is
     * tapped.
     */
    int currentPage;
    int pageCount;
    OnEmojiSelectedListener listener;

    public EmojiPanel(ViewGroup viewGroup) {
        context = viewGroup.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.rc_input_pager_layout, viewGroup);
        viewPager = (ViewPager) view.findViewById(R.id.rc_view_pager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.rc_indicator);

        int size = EmojiManager.getEmojis().size();
        // Rounds up, so 45 emojis give 3 pages. An empty list gives 0 pages and no indicators,
        // though the adapter still reports one page.
        pageCount = (int) Math.ceil(size / 20f);

        viewPager.setAdapter(new EmojiPagerAdapter());
        viewPager.setOnPageChangeListener(new EmojiPageChangeListener(this));
        viewPager.setCurrentItem(0, false);
        viewPager.setOffscreenPageLimit(1);

        addIndicators(pageCount, indicatorLayout);
        // A prev of -1 means there is no dot to clear, so only the first dot is highlighted.
        updateIndicator(-1, 0);
    }

    public void setListener(OnEmojiSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnEmojiSelectedListener {
         void onEmojiSelected(String emojiText);
    }

    private void addIndicators(int count, LinearLayout indicatorLayout) {
        for (int i = 0; i < count; ++i) {
            ImageView imageView = new ImageView(context);
            // The 16x16 size and the right margin of 20 are raw pixels, not density-scaled values.
            LinearLayout.LayoutParams parm = new LinearLayout.LayoutParams(16, 16);
            parm.gravity = Gravity.CENTER;
            parm.setMargins(0, 0, 20, 0);
            imageView.setLayoutParams(parm);
            imageView.setImageResource(R.drawable.rc_indicator);
            indicatorLayout.addView(imageView);
        }
    }

    void updateIndicator(int prev, int current) {
        int count = indicatorLayout.getChildCount();
        if (count > 0) {
            // If either index is out of range, all dots stay unchanged; a negative index is
            // skipped on its own.
            if (prev < count && current < count) {
                if (prev >= 0) ((ImageView) indicatorLayout.getChildAt(prev)).setImageResource(R.drawable.rc_indicator);
                if (current >= 0) ((ImageView) indicatorLayout.getChildAt(current)).setImageResource(R.drawable.rc_indicator_hover);
            }
        }
    }

    private class EmojiPagerAdapter extends PagerAdapter {

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged instead of
            // keeping old page views.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // At least one page is reported so the pager is never empty.
            return pageCount == 0 ? 1 : pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            indicatorLayout.setVisibility(View.VISIBLE);
            // Inflated without a parent and then added to the container explicitly; the returned
            // view is the object isViewFromObject compares against.
            View itemLayout = LayoutInflater.from(container.getContext()).inflate(R.layout.rc_emoji_gridview, null);
            GridView gv = (GridView) itemLayout;
            gv.setOnItemClickListener(itemClickListener);
            gv.setSelector(R.drawable.hide_gridview_yellow_selector);
            // The adapter receives the page's first emoji index, position * 20, for example 40 for
            // page 2.
            EmojiAdapter adapter = new EmojiAdapter(context, position * 20);
            gv.setAdapter(adapter);
            container.addView(itemLayout);
            return itemLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
