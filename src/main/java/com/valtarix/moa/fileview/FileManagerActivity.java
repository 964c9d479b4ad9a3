/*
 * Lets the user pick files from external storage, one folder level at a time, and returns the
 * picks to the caller. The activity shares its files list and selectedFiles set with
 * FileListAdapter. showDir rebuilds the list in place and notifies the adapter, while taps on
 * files toggle entries in the set. The selection lives apart from the list, so picks made in
 * different folders are all sent together. The back view and the back key both move up one folder,
 * and the screen closes at the storage root.
 */
package com.valtarix.moa.fileview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.fileview.data.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 文件管理: browses the external storage folder by folder. Tapping a file ticks or unticks it; the
 * send button returns the ticked files as "sendSelectedFiles" to the chat's file plugin.
 */
public class FileManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, Comparator<FileInfo> {
    /**
     * The adapter keeps this same instance, so it is cleared and refilled, never replaced.
     */
    private final List<FileInfo> files = new ArrayList<FileInfo>();
    /**
     * Shared with the adapter to draw ticks, and kept across folder changes. Because FileInfo
     * compares by path, the same file picked twice is held once.
     */
    private final HashSet<FileInfo> selectedFiles = new HashSet<FileInfo>();
    private FileListAdapter adapter;
    /**
     * Upper limit of navigation: going up from here closes the screen.
     */
    private File rootDir;
    /**
     * The folder now listed; goUp moves up from it.
     */
    private File currentDir;
    private View backView;
    private TextView titleView;
    private TextView sendView;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_ac_file_list);
        backView = findViewById(R.id.rc_ad_iv_file_list_go_back);
        titleView = (TextView) findViewById(R.id.rc_ad_tv_file_list_title);
        sendView = (TextView) findViewById(R.id.rc_ad_tv_file_list_select_state);
        emptyView = (TextView) findViewById(R.id.rc_fm_tv_no_file_message);
        ListView listView = (ListView) findViewById(R.id.rc_fm_lv_storage_folder_list_files);
        // Built before showDir runs, because showDir calls notifyDataSetChanged on it.
        adapter = new FileListAdapter(this, files, selectedFiles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        backView.setOnClickListener(this);
        sendView.setOnClickListener(this);

        rootDir = Environment.getExternalStorageDirectory();
        showDir(rootDir);
        // Sets the disabled "no file" state before anything is picked.
        updateSendState();
    }

    @Override
    protected boolean needGeneralHeader() {
        return false;
    }

    /**
     * Lists a folder: folders first, then files, each by name ignoring case; hidden entries are left
     * out.
     */
    private void showDir(File dir) {
        currentDir = dir;
        files.clear();
        // listFiles returns null for a folder that cannot be read, which shows as an empty folder.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!child.isHidden()) {
                    files.add(new FileInfo(child));
                }
            }
        }
        Collections.sort(files, this);
        adapter.notifyDataSetChanged();
        // Only the root gets the fixed storage title; every other folder shows its own name.
        titleView.setText(dir.equals(rootDir) ? getString(R.string.rc_fr_file_category_title_sd) : dir.getName());
        emptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public int compare(FileInfo a, FileInfo b) {
        // A folder always sorts before a file: folder "z" comes before file "a.txt".
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        // Case-insensitive, so "apple" sorts before "Banana", where compareTo would put "Banana"
        // first.
        return a.getFileName().compareToIgnoreCase(b.getFileName());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileInfo fileInfo = files.get(position);
        if (fileInfo.isDirectory()) {
            // Entering a folder leaves selectedFiles untouched.
            showDir(new File(fileInfo.getFilePath()));
        } else {
            // remove returns false when the file was not picked, so one call both unticks and
            // tells when to tick.
            if (!selectedFiles.remove(fileInfo)) {
                selectedFiles.add(fileInfo);
            }
            adapter.notifyDataSetChanged();
            updateSendState();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            goUp();
        } else if (v == sendView && !selectedFiles.isEmpty()) {
            Intent data = new Intent();
            // The HashSet goes in as a Serializable extra, with each FileInfo serialized inside
            // it.
            data.putExtra("sendSelectedFiles", selectedFiles);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The back key climbs folders like the back view instead of leaving at once.
        goUp();
    }

    /**
     * Back goes to the parent folder; from the storage root it closes the screen without a result.
     */
    private void goUp() {
        // The parent check stops at a filesystem root even if rootDir is never reached.
        if (currentDir.equals(rootDir) || currentDir.getParentFile() == null) {
            finish();
        } else {
            showDir(currentDir.getParentFile());
        }
    }

    private void updateSendState() {
        int count = selectedFiles.size();
        sendView.setEnabled(count > 0);
        // The count fills the string's format argument: 2 picks give the text with 2 in it.
        sendView.setText(count > 0 ? getString(R.string.rc_ad_send_file_select_file, count) : getString(R.string.rc_ad_send_file_no_select_file));
        sendView.setTextColor(getResources().getColor(count > 0 ? R.color.rc_ad_file_list_select_file_text_state : R.color.rc_ad_file_list_no_select_file_text_state));
    }
}
