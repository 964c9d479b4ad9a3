/*
 * Full-screen pager over image urls handed in by intent, opening at the given index.
 * NetworkPagerAdapter builds one page per url and binds each one either from the image loader's
 * disk cache through AlbumBitmapCacheHelper or by a fresh download. The load, progress and state
 * listeners are given the adapter and the page's holder. Page taps, the back button and long-press
 * saving are handled by small listener classes that call back into the activity and the adapter.
 */
package com.valtarix.moa.photoview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;

import io.rong.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 网页图片预览: pages through web images ("infos", their urls) from "index". A tap or the back
 * button closes it; a long press offers to save the image.
 */
public class NetworkPicturePreviewActivity extends BaseActivity {
    int currentIndex;
    ViewPager viewPager;
    NetworkPagerAdapter adapter;
    private String[] urls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitvity_network_picture_preview);
        // A missing extra becomes an empty array, so getCount returns 0 instead of failing on
        // null.
        urls = getIntent().getStringArrayExtra("infos");
        if (urls == null) {
            urls = new String[0];
        }
        // Defaults to the first page when no index is passed.
        currentIndex = getIntent().getIntExtra("index", 0);

        findViewById(R.id.back).setOnClickListener(new NetworkCloseClickListener(this));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new NetworkPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new NetworkPageChangeListener(this));
        // Called after setAdapter so the pager has pages to move to. ViewPager clamps an index
        // past the end to the last page.
        viewPager.setCurrentItem(currentIndex);
    }

    @Override
    protected boolean needGeneralHeader() {
        return false;
    }

    /**
     * A page's view id is its position, by which NetworkPageChangeListener finds it.
     */
    class NetworkPagerAdapter extends PagerAdapter {
        /**
         * Used as the Context for the toasts and the media scanner in saveImage.
         */
        final NetworkPicturePreviewActivity activity = NetworkPicturePreviewActivity.this;

        class NetworkPageViewHolder {
            PhotoView imageView;
            TextView percentText;
            View progressBar;
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity is the whole
            // test.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getLayoutInflater().inflate(R.layout.rc_fr_image, container, false);
            NetworkPageViewHolder holder = new NetworkPageViewHolder();
            holder.imageView = (PhotoView) view.findViewById(R.id.rc_photoView);
            holder.percentText = (TextView) view.findViewById(R.id.rc_txt);
            holder.progressBar = view.findViewById(R.id.rc_progress);
            view.setTag(holder);
            view.setId(position);
            // The page is added before binding, and a page the pager destroys and recreates is
            // bound again from the start.
            container.addView(view);
            bindPage(position, view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * An image already in the image loader's disk cache is decoded from there to the screen's
         * size; any other is downloaded with its progress shown.
         */
        void bindPage(int position, View view) {
            NetworkPageViewHolder holder = (NetworkPageViewHolder) view.getTag();
            String url = urls[position];
            // exists() is checked as well as null, so only a file actually on disk takes the cache
            // path.
            File cached = ImageLoader.getInstance().getDiskCache().get(url);
            if (cached != null && cached.exists()) {
                DisplayMetrics metrics = getResources().getDisplayMetrics();
                // Decoding is bounded by the screen's pixel size. When getBitmap returns null
                // nothing is set here, and the result is left to NetworkBitmapLoadCallback.
                Bitmap bitmap = AlbumBitmapCacheHelper.getInstance().getBitmap(cached.getPath(), metrics.widthPixels, metrics.heightPixels,
                        new NetworkBitmapLoadCallback(this, holder));
                if (bitmap != null) {
                    holder.imageView.setImageBitmap(bitmap);
                }
            } else {
                // Null options mean the loader's default display options. The listeners receive
                // the holder, whose percent text and progress bar belong to this page.
                ImageLoader.getInstance().displayImage(url, holder.imageView, null,
                        new NetworkImageStateListener(this, holder), new NetworkProgressListener(this, holder));
            }
            // Both listeners are set on either path, so every page closes on tap and offers saving
            // on long press.
            holder.imageView.setOnPhotoTapListener(new NetworkTapExitListener(this));
            holder.imageView.setOnLongClickListener(new NetworkSaveLongClickListener(this, url, holder));
        }

        /**
         * Saves the downloaded file, or else the picture on screen, into the saved-pictures folder
         * under a millisecond name and tells the media scanner.
         */
        void saveImage(String url, ImageView imageView) {
            // The folder sits under the external storage root, named by a string resource, and is
            // created on first save.
            File dir = new File(Environment.getExternalStorageDirectory(), getString(R.string.rc_image_default_saved_path));
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The name is the current time in milliseconds plus .jpg, and path joins the folder,
            // the separator and that name.
            String fileName = System.currentTimeMillis() + ".jpg";
            String path = dir.getPath() + File.separator + fileName;
            File cached = ImageLoader.getInstance().getDiskCache().get(url);
            boolean saved = false;
            if (cached != null && cached.exists()) {
                // The copy's success is confirmed by the file existing at the target path rather
                // than by any return value.
                FileUtils.copyFile(cached, dir.getPath() + File.separator, fileName);
                saved = new File(path).exists();
            } else if (imageView.getDrawable() instanceof BitmapDrawable) {
                try {
                    FileOutputStream out = new FileOutputStream(path);
                    ((BitmapDrawable) imageView.getDrawable()).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (saved) {
                // The media scanner is told about the new file, and the toast shows its full path
                // through the rc_save_picture_at format.
                MediaScannerConnection.scanFile(activity, new String[]{path}, null, null);
                Toast.makeText(activity, String.format(getString(R.string.rc_save_picture_at), path), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, getString(R.string.error_save_image_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
