/*
 * Shows a conversation's image messages as swipeable pages inside a fragment. onCreateView reads
 * the UIMessage argument and keeps its message id, conversation type and target id. It then asks
 * the history for image messages on both sides of that message, and each request hands its
 * direction to PhotoHistoryCallback. PhotoPagerAdapter keeps PhotoItem entries in message order:
 * batches flagged front go to the start and the others go to the end. Each page is bound from its
 * item with a thumbnail, the image loader, and tap and long-press listeners, and pages built by
 * instantiateItem get pageLoadCallback.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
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
 * The chat image viewer as a fragment: given an image message (argument "message", a UIMessage),
 * it pages through the conversation's images like PicturePagerActivity. A tap closes the host
 * activity; a long press offers forward, collect and save.
 */
public class PhotoFragment extends Fragment {
    /**
     * Each history request asks for at most this many image messages.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * The type name of image messages, by which the history is filtered.
     */
    private static final String IMAGE_OBJECT_NAME = ImageMessage.class.getAnnotation(MessageTag.class).value();

    ViewPager viewPager;
    PhotoPagerAdapter pagerAdapter;
    int currentIndex;
    /**
     * Every history request made in onCreateView is anchored on this id.
     */
    int currentMessageId;
    /**
     * The image message the viewer was opened on.
     */
    ImageMessage imageInfo;
    boolean pendingInitialLoad = true;
    /**
     * Told when a page's full image has loaded or failed; may stay null.
     */
    PhotoLoadCallback pageLoadCallback;
    private Conversation.ConversationType conversationType;
    private String targetId;

    interface PhotoLoadCallback {
        void onLoadSuccess(Uri uri);

        void onLoadFailed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rc_fr_photo, container, false);
        // The arguments must hold a UIMessage under "message" whose content is an ImageMessage.
        // Otherwise message.getContent() throws a NullPointerException or the cast throws a
        // ClassCastException.
        UIMessage message = getArguments().getParcelable("message");
        imageInfo = (ImageMessage) message.getContent();
        currentMessageId = message.getMessageId();
        conversationType = message.getConversationType();
        targetId = message.getTargetId();

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.addOnPageChangeListener(new PhotoPageChangeListener(this));
        pagerAdapter = new PhotoPagerAdapter();
        // Both requests start from the same message; each result comes back through its own
        // PhotoHistoryCallback, which knows which side it was asked for.
        loadHistory(currentMessageId, RongCommonDefine.GetMessageDirection.FRONT);
        loadHistory(currentMessageId, RongCommonDefine.GetMessageDirection.BEHIND);
        return view;
    }

    /**
     * Image messages before (FRONT) or after (BEHIND) the given message, for PhotoHistoryCallback.
     */
    void loadHistory(int messageId, RongCommonDefine.GetMessageDirection direction) {
        RongIMClient.getInstance().getHistoryMessages(conversationType, targetId, IMAGE_OBJECT_NAME, messageId, PAGE_SIZE, direction,
                new PhotoHistoryCallback(this, direction));
    }

    /**
     * One page's data, fixed at construction. thumbUri may be null or not a file uri; in that case
     * bindPage shows no thumbnail.
     */
    class PhotoItem {
        final int messageId;
        final Uri thumbUri;
        final Uri uri;

        PhotoItem(int messageId, Uri thumbUri, Uri uri) {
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
     * A page's view id is its position, by which PhotoPageChangeListener finds it.
     */
    class PhotoPagerAdapter extends PagerAdapter {
        final PhotoFragment fragment = PhotoFragment.this;
        private final List<PhotoItem> items = new ArrayList<PhotoItem>();

        class PageViewHolder {
            PhotoView imageView;
            TextView progressText;
            View progressBar;
        }

        /**
         * A batch already shown is not added again: the first page change asks for the same newer
         * pictures that onCreateView asked for.
         */
        void setItems(List<PhotoItem> newItems, boolean front) {
            // Only the first id of the new batch is compared, against every held item. For
            // example, if the items hold ids 5 to 14 and a batch starts with 10, the whole batch
            // is dropped. An empty batch passes the check and adds nothing.
            for (PhotoItem item : items) {
                if (!newItems.isEmpty() && item.messageId == newItems.get(0).messageId) {
                    return;
                }
            }
            // An older batch put at index 0 moves every held item by the batch size. With 10 new
            // items, the page at position 3 becomes position 13.
            items.addAll(front ? 0 : items.size(), newItems);
        }

        PhotoItem getItem(int position) {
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
            // The page is inflated unattached and added to the container explicitly just below, as
            // PagerAdapter expects.
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.rc_fr_image, container, false);
            PageViewHolder holder = new PageViewHolder();
            holder.imageView = (PhotoView) view.findViewById(R.id.rc_photoView);
            holder.progressText = (TextView) view.findViewById(R.id.rc_txt);
            holder.progressBar = view.findViewById(R.id.rc_progress);
            view.setTag(holder);
            // Because getItemPosition rebuilds every page after a change, this id always matches
            // the page's current position.
            view.setId(position);
            container.addView(view);
            // pageLoadCallback may still be null here, and it is passed on as it is.
            bindPage(position, view, pageLoadCallback);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        void bindPage(int position, View view, PhotoLoadCallback callback) {
            PageViewHolder holder = (PageViewHolder) view.getTag();
            PhotoItem item = items.get(position);
            // Only local file thumbnails are shown. If the cache has no bitmap yet it returns
            // null, nothing is set here, and BitmapLoadedListener gets the holder so it can reach
            // this page's views later.
            if (item.thumbUri != null && "file".equals(item.thumbUri.getScheme())) {
                DisplayMetrics metrics = view.getResources().getDisplayMetrics();
                // The thumbnail is requested at the screen's width and height in pixels.
                Bitmap thumb = AlbumBitmapCacheHelper.getInstance().getBitmap(item.thumbUri.getPath(), metrics.widthPixels, metrics.heightPixels,
                        new BitmapLoadedListener(this, holder));
                if (thumb != null) {
                    holder.imageView.setImageBitmap(thumb);
                }
            }
            // The full image is always requested, even when a thumbnail was shown. The listeners
            // get the holder so they can drive the progress text and bar.
            ImageLoader.getInstance().displayImage(item.getUri().toString(), holder.imageView, null,
                    new PhotoImageLoadingListener(this, holder, callback), new ProgressUpdateListener2(this, holder));
            // Listeners are set again on every bind, so a rebuilt page never keeps listeners for
            // another item.
            holder.imageView.setOnPhotoTapListener(new OnViewTapExitListener(this));
            holder.imageView.setOnLongClickListener(new PhotoLongClickListener(this, item));
        }
    }
}
