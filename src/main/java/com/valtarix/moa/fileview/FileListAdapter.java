/*
 * Backs a file list. Each row shows a FileInfo's name. A file row adds a checked or unchecked mark
 * from the caller's checkedFiles set and its formatted size; a directory row adds its child count
 * instead. The constructor keeps the caller's list and set rather than copies, so later changes to
 * them show when rows are next drawn.
 */
package com.valtarix.moa.fileview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.fileview.data.FileInfo;
import com.valtarix.moa.fileview.util.FileHelper;
import com.valtarix.moa.im.ImManager;

import java.util.HashSet;
import java.util.List;

/**
 * Description: 文件列表适配器
 */
public class FileListAdapter extends BaseAdapter {
    private Context context;
    private List<FileInfo> files;
    private HashSet<FileInfo> checkedFiles;

    public FileListAdapter(Context context, List<FileInfo> files, HashSet<FileInfo> checkedFiles) {
        this.files = files;
        this.context = context;
        this.checkedFiles = checkedFiles;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return files != null ? files.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position past the end instead of throwing.
        return (files != null && position < files.size()) ? files.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.rc_wi_file_list_adapter, null);
        ViewHolder holder = new ViewHolder();
        holder.checkState = (ImageView) view.findViewById(R.id.rc_wi_ad_iv_file_check_state);
        holder.icon = (ImageView) view.findViewById(R.id.rc_wi_ad_iv_file_icon);
        holder.fileName = (TextView) view.findViewById(R.id.rc_wi_ad_tv_file_name);
        holder.details = (TextView) view.findViewById(R.id.rc_wi_ad_tv_file_details);

        FileInfo fileInfo = files.get(position);
        holder.fileName.setText(fileInfo.getFileName());

        if (!fileInfo.isDirectory()) {
            if (checkedFiles.contains(fileInfo)) {
                holder.checkState.setImageResource(R.drawable.rc_ad_list_file_checked);
            } else {
                holder.checkState.setImageResource(R.drawable.rc_ad_list_file_unchecked);
            }
            holder.details.setText(ImManager.getInstance().getString(
                    R.string.rc_ad_file_size, FileHelper.getInstance().formatFileSize(fileInfo.getFileSize())));
            holder.icon.setImageResource(FileHelper.getInstance().getFileIcon(fileInfo));

        } else {
            // Directories never set the check image, so they keep whatever the layout defines.
            // Zero children selects the no-files text; otherwise the count fills the string's
            // placeholder.
            int numberOfFiles = FileHelper.countChildren(fileInfo);
            if (numberOfFiles == 0) {
                holder.details.setText(ImManager.getInstance().getString(R.string.rc_ad_folder_no_files));
            } else {
                holder.details.setText(ImManager.getInstance().getString(R.string.rc_ad_folder_files_number, numberOfFiles));
            }
            holder.icon.setImageResource(FileHelper.getInstance().getFileIcon(fileInfo));
        }

        return view;
    }

    private class ViewHolder {
        ImageView checkState;
        ImageView icon;
        TextView fileName;
        TextView details;
    }

}
