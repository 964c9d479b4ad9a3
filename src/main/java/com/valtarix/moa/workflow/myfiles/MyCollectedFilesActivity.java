/*
 * Lists the user's collected files page by page from MyFileRequestManager, in one of two modes set
 * by the launching intent: my-files mode offers share and delete on each row, and select mode
 * returns the tapped file. The list state (fileList, lastId, hasMore, loading, requestId) is
 * shared with the package's listener and callback classes. loadFiles sends a request,
 * FileListCallback fills the list, and the scroll, refresh and retry listeners call loadFiles
 * again. An intent carrying an upload path goes through a storage permission check, then
 * startUpload sends the file, tracked by uploadRequestId.
 */
package com.valtarix.moa.workflow.myfiles;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.android.foundation.cipher.OBMD5;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.fileview.util.FileHelper;
import com.valtarix.moa.im.data.CollectedFileMessage;
import com.valtarix.moa.im.utils.RongIMHelper;
import com.valtarix.moa.timeformat.TimeFormatter;
import com.valtarix.moa.widget.BottomSheetDialog;
import com.valtarix.moa.widget.CustomPromptDialog;
import com.valtarix.moa.widget.ListBottomLoadingLayout;
import com.valtarix.moa.widget.UploadProgressDialog;
import com.valtarix.moa.widget.WrapRecyclerView;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.fileio.FileUtils2;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import io.rong.imlib.model.Conversation;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的文件收藏夹,1,支持分页展示,2,支持分享和删除操作,3,查看文件操作,4.支持选择文件操作。
 */
public class MyCollectedFilesActivity extends BaseActivity {

    public static final int PAGE_SIZE_COLLECTED_FILES = 20;

    public static final String BUNDLE_FROM_TYPE = "BUNDLE_FROM_TYPE";
    /**
     * This extra is echoed back in the FileAttachment event that FileItemClickListener posts; it
     * defaults to 0.
     */
    public static final String BUNDLE_SELECTFILE_REQUEST_ID = "BUNDLE_SELECTFILE_REQUEST_ID";

    public static final int BUNDLE_TYPE_MYFILE = 0; // 表示我的文件

    public static final int BUNDLE_TYPE_SELECTFILE = 1; // 表示选择文件

    WrapRecyclerView recyclerView;
    ListBottomLoadingLayout loadingLayout;
    FileListAdapter adapter;
    ImageView refreshButton;
    private Animation refreshAnimation; // 刷新按钮旋转动画

    List<MFileInfo> fileList = new ArrayList<MFileInfo>();
    /**
     * Id of the last loaded file, used as the paging cursor; an empty value means start from the
     * first page.
     */
    String lastId;
    boolean hasMore; // 标识是否有更多文件
    /**
     * True while a list request is outstanding; ScrollLoadListener and RetryClickListener do not
     * load while it is set.
     */
    boolean loading;
    /**
     * Id of the current list request, or -1 before the first one; loadFiles passes it to
     * cancelRequest2 before sending a new request, and onDestroy cancels it and sets it to null.
     */
    Integer requestId;
    int fromType = BUNDLE_TYPE_MYFILE; // 来源的类型

    int selectRequestId; // 选择文件的可选入识别器
    List<BottomSheetDialog.SheetItem> operationItems = new ArrayList<BottomSheetDialog.SheetItem>();
    private BottomSheetDialog operationDialog;

