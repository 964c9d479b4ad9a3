/*
 * Full-screen viewer for a user's avatar. It shows the thumbnail URL from the intent at once and
 * builds a full-image URL from PersonalUrls.avatarUrl, the user id and the URL-encoded thumbnail.
 * The long-press, tap-to-exit and retry listeners are separate classes that call back into this
 * activity; loadImage fetches the full image with state and progress listeners. saveImage copies
 * the best disk-cached file into a folder on external storage, and with no cached file it saves a
 * snapshot of the PhotoView instead. Releasing any key closes the screen without animation.
 */
package com.valtarix.moa.photoview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.valtarix.android.foundation.framework.OBActivityHelper;
import com.valtarix.android.foundation.utility.OBStatusBarUtil;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.personal.api.PersonalUrls;
import com.valtarix.moa.widget.CustomProgressView;

import io.rong.common.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;

public class PortraitPictureActivity extends BaseActivity {
    /**
     * Intent extra keys read in onCreate; the same names must be used by whoever starts this
     * activity.
     */
    public static final String BUNDLE_PICTURE_USERID = "bundle_picture_userid";
    public static final String BUNDLE_PICTURE_THUMBURL = "bundle_picture_thumburl";
    private PhotoView photoView;
    private View decorView;
    String imageUrl;
    /**
     * The aware from the last loadImage call, kept so the next call can cancel it.
     */
    private ImageAware displayTask;
    CustomProgressView progressView;
    TextView textView;
    private String userId;
    private String thumbUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_fr_image);

        Intent intent = getIntent();
        userId = intent.getStringExtra(BUNDLE_PICTURE_USERID);
        thumbUrl = intent.getStringExtra(BUNDLE_PICTURE_THUMBURL);

        progressView = (CustomProgressView) findViewById(R.id.rc_progress);
        textView = (TextView) findViewById(R.id.rc_txt);
        photoView = (PhotoView) findViewById(R.id.rc_photoView);
        decorView = this.getWindow().getDecorView();

        photoView.setBackgroundColor(0xff000000);
        photoView.setOnLongClickListener(new PortraitLongClickListener(PortraitPictureActivity.this));

        photoView.setOnPhotoTapListener(new PortraitTapExitListener(this));

        ImageViewAware imageAware = new ImageViewAware(photoView);

        StringBuilder imgUrl = new StringBuilder();
        // The user id is appended directly to the base URL, and the thumbnail parameter follows
        // with "&thumb=".
        imgUrl.append(PersonalUrls.avatarUrl + userId);
        // A null thumbUrl makes URLEncoder.encode throw; the catch swallows it and the URL is left
        // without the thumb parameter.
        try {
            imgUrl.append("&thumb=" + URLEncoder.encode(thumbUrl, "UTF-8"));
        } catch (Exception e) {
        }

        // Used both for the full-image display and as a disk-cache key in saveImage.
        imageUrl = imgUrl.toString();

        //显示图片缩略图
        ImageLoader.getInstance().displayImage(thumbUrl, imageAware, buildDisplayOptions(1),
                new PortraitImageRetryListener(PortraitPictureActivity.this, imageAware));
    }

    @Override
    protected boolean needImmersivetatusBar() {
        return true;
    }

    /**
     * Black, to match the black background given to the photo view in onCreate.
     */
    @Override
    public void setStatusBarColor() {
        OBStatusBarUtil.setColor(this, Color.BLACK);
    }

    @Override
    protected boolean needGeneralHeader() {
        return false;
    }

    /*
     *大图下载显示监听
     */
    void loadImage(final ImageViewAware imageAware) {
        // Cancels the previous full-image load on its aware; on the first call nothing is pending.
        if (displayTask != null) {
            ImageLoader.getInstance().cancelDisplayTask(displayTask);
        }
        // Type 2 options cache only on disk and set no loading image, so the thumbnail already
        // shown stays visible until the full image arrives.
        ImageLoader.getInstance().displayImage(imageUrl, imageAware, buildDisplayOptions(2),
                new PortraitImageStateListener(PortraitPictureActivity.this),
                new PortraitProgressListener(PortraitPictureActivity.this));
        displayTask = imageAware;
    }

    /**
     * True only for an http or https URI whose disk-cache file exists; null or empty input gives
     * false.
     */
    boolean isCachedFile(String uri) {
        boolean cached = false;
        if (!TextUtils.isEmpty(uri)) {
            Uri parseUri = Uri.parse(uri);
            if (parseUri.getScheme().startsWith("http") || parseUri.getScheme().startsWith("https")) {
                File file = ImageLoader.getInstance().getDiskCache().get(parseUri.toString());
                if (file != null && file.exists()) {
                    cached = true;
                }
            }
        }
        return cached;
    }

    final void saveImage() {
        File cache = null;
        // The full image is preferred and the thumbnail is the second choice; if neither is
        // cached, cache stays null and the view snapshot is used.
        if (isCachedFile(imageUrl)) {
            cache = ImageLoader.getInstance().getDiskCache().get(imageUrl);
        } else if (isCachedFile(thumbUrl)) {
            cache = ImageLoader.getInstance().getDiskCache().get(thumbUrl);
        }
        File save = Environment.getExternalStorageDirectory();
        final String defaultPath = getString(R.string.rc_image_default_saved_path);
        // The folder name comes from a string resource and sits under the root of external
        // storage.
        final File targetDir = new File(save, defaultPath);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }
        //已下载到本地的
        if (cache != null && cache.exists()) {
            // Named from the current time in milliseconds, so two saves in the same millisecond
            // would produce the same name.
            String newFile = System.currentTimeMillis() + ".jpg";
            FileUtils.copyFile(cache, targetDir.getPath() + File.separator, newFile);
            // The media scanner adds the new file to the device's media store so gallery apps can
            // list it.
            MediaScannerConnection.scanFile(PortraitPictureActivity.this,
                    new String[]{targetDir.getPath() + File.separator + newFile}, null,
                    null);

            Toast.makeText(PortraitPictureActivity.this, String.format(getString(R.string.rc_save_picture_at),
                    targetDir.getPath() + File.separator + newFile), Toast.LENGTH_SHORT)
                    .show();
        } else {
            captureViewToFile(photoView, targetDir);
        }
    }

    /**
     * Saves what the view currently draws, with a white background behind transparent areas.
     */
    private void captureViewToFile(View v, File targetDir) {
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        v.setDrawingCacheBackgroundColor(0xffffffff);
        // getDrawingCache can return null; compress would then throw, the catch below takes it,
        // and the failure toast is shown.
        Bitmap bitmap = v.getDrawingCache();
        try {
            if (!targetDir.exists()) {
                targetDir.mkdirs();
            }
            String newFile = System.currentTimeMillis() + ".jpg";
            File someThing = new File(targetDir, newFile);
            FileOutputStream fos = new FileOutputStream(someThing);
            // PNG is lossless and ignores the quality argument of 90.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            MediaScannerConnection.scanFile(this,
                    new String[]{targetDir.getPath() + File.separator + newFile}, null, null);

            Toast.makeText(this, String.format(getString(R.string.rc_save_picture_at),
                    targetDir.getPath() + File.separator + newFile), Toast.LENGTH_SHORT).show();
            fos.flush();
            fos.close();

            bitmap.recycle();
            v.destroyDrawingCache();
        } catch (Exception ex) {
            Toast.makeText(this, getString(R.string.error_save_image_failed), Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }

    /**
     * Type 1 is the thumbnail, cached in memory and on disk, with the default avatar for an empty
     * URI, while loading and on failure; type 2 is the full image. Any other type returns null.
     */
    private DisplayImageOptions buildDisplayOptions(int type) {

        DisplayImageOptions options = null;
        DisplayImageOptions.Builder builder = null;
        switch (type) {
            case 1://缩略图
                builder = new DisplayImageOptions.Builder();
                // resetViewBeforeLoading(false) keeps whatever the view shows while the new image
                // loads.
                options = builder.resetViewBeforeLoading(false)
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageForEmptyUri(R.drawable.icon_default_avatar)
                        .showImageOnLoading(R.drawable.icon_default_avatar)
                        .showImageOnFail(R.drawable.icon_default_avatar)
                        .handler(new Handler())
                        .build();
                break;
            case 2://大图
                builder = new DisplayImageOptions.Builder();
                options = builder.resetViewBeforeLoading(false)
                        .cacheInMemory(false)
                        .cacheOnDisk(true)
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .showImageForEmptyUri(R.drawable.icon_default_avatar)
                        .handler(new Handler())
                        .build();
                break;
        }
        return options;
    }

    /**
     * Any key release, not just back, closes the screen; returning true marks the event as
     * handled, and overridePendingTransition(0, 0) removes the exit animation.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        OBActivityHelper.closeActivity(this);
        overridePendingTransition(0, 0);
        return true;
    }
}
