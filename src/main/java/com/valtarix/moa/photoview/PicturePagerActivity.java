/*
 * Activity form of the chat image pager, with the same steps as PhotoFragment. onCreate reads the
 * UIMessage extra and keeps its conversation and message ids. It then asks the history for image
 * messages older and newer than the tapped one, and each request hands its direction to
 * MessagesCallback. The inner PagerAdapter keeps ImageItems in message order and drops a batch it
 * already holds. updatePhotoView binds a page from its item with a thumbnail, the image loader's
 * progress listeners, and tap and long-press listeners.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.im.data.UIMessage;

import io.rong.imlib.MessageTag;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.ImageMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天图片浏览: opened on an image message ("message", a UIMessage), it pages through every image of
 * the conversation, loading older and newer ones from the history as the ends are reached. A tap
 * closes it; a long press offers forward, collect and save.
 */
public class PicturePagerActivity extends BaseActivity {
    /**
     * History is read in batches of this many image messages.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * The type name of image messages, by which the history is filtered.
     */
    private static final String IMAGE_OBJECT_NAME = ImageMessage.class.getAnnotation(MessageTag.class).value();

    ViewPager viewPager;
    PagerAdapter adapter;
    int currentPosition;
    int currentMessageId;
    boolean firstLoad = true;
    /**
     * The image message that was tapped to open the viewer.
     */
    ImageMessage messageInfo;
    private Conversation.ConversationType conversationType;
    private String targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_ac_picture_pager);
        // The intent must carry a UIMessage under "message" with ImageMessage content. Otherwise
        // message.getContent() throws a NullPointerException or the cast throws a
        // ClassCastException.
        UIMessage message = getIntent().getParcelableExtra("message");
        messageInfo = (ImageMessage) message.getContent();
        currentMessageId = message.getMessageId();
        conversationType = message.getConversationType();
        targetId = message.getTargetId();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));
        adapter = new PagerAdapter();
        // The older images come first and put the tapped one after them; then the newer ones.
        loadMessages(currentMessageId, RongCommonDefine.GetMessageDirection.FRONT);
        loadMessages(currentMessageId, RongCommonDefine.GetMessageDirection.BEHIND);
    }

    @Override
    protected boolean needGeneralHeader() {
        return false;
    }

    /**
     * Image messages before (FRONT) or after (BEHIND) the given message, for MessagesCallback.
     */
    void loadMessages(int messageId, RongCommonDefine.GetMessageDirection direction) {
        // The filter keeps only image messages, and PAGE_SIZE caps each batch.
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, IMAGE_OBJECT_NAME, messageId, PAGE_SIZE, direction,
                new MessagesCallback(this, direction));
    }

    /**
     * One page's data, fixed at construction. A null or non-file thumbUri means the page gets no
     * thumbnail.
     */
    class ImageItem {
        final int messageId;
        final Uri thumbUri;
        final Uri uri;

        ImageItem(int messageId, Uri thumbUri, Uri uri) {
            this.messageId = messageId;
            this.thumbUri = thumbUri;
            this.uri = uri;
        }

        int getMessageId() {
            return messageId;
        }

        Uri getUri() {
            return uri;
        }
    }

    /**
     * Each page shows the local thumbnail at once and the full image when the image loader has it.
     * A page's view id is its position, by which PageChangeListener finds it.
     */
    class PagerAdapter extends android.support.v4.view.PagerAdapter {
        final PicturePagerActivity activity = PicturePagerActivity.this;
        private final List<ImageItem> items = new ArrayList<ImageItem>();

        class PageHolder {
            PhotoView imageView;
            TextView progressText;
            View progressView;
        }

        /**
         * A batch already shown is not added again: the first page change asks for the same newer
         * pictures that onCreate asked for.
         */
        void addItems(List<ImageItem> newItems, boolean front) {
            // Only the new batch's first id is checked against every held item. If the items hold
            // ids 20 to 29 and a batch starts with 25, the whole batch is skipped. An empty batch
            // changes nothing.
            for (ImageItem item : items) {
                if (!newItems.isEmpty() && item.messageId == newItems.get(0).messageId) {
                    return;
                }
            }
            // Putting older items at index 0 moves each held position by the batch size. The page
            // at 0 becomes page 10 after a batch of 10.
            items.addAll(front ? 0 : items.size(), newItems);
        }

        ImageItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Pages are built again after a change, as items put in front move every position.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated unattached and added to the container just below.
            View view = getLayoutInflater().inflate(R.layout.rc_fr_image, container, false);
            PageHolder holder = new PageHolder();
            holder.imageView = (PhotoView) view.findViewById(R.id.rc_photoView);
            holder.progressText = (TextView) view.findViewById(R.id.rc_txt);
            holder.progressView = view.findViewById(R.id.rc_progress);
            view.setTag(holder);
            // Pages are rebuilt after every change, so the id stays equal to the page's current
            // position.
            view.setId(position);
            container.addView(view);
            updatePhotoView(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        void updatePhotoView(int position, View view) {
            PageHolder holder = (PageHolder) view.getTag();
            ImageItem item = items.get(position);
            // Only local file thumbnails are decoded. A null result sets nothing, and
            // ThumbnailLoadCallback gets the holder to reach this page later.
            if (item.thumbUri != null && "file".equals(item.thumbUri.getScheme())) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                Bitmap thumb = AlbumBitmapCacheHelper.getInstance().getBitmap(item.thumbUri.getPath(), metrics.widthPixels, metrics.heightPixels,
                        new ThumbnailLoadCallback(this, holder));
                if (thumb != null) {
                    holder.imageView.setImageBitmap(thumb);
                }
            }
            // The full image is always requested. The progress listeners update this page's
            // progress text and view through the holder.
            ImageLoader.getInstance().displayImage(item.getUri().toString(), holder.imageView, null,
                    new ProgressLoadListener(this, holder), new ProgressUpdateListener(this, holder));
            // Set again on every bind, so a rebuilt page gets listeners for its new item.
            holder.imageView.setOnPhotoTapListener(new PhotoTapExitListener(this));
            holder.imageView.setOnLongClickListener(new ImageLongClickListener(this, item));
        }
    }
}
