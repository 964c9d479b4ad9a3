/*
 * Shows a file message's icon, name and size, and lets the user download, cancel or open it.
 * Downloads are started and cancelled through RongIM. Progress, completion, cancellation and
 * failure arrive as DownloadEvent posts on the IM event bus, which the screen joins in
 * bindFileInfo and leaves in onDestroy. Each event sets a DownloadState status, and updateView
 * redraws from that status. refreshState works the status out again from the local file on create
 * and on every resume, and onClick chooses its action from the same status.
 */
package com.valtarix.moa.fileview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.fileview.util.FileHelper;
import com.valtarix.moa.im.ImManager;
import com.valtarix.moa.im.RongIM;
import com.valtarix.moa.im.data.CollectedFileMessage;
import com.valtarix.moa.im.data.ImMessageEvents;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.FileMessage;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文件预览界面
 *
 */
public class FilePreviewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView fileTypeImage;
    private TextView fileNameView;
    private TextView fileSizeView;
    private TextView progressText;
    private Button downloadButton;
    private FileMessage fileMessage;
    private LinearLayout progressView;
    private ImageView cancelButton;
    private ProgressBar progressBar;
    private Message message;
    private String fileName;
    private long fileSize;
    private DownloadState state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the status bar shown even when the window would otherwise be full screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        setContentView(R.layout.rc_ac_file_download);
        CollectedFileMessage collectedFileMessage =
                (CollectedFileMessage) getIntent().getParcelableExtra("ColllectedFileMessage");
        fileMessage = (FileMessage) getIntent().getParcelableExtra("FileMessage");
        // message is what RongIM downloads and what incoming events are matched against;
        // fileMessage supplies the name, size and local path.
        message = getIntent().getParcelableExtra("Message");

        // The order matters: views must exist before bindFileInfo fills them, and bindFileInfo
        // creates state before refreshState writes to it.
        findViews();
        bindFileInfo();
        refreshState();
    }

    /**
     * 为界面上的元素赋值
     */
    private void bindFileInfo() {
        fileName = fileMessage.getName();
        fileTypeImage.setImageResource(FileHelper.getInstance().getFileIcon(fileName));
        fileNameView.setText(fileName);
        fileSize = fileMessage.getSize();
        fileSizeView.setText(FileHelper.getInstance().formatFileSize(fileSize));

        state = new DownloadState();

        downloadButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Registered only here, and bindFileInfo runs only from onCreate; onDestroy unregisters.
        ImManager.getInstance().getMessageEvents().register(this);
    }

    /**
     * 查找界面元素
     */
    private void findViews() {
        fileTypeImage = (ImageView) findViewById(R.id.rc_ac_iv_file_type_image);
        fileNameView = (TextView) findViewById(R.id.rc_ac_tv_file_name);
        fileSizeView = (TextView) findViewById(R.id.rc_ac_tv_file_size);
        downloadButton = (Button) findViewById(R.id.rc_ac_btn_download_button);
        progressView = (LinearLayout) findViewById(R.id.rc_ac_ll_progress_view);
        cancelButton = (ImageView) findViewById(R.id.rc_btn_cancel);
        progressBar = (ProgressBar) findViewById(R.id.rc_ac_pb_download_progress);
        progressText = (TextView) findViewById(R.id.rc_ac_tv_download_progress);
    }

    @Override
    public void onClick(View v) {
        if (v == downloadButton) {
            // Statuses 0 and 2 through 5 switch to the progress view at 0 of the full size and
            // start a download. Statuses 1 and 6 open the existing local file.
            switch (state.status) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 5:
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    progressText.setText(getString(R.string.rc_ac_file_download_progress_tv, FileHelper.getInstance().formatFileSize(0), FileHelper.getInstance().formatFileSize(fileSize)));
                    startDownload();
                    break;
                case 1:
                case 6:
                    openFile(fileName, fileMessage.getLocalPath().getPath(), this.getApplicationContext());
                    break;
                default:
                    break;
            }
        } else if (v == cancelButton) {
            // The result comes back as a status 102 event, which restores the button.
            RongIM.getInstance().cancelDownloadMediaMessage(message, null);
        }
    }

    /**
     * A null intent means the file cannot be opened here, so a toast is shown. If startActivity
     * throws, for example when no app handles the intent, the click does nothing.
     */
    private void openFile(String filename, String path, Context context) {
        Intent intent = FileHelper.getInstance().getOpenIntent(filename, path, context);
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (Exception e) {
                // do nothing
            }
        } else {
            Toast.makeText(this,
                    this.getString(R.string.rc_ac_file_preview_can_not_open_file),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 开始下载文件
     */
    private void startDownload() {
        RongIM.getInstance().downloadMediaMessage(message, null);
    }

    /**
     * 刷新界面状态
     */
    private void refreshState() {
        // An existing file at the path gives 1, a path whose file is missing gives 3, and no path
        // gives 0. Because onResume also calls this, any status set by events is replaced when the
        // screen returns.
        if (fileMessage.getLocalPath() != null) {
            File file = new File(fileMessage.getLocalPath().getPath());

            if (file.exists()) {
                state.status = 1;
            } else {
                state.status = 3;
            }
        } else {
            state.status = 0;
        }
        updateView();
    }

    /**
     * 更新状态相关的UI元素
     */
    private void updateView() {
        switch (state.status) {
            case 0:
                downloadButton.setText(getString(R.string.rc_ac_file_preview_begin_download));
                break;
            case 1:
                downloadButton.setText(getString(R.string.rc_ac_file_download_open_file_btn));
                break;
            case 2:
                downloadButton.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
                progressBar.setProgress(state.progress);
                // Turns the percentage into bytes, rounded to the nearest byte. For 2,000,000
                // bytes at 37, 2,000,000 × 0.37 + 0.5 = 740,000.5, which truncates to 740,000.
                long loadedSize = (long) (fileMessage.getSize() * (state.progress / 100.0) + 0.5);
                progressText.setText(getString(R.string.rc_ac_file_download_progress_tv, FileHelper.getInstance().formatFileSize(loadedSize), FileHelper.getInstance().formatFileSize(fileSize)));
                break;
            case 3:
                downloadButton.setText(getString(R.string.rc_ac_file_preview_begin_download));
                break;
            case 4:
                progressView.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.rc_ac_file_preview_begin_download));
                Toast.makeText(this,
                        getString(R.string.rc_ac_file_preview_download_error),
                        Toast.LENGTH_SHORT).show();
                break;
            // Restores the button and clears the bar, but keeps the button's previous label.
            case 5:
                progressView.setVisibility(View.GONE);
                progressBar.setProgress(0);
                downloadButton.setVisibility(View.VISIBLE);
                Toast.makeText(this, getString(R.string.rc_ac_file_preview_download_cancel),
                        Toast.LENGTH_SHORT).show();
                break;
            case 6:
                progressView.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
                downloadButton.setText(getString(R.string.rc_ac_file_download_open_file_btn));
                Toast.makeText(this,
                        getString(R.string.rc_ac_file_preview_downloaded) + state.localPath,
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread, so updateView can change views directly.
     * Events for other messages are dropped by comparing message ids.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ImMessageEvents.DownloadEvent event) {
        if (message.getMessageId() != event.getMessage().getMessageId()) {
            return;
        }
        switch (event.getStatus()) {
            case 100:// 下载完成
                if (event.getMessage() != null && event.getMessage().getContent() != null) {
                    FileMessage downloadedMessage = (FileMessage) event.getMessage().getContent();
                    // Storing the downloaded path in fileMessage lets onClick open the file and a
                    // later refreshState find it as status 1.
                    fileMessage.setLocalPath(Uri.parse(downloadedMessage.getLocalPath().toString()));
                    state.status = 6;
                    state.localPath = downloadedMessage.getLocalPath().toString();
                    updateView();
                }
                break;
            case 101:// 下载进度
                state.status = 2;
                // A percentage, which updateView turns into a byte estimate.
                state.progress = event.getProgress();
                updateView();
                break;
            case 102:// 下载取消
                state.status = 5;
                updateView();
                break;
            case 103:// 下载失败
                state.status = 4;
                updateView();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        ImManager.getInstance().getMessageEvents().unregister(this);
        super.onDestroy();
    }

    /**
     * 内部类，用于保存界面显示状态
     * 状态：0 未下载，1 已下载，2 下载中，3 本地文件不存在，4 下载失败，5 下载取消，6 下载完成
     */
    class DownloadState {
        int progress;
        /**
         * Set only when a download completes; it is shown in the completion toast.
         */
        String localPath;
        int status;
    }
}