    private String uploadFilePath;
    private File uploadFile;
    MFileInfo pendingShareFile; // 待分享的文件
    /**
     * Id of the running upload, or null when there is none. handleIntent refuses a new upload
     * while it is set; the upload callback, CancelUploadListener and onDestroy reset it.
     */
    Integer uploadRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_collected_files_layout);
        Intent intent = getIntent();
        fromType = intent.getIntExtra(BUNDLE_FROM_TYPE, BUNDLE_TYPE_MYFILE);
        selectRequestId = intent.getIntExtra(BUNDLE_SELECTFILE_REQUEST_ID, 0);
        // The item values 0 and 1 match the positions that OperationSelectListener handles: 0 is
        // share and 1 is delete.
        operationItems.add(new BottomSheetDialog.SheetItem("分享", "0", 0));
        operationItems.add(new BottomSheetDialog.SheetItem("删除", "1", 1));

        initViews();
        // resetState must run after initViews, because loadFiles uses loadingLayout, refreshButton
        // and refreshAnimation, which are created there.
        resetState();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // handleIntent also runs from onNewIntent, so a second upload path can arrive while one
        // upload is running; it is rejected with a toast, not queued.
        if (uploadRequestId != null) {
            Toast.makeText(this, "其他文件正在上传中,请稍后再试!", Toast.LENGTH_SHORT).show();
            return;
        }

        uploadFilePath = intent.getStringExtra("bundle_uploadfile_path");
        if (!TextUtils.isEmpty(uploadFilePath)) {
            uploadFile = new File(uploadFilePath);
            if (uploadFile.exists()) {
                // 校验权限
                if (Build.VERSION.SDK_INT >= 23
                        && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 校验文件读取权限
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    } else {
                        CustomPromptDialog.createDialog(this).setContentText("请先开启文件读写权限。").setPositiveButton("确认",
                                new MyFilesPermissionCallback(this
                                )).show();
                    }
                } else {
                    startUpload(uploadFile);
                }
            }
        }
    }


    /**
     * 初始化view
     */
    private void initViews() {
        setHeaderTitle(getResources().getString(R.string.workflow_my_file));
        refreshButton = getBtn_right_image();
        if (refreshButton != null) {
            refreshButton.setImageResource(R.drawable.navi_refresh_bkg);
            refreshButton.setOnClickListener(new RefreshClickListener(this));
        }
        // The rotation repeats without end until FileListCallback clears it when a request
        // returns.
        refreshAnimation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate);
        refreshAnimation.setRepeatCount(Animation.INFINITE);

        loadingLayout = new ListBottomLoadingLayout(this);
        loadingLayout.showLoading();

        recyclerView = (WrapRecyclerView) findViewById(R.id.recyclerview_collected_myfiles);
        // The loading footer sits below the rows and also serves as the end-of-list and retry
        // view.
        recyclerView.addFooterView(loadingLayout);
        adapter = new FileListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(new ScrollLoadListener(this));
    }


    /**
     * Resets the paging state for a first-page load and starts it; a requestId of -1 tells
     * loadFiles there is no earlier request to cancel.
     */
    private void resetState() {
        loading = false;
        hasMore = true;
        requestId = -1;
        lastId = "";
        loadFiles();
    }


    /**
     * Requests one page after the current lastId, passing the previous request id to
     * cancelRequest2 first. An empty lastId also sets the first-page flag. The callback receives
     * the lastId value as it was when the request was sent, which it uses to tell a first page
     * from a load-more.
     */
    final void loadFiles() {
        if (requestId >= 0) {
            MyFileRequestManager.getInstance().cancelRequest2(requestId);
        }
        loading = true;
        showContent();
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoading();
        refreshButton.startAnimation(refreshAnimation);
        requestId = MyFileRequestManager.getInstance().getMyFiles(TextUtils.isEmpty(lastId), lastId,
                PAGE_SIZE_COLLECTED_FILES, new FileListCallback(this, new String(lastId)));
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen cancels both the list request and any running upload, and clears both
        // ids.
        super.onDestroy();
        if (requestId != null) {
            MyFileRequestManager.getInstance().cancelRequest2(requestId);
            requestId = null;
        }

        if (uploadRequestId != null) {
            MyFileRequestManager.getInstance().cancelRequestDirectly2(uploadRequestId);
            uploadRequestId = null;
        }
    }

    /**
     * A new bottom sheet is built for each tap and bound to that row's file, so
     * OperationSelectListener acts on the right file.
     */
    public void showOperationSelectDialog(List<BottomSheetDialog.SheetItem> items,
                                          final MFileInfo fileInfo) {
        operationDialog = new BottomSheetDialog(this);
        operationDialog.setCancelable(true).setCanceledOnTouchOutside(true);
        operationDialog.addItems(items, new OperationSelectListener(this, fileInfo));
        operationDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is the share result. On RESULT_OK, the chosen contact is sent a
        // CollectedFileMessage whose body is the file's metadata as JSON bytes, as a private
        // conversation through RongIMHelper. pendingShareFile is cleared whatever the result code,
        // so a later result cannot send it again.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK && pendingShareFile != null) {
                String personId = data.getStringExtra("param_intent_person_id");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("fileName", pendingShareFile.name);
                    jsonObject.put("fileUrl", pendingShareFile.url);
                    jsonObject.put("fileSize", pendingShareFile.fileSize);
                    jsonObject.put("fileType", pendingShareFile.type);
                    jsonObject.put("fileMd5", pendingShareFile.md5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                CollectedFileMessage message = new CollectedFileMessage(jsonObject.toString().getBytes());
                io.rong.imlib.model.Message rmessage = io.rong.imlib.model.Message.obtain(personId,
                        Conversation.ConversationType.PRIVATE, message);
                RongIMHelper.sendTextMessage(rmessage, AccountInfoManager.INSTANCE.getUserName() + ":[文件]", null);

                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
            }
            pendingShareFile = null;
        }
    }

    /**
     * The adapter reads directly from fileList, so anyone who changes that list must call
     * notifyDataSetChanged.
     */
    class FileListAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FileViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .my_collected_file_listitem, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final MFileInfo fileInfo = fileList.get(position);
            if (fileInfo != null) {
                ((FileViewHolder) holder).fileNameView.setText(fileInfo.name);
                ((FileViewHolder) holder).fileTypeIcon.setImageResource(FileHelper.getInstance().getFileIconRes
                        (fileInfo.name));
                StringBuilder descBuilder = new StringBuilder();
                // ctime is multiplied by 1000L in long arithmetic. For example, 3,000,000 becomes
                // 3,000,000,000, which would overflow an int.
                descBuilder.append(TimeFormatter.formatTime(fileInfo.ctime * 1000L));
                descBuilder.append("  ");
                // fileSize is stored as a string; if it does not parse as a long, it is skipped,
                // leaving only the time and two spaces.
                if (!TextUtils.isEmpty(fileInfo.fileSize)) {
                    try {
                        descBuilder.append(FileHelper.getInstance().formatSize(Long.parseLong(fileInfo.fileSize)));
                    } catch (Exception e) {
                        //ignore
                    }
                }

                ((FileViewHolder) holder).fileDescView.setText(descBuilder.toString());
                // Both modes set the more button's visibility, because row views are recycled and
                // would otherwise keep the state of an earlier row.
                if (fromType == BUNDLE_TYPE_MYFILE) {
                    ((FileViewHolder) holder).moreButton.setVisibility(View.VISIBLE);
                    ((FileViewHolder) holder).moreButton.setOnClickListener(new OperationClickListener(
                            MyCollectedFilesActivity.this, fileInfo
                    ));
                } else if (fromType == BUNDLE_TYPE_SELECTFILE) {
                    ((FileViewHolder) holder).moreButton.setVisibility(View.GONE);
                }

                holder.itemView.setOnClickListener(new FileItemClickListener(MyCollectedFilesActivity.this, fileInfo));
            }
        }

        @Override
        public int getItemCount() {
            return fileList.size();
        }

        class FileViewHolder extends RecyclerView.ViewHolder {
            ImageView fileTypeIcon;
            TextView fileNameView;
            TextView fileDescView;
            ImageView moreButton;

            public FileViewHolder(View view) {
                super(view);
                fileTypeIcon = (ImageView) view.findViewById(R.id.file_type_iv);
                fileNameView = (TextView) view.findViewById(R.id.file_name_tv);
                fileDescView = (TextView) view.findViewById(R.id.file_desc_tv);
                moreButton = (ImageView) view.findViewById(R.id.file_more_operation_iv);
            }
        }
    }


    /**
     * 开始上传
     */
    private void startUpload(File file) {
        if (file == null) {
            return;
        }
        long fileSize = file.length();

        // Files over 20 MiB (20 * 1024 * 1024 = 20,971,520 bytes) are refused with a prompt; a
        // file of exactly that size is accepted.
        if (fileSize > 20 * 1024 * 1024) {
            CustomPromptDialog.createDialog(MyCollectedFilesActivity.this).setContentText("文件过大,仅支持小于20M文件上传!")
                    .setPositiveButton("确定", null).show();
        } else {
            final UploadProgressDialog progressDialog = UploadProgressDialog.createDialog
                    (MyCollectedFilesActivity.this);
            // The dialog starts at 0B of the full size; FileUploadCallback updates it as bytes are
            // sent, and cancelling it goes through CancelUploadListener.
            progressDialog.setTexts(file.getName(), "0B/" + FileHelper.getInstance()
                    .formatSize(fileSize))
                    .setCancelCallback(new CancelUploadListener(this, progressDialog))
                    .show();

            // 同步到本地缓存
            String fileMD5 = OBMD5.getFileMD5(uploadFile);
            // Before the upload starts, the file is copied into the local my-files cache at a path
            // built from its name and MD5, replacing any copy already there.
            String cachedFilePath = FileUtils2.getMyFilePath(file.getName(), fileMD5);
            if (!TextUtils.isEmpty(cachedFilePath)) {
                File filePath = new File(cachedFilePath);
                if (filePath.exists()) {
                    filePath.delete();
                }
                FileUtils2.copyFile(uploadFile, cachedFilePath);
            }

            // Any upload id still held is cancelled before the new one is stored, so at most one
            // upload is tracked.
            if (uploadRequestId != null) {
                MyFileRequestManager.getInstance().cancelRequestDirectly2(uploadRequestId);
                uploadRequestId = null;
            }
            uploadRequestId = MyFileRequestManager.getInstance().uploadFile(uploadFile,
                    new FileUploadCallback(this
                            , progressDialog, fileSize, file));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 1 is the storage request made from handleIntent or MyFilesPermissionCallback. If it
        // is granted, the upload resumes with the file saved in uploadFile; if it is denied, the
        // upload does not start.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && permissions.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[0].equals(Manifest.permission
                        .WRITE_EXTERNAL_STORAGE)) {
                    // 读取文件权限
                    startUpload(uploadFile);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
