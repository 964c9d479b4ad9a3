/*
 * Lists the device's pictures from the MediaStore and lets the user tick some to send, or pick one
 * as an avatar. onCreate reads the intent options, wires the grid and the folder list, and then
 * loads the pictures once storage may be read. loadImages rebuilds allItems and folderItems from
 * one query. Each PicItem object sits both in allItems and in its folder's list, so a tick made in
 * either view shows in the other. PicGridAdapter reads the shared "folder" field to choose its
 * list, while CatalogAdapter marks that folder. Camera and preview results come back through
 * onActivityResult, which reloads the list or redraws the grid.
 */
package com.valtarix.moa.photoview;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.widget.CustomPromptDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 图片选择: the device's pictures from the MediaStore in a grid, all of them or one folder at a
 * time, after a camera cell. Up to "limit" pictures are ticked and returned as file uris under
 * Intent.EXTRA_RETURN_RESULT, with "sendOrigin". In avatar mode ("param_type" 2) the tapped picture
 * goes on to cropping instead.
 */
public class PictureSelectorActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult; onActivityResult branches on them.
     */
    private static final int REQUEST_PREVIEW = 0;
    private static final int REQUEST_CAMERA = 1;

    /**
     * The most pictures that may be ticked, 9 unless the caller sets it; the send label shows it
     * as the total, as in "3/9".
     */
    int limit;
    /**
     * 2 is avatar mode, which hides the tick boxes and the preview and send buttons.
     */
    int mode;
    /**
     * Taken from the "sendOrigin" extra of a successful preview result; any other result leaves it
     * as it was.
     */
    boolean originalChecked;
    /**
     * The folder shown; "" is all pictures.
     */
    String folder = "";
    /**
     * Folder names in the order each was first met in the newest-first query, so a folder's row
     * follows its newest picture; CatalogAdapter row n shows entry n-1.
     */
    List<String> folderNames = new ArrayList<String>();
    /**
     * Every picture, newest first; its PicItem objects are the same ones held in folderItems, not
     * copies.
     */
    List<PicItem> allItems = new ArrayList<PicItem>();
    /**
     * Keyed by folder name; each list keeps the query's newest-first order.
     */
    Map<String, List<PicItem>> folderItems = new LinkedHashMap<String, List<PicItem>>();
    View folderPopup;
    FolderTitle folderTitle;
    /**
     * gridView and picGrid are assigned the same GridView in onCreate.
     */
    GridView gridView;
    GridView picGrid;
    ListView folderList;
    private TextView previewButton;
    private TextView sendButton;
    /**
     * A third of the screen width, asked of the thumbnail cache as width and height; a
     * 1080-pixel-wide screen gives 360.
     */
    private int cellSize;
    /**
     * Set by openCamera and read when the camera returns, to scan the new file.
     */
    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_picsel_activity);
        limit = getIntent().getIntExtra("limit", 9);
        mode = getIntent().getIntExtra("param_type", 0);
        // Integer division; a 1080-pixel width gives 360 pixels for each of three columns.
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        gridView = picGrid = (GridView) findViewById(R.id.gridlist);
        folderPopup = findViewById(R.id.catalog_window);
        folderList = (ListView) findViewById(R.id.catalog_listview);
        folderTitle = new FolderTitle((TextView) findViewById(R.id.type_text));
        previewButton = (TextView) findViewById(R.id.preview);
        sendButton = (TextView) findViewById(R.id.send);

        gridView.setAdapter(new PicGridAdapter());
        gridView.setOnItemClickListener(new PhotoItemClickListener(this));
        folderList.setAdapter(new CatalogAdapter());
        folderList.setOnItemClickListener(new FolderItemClickListener(this));
        folderPopup.setOnTouchListener(new FolderDismissTouchListener(this));
        findViewById(R.id.pic_type).setOnClickListener(new FolderToggleClickListener(this));
        findViewById(R.id.back).setOnClickListener(new CancelClickListener(this));
        previewButton.setOnClickListener(new PreviewAllClickListener(this));
        sendButton.setOnClickListener(new SendAllClickListener(this));
        // The avatar picks one picture by tapping it, so there is nothing to tick, preview or send.
        if (mode == 2) {
            previewButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
        }
        folderTitle.setTitle(getString(R.string.rc_picsel_catalog_allpic));
        // Nothing is ticked yet, so this disables both buttons and gives them their plain labels.
        refreshTitle();

        // Same steps as the camera permission: a request when a rationale is due, else a prompt first.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                // Request code 100 is shared with the camera permission;
                // onRequestPermissionsResult tells the two apart by permission name.
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
            } else {
                CustomPromptDialog.createDialog(this).setContentText("您需要在设置里打开存储权限。").setPositiveButton("确认", new PermissionRequestCallback(this)).setNegativeButton("取消", (CustomPromptDialog.ButtonCallback) null).show();
            }
        } else {
            reloadImages();
        }
    }

    @Override
    protected boolean needGeneralHeader() {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked; on denial nothing loads and the grid holds only the
        // camera cell.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The camera grant opens the camera; any other grant under code 100 is storage and
            // loads the pictures.
            if (Manifest.permission.CAMERA.equals(permissions[0])) {
                openCamera();
            } else {
                reloadImages();
            }
        }
    }

    /**
     * Reads the pictures again; safe from any thread (the media scanner calls back on its own).
     */
    void reloadImages() {
        // runOnUiThread runs at once on the UI thread and posts otherwise; the adapters must be
        // notified on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadImages();
            }
        });
    }

    /**
     * The MediaStore's pictures, newest first, grouped by the folder that holds them. Ticks survive
     * a reload.
     */
    private void loadImages() {
        // The PicItems are rebuilt, so ticks are carried over by path. If a.jpg is ticked and a
        // new shot b.jpg appears, after the reload a.jpg is ticked again and b.jpg is not.
        Set<String> selected = new HashSet<String>();
        for (PicItem item : allItems) {
            if (item.selected) {
                selected.add(item.uri);
            }
        }
        allItems.clear();
        folderItems.clear();
        folderNames.clear();
        // Only the DATA column is asked for, which is why the loop reads column 0.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String path = cursor.getString(0);
                    // Rows without a file path are skipped and appear in no list.
                    if (path == null || path.isEmpty()) {
                        continue;
                    }
                    PicItem item = new PicItem();
                    item.uri = path;
                    item.selected = selected.contains(path);
                    allItems.add(item);
                    File parent = new File(path).getParentFile();
                    // The group key is the parent directory's name alone, not its whole path.
                    String name = parent == null ? "" : parent.getName();
                    List<PicItem> items = folderItems.get(name);
                    // The first picture of a folder creates its list and appends its name, which
                    // sets the folder order described above.
                    if (items == null) {
                        items = new ArrayList<PicItem>();
                        folderItems.put(name, items);
                        folderNames.add(name);
                    }
                    items.add(item);
                }
            } finally {
                // Closed in finally so that an exception while reading still releases the cursor.
                cursor.close();
            }
        }
        ((PicGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
        ((PicSelectorHelper) folderList.getAdapter()).notifyDataSetChanged();
        // A ticked picture that no longer exists is not carried over, so the count may have
        // dropped.
        refreshTitle();
    }

    PicItem getItemInFolder(String folder, int index) {
        // folder must be a key of folderItems; index counts from 0 within that folder.
        return folderItems.get(folder).get(index);
    }

    /**
     * Counts ticks in every folder, not just the one shown.
     */
    int getSelectedCount() {
        int count = 0;
        for (PicItem item : allItems) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    /**
     * The send and preview buttons show the number ticked and work only when there is one.
     */
    void refreshTitle() {
        // With 3 ticked and limit 9, send uses the rc_picsel_toolbar_send_num format with 3 and 9
        // and preview uses rc_picsel_toolbar_preview_num with 3.
        int count = getSelectedCount();
        sendButton.setEnabled(count > 0);
        previewButton.setEnabled(count > 0);
        sendButton.setText(count > 0 ? getString(R.string.rc_picsel_toolbar_send_num, count, limit) : getString(R.string.rc_picsel_toolbar_send));
        previewButton.setText(count > 0 ? getString(R.string.rc_picsel_toolbar_preview_num, count) : getString(R.string.rc_picsel_toolbar_preview));
    }

    /**
     * The camera writes the shot into DCIM; once the media scanner has it the grid is read again.
     */
    void openCamera() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The result is ignored; on an existing directory mkdirs does nothing.
        dir.mkdirs();
        // Named by the current time in milliseconds, so each shot gets its own file.
        cameraPath = new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A file uri as EXTRA_OUTPUT tells the camera app where to write the full picture.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA) {
            // A cancelled shot, or one with no path recorded, is not scanned and the grid stays as
            // it is.
            if (resultCode == RESULT_OK && cameraPath != null) {
                MediaScannerConnection.scanFile(this, new String[]{cameraPath}, null, new MediaScanCompletedListener(this));
            }
        } else if (requestCode == REQUEST_PREVIEW) {
            // Result code 1 is the preview's send button: its uri list is this screen's result.
            if (resultCode == 1) {
                setResult(RESULT_OK, data);
                finish();
                return;
            }
            // Other preview results leave originalChecked unchanged.
            if (resultCode == RESULT_OK && data != null) {
                originalChecked = data.getBooleanExtra("sendOrigin", false);
            }
            // The preview ticks the same items, so the grid only needs drawing again.
            ((PicGridAdapter) gridView.getAdapter()).notifyDataSetChanged();
            refreshTitle();
        }
    }

    /**
     * A picture's path and tick. The parcel holds the path then an int flag, 1 for ticked; the
     * Parcel constructor must read them in the same order.
     */
    static class PicItem implements Parcelable {
        /**
         * The Creator that Parcelable types must expose as CREATOR.
         */
        public static final Parcelable.Creator<PicItem> CREATOR = new PicItemCreator();
        /**
         * The picture's file path.
         */
        String uri;
        /**
         * Shared by every list holding this object, so setting it once ticks the picture in every
         * view.
         */
        boolean selected;

        PicItem() {
        }

        PicItem(Parcel in) {
            uri = in.readString();
            selected = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(uri);
            dest.writeInt(selected ? 1 : 0);
        }
    }

    /**
     * Hands the pictures to the preview screen.
     */
    static class PreviewCache {
        /**
         * Static, so the list is reachable from another screen without parceling it.
         */
        static List<PicItem> items;
    }

    /**
     * The folder name shown on the folder button.
     */
    static class FolderTitle {
        final TextView textView;

        FolderTitle(TextView textView) {
            this.textView = textView;
        }

        void setTitle(String title) {
            textView.setText(title);
        }
    }

    /**
     * Base of the screen's two adapters, the picture grid and the folder list.
     */
    abstract class PicSelectorHelper extends BaseAdapter {
        /**
         * The enclosing activity, for the nested helpers.
         */
        final PictureSelectorActivity activity = PictureSelectorActivity.this;

        @Override
        public long getItemId(int position) {
            // Item ids are just positions.
            return position;
        }

        /**
         * Views of a picture cell: the picture as background, the mask over it and the tick.
         */
        class PicGridCell {
            /**
             * Holder of a picture cell's views: image takes the thumbnail as background, maskView
             * is tinted when ticked, and item is the tick box.
             */
            View image;
            View maskView;
            View item;
        }
    }

    /**
     * The camera cell, then the pictures of the folder shown. Each picture view carries its path as
     * tag, so a thumbnail that loads later finds its cell.
     */
    class PicGridAdapter extends PicSelectorHelper {

        private List<PicItem> shownItems() {
            // "" means all pictures; any other value must be a key of folderItems.
            return folder.isEmpty() ? allItems : folderItems.get(folder);
        }

        @Override
        public int getCount() {
            // One more than the pictures for the camera cell; with 5 pictures there are 6 cells
            // and cell 3 shows picture index 2.
            return shownItems().size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : shownItems().get(position - 1);
        }

        @Override
        public int getViewTypeCount() {
            // Two view types keep the camera cell from being recycled as a picture cell and the
            // other way round.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                // The camera view is reused as it is; its click listener is set anew on every
                // bind.
                View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.rc_picsel_grid_camera, parent, false);
                view.findViewById(R.id.camera_mask).setOnClickListener(new CameraPermissionClickListener(this));
                return view;
            }
            PicGridCell cell;
            // A new cell view keeps its PicGridCell as tag, so a recycled view skips the
            // findViewById calls.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.rc_picsel_grid_item, parent, false);
                cell = new PicGridCell();
                cell.image = convertView.findViewById(R.id.image);
                cell.maskView = convertView.findViewById(R.id.mask);
                cell.item = convertView.findViewById(R.id.checkbox);
                convertView.setTag(cell);
            } else {
                cell = (PicGridCell) convertView.getTag();
            }
            PicItem item = shownItems().get(position - 1);
            // The tag is set before the bitmap is asked for, so a load that finishes later can
            // compare it with the path it loaded.
            cell.image.setTag(item.uri);
            // When the cache hands back no bitmap, the default picture shows; the callback passed
            // here is the one the cache uses for a later load.
            Bitmap bitmap = AlbumBitmapCacheHelper.getInstance().getBitmap(item.uri, cellSize, cellSize, new GridBackgroundOnlyCallback(this));
            if (bitmap != null) {
                cell.image.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            } else {
                cell.image.setBackgroundResource(R.drawable.rc_grid_image_default);
            }
            // Hidden in avatar mode, where tapping the picture selects it.
            cell.item.setVisibility(mode == 2 ? View.GONE : View.VISIBLE);
            cell.item.setSelected(item.selected);
            // A new listener on each bind ties the tick box to this cell and item, so a recycled
            // view never acts on the item it showed before.
            cell.item.setOnClickListener(new GridItemClickListener(this, cell, item));
            // A ticked picture gets the pressed mask color; an unticked one gets the state
            // drawable.
            if (item.selected) {
                cell.maskView.setBackgroundColor(getResources().getColor(R.color.rc_picsel_grid_mask_pressed));
            } else {
                cell.maskView.setBackgroundDrawable(getResources().getDrawable(R.drawable.rc_sp_grid_mask));
            }
            return convertView;
        }
    }

    /**
     * "All pictures", then one row per folder, with its first picture, name and count; the folder
     * shown is marked.
     */
    class CatalogAdapter extends PicSelectorHelper implements AlbumBitmapCacheHelper.LoadCallback {

        @Override
        public int getCount() {
            // One more than the folders for the all-pictures row at position 0.
            return folderNames.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // Row 0 stands for "", the same value "folder" holds for all pictures, so the selected
            // mark compares names directly.
            return position == 0 ? "" : folderNames.get(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.rc_picsel_catalog_listview, parent, false);
            String name = (String) getItem(position);
            List<PicItem> items = position == 0 ? allItems : folderItems.get(name);
            ((TextView) view.findViewById(R.id.name)).setText(position == 0 ? getString(R.string.rc_picsel_catalog_allpic) : name);
            ((TextView) view.findViewById(R.id.number)).setText(getString(R.string.rc_picsel_catalog_number, items.size()));
            // The mark shows on exactly the row whose name equals the folder shown.
            view.findViewById(R.id.selected).setVisibility(name.equals(folder) ? View.VISIBLE : View.INVISIBLE);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            // The first item is the folder's newest picture, since the query sorts newest first;
            // an empty list asks the cache for nothing.
            Bitmap bitmap = items.isEmpty() ? null : AlbumBitmapCacheHelper.getInstance().getBitmap(items.get(0).uri, cellSize, cellSize, this);
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            } else {
                image.setImageResource(R.drawable.rc_grid_image_default);
            }
            return view;
        }

        /**
         * A folder's picture has loaded into the cache: the rows are drawn again and take it from there.
         */
        @Override
        public void onBitmapLoaded(Bitmap bitmap, String path, Object... obj) {
            // Any loaded picture redraws the whole list; a null bitmap changes nothing.
            if (bitmap != null) {
                notifyDataSetChanged();
            }
        }
    }
}
