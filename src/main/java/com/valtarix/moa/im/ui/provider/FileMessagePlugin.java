/*
 * An input plugin that lets the user pick local files and send each one as a file message to the
 * current conversation. onClick starts FileManagerActivity with request code 100. onActivityResult
 * matches that same code, reads the returned set of FileInfo and sends one FileMessage per file
 * through RongIMHelper. The icon and title come from app resources.
 */
package com.valtarix.moa.im.ui.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.fileview.FileManagerActivity;
import com.valtarix.moa.fileview.data.FileInfo;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.utils.RongIMHelper;

import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.util.HashSet;

public class FileMessagePlugin extends InputPlugin.TextInputPlugin
{

    public FileMessagePlugin(ImManager imm)
    {
        super(imm);
    }

    @Override
    public Drawable getIcon(Context context)
    {
        return context.getResources().getDrawable(R.drawable.rc_ic_files);
    }

    @Override
    public CharSequence getTitle(Context context)
    {
        return context.getString(R.string.rc_plugins_files);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 100 && data != null)
        {
            // The extra is cast to a HashSet of FileInfo, so the picker must return its selection
            // under this key as that type.
            HashSet<FileInfo> hashset = (HashSet<FileInfo>) data.getSerializableExtra("sendSelectedFiles");
            for(FileInfo fileinfo : hashset)
            {
                FileMessage filemessage = FileMessage.obtain(Uri.parse("file://" + fileinfo.getFilePath()));
                if(filemessage != null)
                {
                    filemessage.setType(fileinfo.getSuffix());
                    RongIMHelper.sendMediaMessage2(Message.obtain(getConversation().getTargetId(), getConversation().getConversationType(), filemessage), null, null);
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        Intent intent = new Intent(getHost(), FileManagerActivity.class);
        // This request code must match the check in onActivityResult.
        startActivityForResult(intent, 100);
    }
}
