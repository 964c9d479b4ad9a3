/*
 * Previews the pictures picked in the selector and lets the user tick them for sending. onCreate
 * takes the shared list from PictureSelectorActivity.PreviewCache and finishes at once if it is
 * null or empty. The intent gives the start index, the limit (9 by default) and the original-size
 * flag. PreviewHelper builds one PhotoView per picture, and the click and page listeners are each
 * given this activity. updateCount keeps the send button in step with the number ticked.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;

import java.util.List;

/**
 * 图片预览: pages through the pictures the selector handed over (PictureSelectorActivity.PreviewCache),
 * ticks or unticks each and sends the ticked ones. Back returns RESULT_OK with "sendOrigin"; send
 * returns result code 1 with the uris.
 */
public class PicturePreviewActivity extends BaseActivity {
    List<PictureSelectorActivity.PicItem> picItems;
    int index;
    int maxCount;
    CheckedTextView originalBox;
    CheckedTextView selectBox;
    TextView pageIndexText;
    boolean fullscreen;
    View toolbar;
    View bottomBar;
    private TextView sendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_picprev_activity);
        // This is PreviewCache's own list, not a copy, so changes to its items' selected flags
        // show wherever PreviewCache.items is read.
        picItems = PictureSelectorActivity.PreviewCache.items;
        if (picItems == null || picItems.isEmpty()) {
            finish();
            return;
        }
        // The index is not checked; one at or past the list size makes picItems.get(index) throw
        // below.
        index = getIntent().getIntExtra("index", 0);
        maxCount = getIntent().getIntExtra("limit", 9);

        toolbar = findViewById(R.id.toolbar_top);
        bottomBar = findViewById(R.id.toolbar_bottom);
        pageIndexText = (TextView) findViewById(R.id.index_total);
        originalBox = (CheckedTextView) findViewById(R.id.origin_check);
        selectBox = (CheckedTextView) findViewById(R.id.select_check);
        sendButton = (TextView) findViewById(R.id.send);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);

        originalBox.setChecked(getIntent().getBooleanExtra("sendOrigin", false));
        findViewById(R.id.back).setOnClickListener(new ConfirmClickListener(this));
        sendButton.setOnClickListener(new SendSelectedClickListener(this));
        originalBox.setOnClickListener(new OriginalCheckClickListener(this));
        selectBox.setOnClickListener(new SelectCheckClickListener(this));
        viewPager.setAdapter(new PreviewHelper());
        viewPager.addOnPageChangeListener(new PreviewPageChangeListener(this));
        viewPager.setCurrentItem(index);
        // One-based, so index 2 of 10 items shows "3/10".
        pageIndexText.setText(String.format("%d/%d", index + 1, picItems.size()));
        selectBox.setChecked(picItems.get(index).selected);
        updateCount();
    }

    @Override
    protected boolean needGeneralHeader() {
        return false;
    }

    /**
     * Back keeps the ticks and returns like the back button.
     */
    @Override
    public void onBackPressed() {
        // The listener gets a null view, so its onClick must not use that argument.
        new ConfirmClickListener(this).onClick(null);
    }

    int countSelected() {
        int count = 0;
        for (PictureSelectorActivity.PicItem item : picItems) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * The send button shows the number ticked and works only when there is one.
     */
    void updateCount() {
        int count = countSelected();
        sendButton.setEnabled(count > 0);
        // With 3 ticked and a limit of 9, the numbered label is formatted with 3 and 9. With none
        // ticked, the plain label shows and the button is disabled.
        sendButton.setText(count > 0 ? getString(R.string.rc_picsel_toolbar_send_num, count, maxCount) : getString(R.string.rc_picsel_toolbar_send));
    }

    /**
     * One zoomable page per picture, decoded to the screen's size; a tap toggles fullscreen.
     */
    class PreviewHelper extends PagerAdapter {
        final PicturePreviewActivity activity = PicturePreviewActivity.this;

        /**
         * getItemPosition is not overridden, so pages are not rebuilt; the list is expected to
         * keep its size while previewing.
         */
        @Override
        public int getCount() {
            return picItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(activity);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The picture is decoded at the screen's size. A null result sets nothing, and
            // PreviewImageLoadCallback gets the PhotoView to receive the bitmap later.
            Bitmap bitmap = AlbumBitmapCacheHelper.getInstance().getBitmap(picItems.get(position).uri, metrics.widthPixels, metrics.heightPixels,
                    new PreviewImageLoadCallback(this, photoView));
            if (bitmap != null) {
                photoView.setImageBitmap(bitmap);
            }
            // A view tap fires anywhere on the page, including outside the picture.
            photoView.setOnViewTapListener(new PreviewTapListener(this));
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
