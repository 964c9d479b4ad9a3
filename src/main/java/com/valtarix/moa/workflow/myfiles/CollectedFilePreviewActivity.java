/*
 * Shows one collected file's icon, name and size from the MFileInfo passed in the intent, and
 * downloads it from its url to a local path built from its name and md5. A button click either
 * starts a download (after the write-storage permission check) or opens the local file, depending
 * on the current DownloadState. That DownloadState is shared by the click handlers, the AsyncTask
 * callbacks and updateDownloadUi, which maps each state code to visibility, labels and toasts.
 * Cancellation passes through the lock-guarded cancelled flag that the background loop polls. The
 * data is written to a ".tmp" file that is renamed to the final path only on success.
 */
package com.valtarix.moa.workflow.myfiles;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valtarix.android.foundation.connection.OBDDXCFileDownloader;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.fileview.util.FileHelper;
import com.valtarix.moa.widget.CustomPromptDialog;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.fileio.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class CollectedFilePreviewActivity extends BaseActivity implements View.OnClickListener {

    /* View components */
    private Button downloadButton;
    private LinearLayout progressView;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * startDownloadTask cancels any earlier task before replacing this reference, and onDestroy
     * cancels and clears it.
     */
    private DownloadTask downloadTask;

    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageView fileTypeImage;


    /* download file real network downloader */
    private OBDDXCFileDownloader fileDownloader = null;

    /* download state info */
    private DownloadState downloadState;

    private ImageView cancelButton;
    /* user cancelled download */
    private boolean cancelled = false;
    /**
     * Guards cancelled, which is written on the UI thread (cancel click, onDestroy, onPreExecute)
     * and read on the background thread inside downloadFile's read loop.
     */
    private Object lock = new Object();

    /* bundle paramters */
    public static final String BUNDLE_FILE_INFO = "bundle_file_info";

    /* internal file info */
    private MFileInfo fileInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_ac_file_download);
        setHeaderTitle(getResources().getString(R.string.workflow_my_file));

        // initViews and every download path dereference fileInfo, so the starting intent must
        // carry BUNDLE_FILE_INFO.
        fileInfo = (MFileInfo) getIntent().getSerializableExtra(BUNDLE_FILE_INFO);

        initViews();
    }

    private void initViews() {
        fileTypeImage = (ImageView) findViewById(R.id.rc_ac_iv_file_type_image);
        if (fileTypeImage != null) {
            fileTypeImage.setImageResource(FileHelper.getInstance().getFileIconResId(fileInfo.name));
        }

        fileNameView = (TextView) findViewById(R.id.rc_ac_tv_file_name);
        if (fileNameView != null) {
            fileNameView.setText(fileInfo.name);
        }

        fileSizeView = (TextView) findViewById(R.id.rc_ac_tv_file_size);
        if (fileSizeView != null) {
            try {
                // fileSize is a string; if it is not a valid long, the exception is swallowed and
                // the size view keeps its layout text.
                fileSizeView.setText(FileHelper.getInstance().formatFileSize(Long.parseLong(fileInfo.fileSize)));
            } catch (Exception e) {
                // ignore
            }
        }

        downloadButton = (Button) findViewById(R.id.rc_ac_btn_download_button);
        if (downloadButton != null) {
            downloadButton.setOnClickListener(this);
        }

        cancelButton = (ImageView) findViewById(R.id.rc_btn_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }

        progressView = (LinearLayout) findViewById(R.id.rc_ac_ll_progress_view);
        progressBar = (ProgressBar) findViewById(R.id.rc_ac_pb_download_progress);
        progressText = (TextView) findViewById(R.id.rc_ac_tv_download_progress);

        // Only created here; onStart and onResume set its state from disk before the user can
        // click.
        downloadState = new DownloadState();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both onStart and onResume re-derive the state from the file on disk, so a file that now
        // exists shows the open-file label.
        refreshDownloadState();
    }

    @Override
    public void onClick(View view) {
        if (view == downloadButton) {
            // check file system permission
            if (Build.VERSION.SDK_INT >= 23
                    && checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                // On API 23+ without write permission, the system prompt is requested with code 1
                // (handled in onRequestPermissionsResult) when a rationale is due; otherwise a
                // dialog with FilePreviewPermissionCallback is shown, and nothing downloads yet.
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                } else {
                    CustomPromptDialog.createDialog(this).setContentText("请先开启文件读写权限。")
                            .setPositiveButton("确认", new FilePreviewPermissionCallback(this)).show();
                }
            } else {
                handleDownloadClick();
            }
        } else if (view == cancelButton) {
            // The UI is not refreshed here. The running task sees cancelled on its next loop pass,
            // returns STATE_CANCEL, and handleResult then shows the cancel UI.
            if (fileDownloader != null) {
                fileDownloader.cancelDownload();
                fileDownloader = null;
            }
            downloadState.state = DownloadState.STATE_CANCEL;
            synchronized (lock) {
                cancelled = true;
            }
        }
    }

    private void handleDownloadClick() {
        // Every state other than downloaded or open-file starts a fresh download, so a retry after
        // error or cancel goes through the same path as a first download.
        switch (downloadState.state) {
        case DownloadState.STATE_UNKOWN:
        case DownloadState.STATE_DOWNLOADING:
        case DownloadState.STATE_ERROR:
        case DownloadState.STATE_NODOWNLOAD:
        case DownloadState.STATE_CANCEL:
            // goto downloading
            downloadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);

            // If fileSize does not parse, the total stays an empty string, so the first progress
            // text shows a zero amount with a blank total.
            String fileSize = "";
            try {
                fileSize = FileHelper.getInstance().formatFileSize(Long.parseLong(fileInfo.fileSize));
            } catch (Exception ex) {
            }
            progressText.setText(getString(R.string.rc_ac_file_download_progress_tv,
                    FileHelper.getInstance().formatFileSize(0), fileSize));

            // starting downloading file
            startDownloadTask();
            break;
        case DownloadState.STATE_DOWNLOADED:
        case DownloadState.STATE_OPEN_FILE:
            // The path matches the one downloadFile writes to and refreshDownloadState checks,
            // since all three derive it from name and md5.
            FileUtils2.openFileWithViewer(fileInfo.name,
                    FileUtils2.getMyFilePath(fileInfo.name, fileInfo.md5),
                    getApplicationContext());
            break;
        default:
            break;
        }
    }

    private void startDownloadTask() {
        // With cancel(true), AsyncTask skips the old task's onPostExecute, so only the new task
        // reports a result.
        if (downloadTask != null) {
            downloadTask.cancel(true);
        }
        downloadTask = new DownloadTask();
        downloadTask.execute(fileInfo.url);
    }

    private void refreshDownloadState() {
        // An empty path gives UNKOWN. Otherwise the final file, not the ".tmp" one, decides
        // between OPEN_FILE and NODOWNLOAD, so a partial download counts as not downloaded.
        String path = FileUtils2.getMyFilePath(fileInfo.name, fileInfo.md5);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                downloadState.state = DownloadState.STATE_OPEN_FILE;
            } else {
                downloadState.state = DownloadState.STATE_NODOWNLOAD;
            }
        } else {
            downloadState.state = DownloadState.STATE_UNKOWN;
        }
        updateDownloadUi();
    }

    private void updateDownloadUi() {
        switch (downloadState.state) {
        case DownloadState.STATE_DOWNLOADING:
            downloadButton.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);

            progressBar.setProgress(downloadState.progress);

            long downloadDataSize = 0;
            long totalSize = 0;
            try {
                // Rounds to the nearest byte: fileSize "2048" at progress 50 gives 2048 × 0.5 +
                // 0.5 = 1024.5, truncated to 1024. If fileSize does not parse, both values stay 0.
                downloadDataSize = (long)(Double.parseDouble(fileInfo.fileSize) * (downloadState.progress / 100.0) + 0.5);
                totalSize = Long.parseLong(fileInfo.fileSize);
            } catch (Exception e) {
            }
            progressText.setText(getString(R.string.rc_ac_file_download_progress_tv,
                    FileHelper.getInstance().formatFileSize(downloadDataSize),
                    FileHelper.getInstance().formatFileSize(totalSize)));
            break;

        // NODOWNLOAD, OPEN_FILE and UNKOWN change only the button label; visibility stays as the
        // layout or the previous state left it.
        case DownloadState.STATE_NODOWNLOAD:
            downloadButton.setText(getString(R.string.rc_ac_file_preview_begin_download));
            break;

        case DownloadState.STATE_ERROR:
            progressView.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getString(R.string.rc_ac_file_preview_begin_download));
            Toast.makeText(this, getString(R.string.rc_ac_file_preview_download_error), Toast.LENGTH_SHORT).show();
            break;

        case DownloadState.STATE_CANCEL:
            progressView.setVisibility(View.GONE);
            // Resetting the bar to 0 means the next download starts from an empty bar; the button
            // label is left as it was.
            progressBar.setProgress(0);
            downloadButton.setVisibility(View.VISIBLE);
            Toast.makeText(this, getString(R.string.rc_ac_file_preview_download_cancel), Toast.LENGTH_SHORT).show();
            break;

        case DownloadState.STATE_DOWNLOADED:
            progressView.setVisibility(View.GONE);
            downloadButton.setVisibility(View.VISIBLE);
            downloadButton.setText(getString(R.string.rc_ac_file_download_open_file_btn));
            // filePath here is the final path that handleResult stored just before calling this
            // method.
            Toast.makeText(this,
                    getString(R.string.rc_ac_file_preview_downloaded) + downloadState.filePath, Toast.LENGTH_SHORT)
                    .show();
            break;

        case DownloadState.STATE_OPEN_FILE:
            downloadButton.setText(getString(R.string.rc_ac_file_download_open_file_btn));
            break;

        case DownloadState.STATE_UNKOWN:
            downloadButton.setText(getString(R.string.rc_ac_file_preview_begin_download));
            break;

        default:
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDownloadState();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // cancel downloading task
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        // Setting cancelled after cancelling the task makes a background loop that is still
        // reading stop at its next check.
        synchronized (lock) {
            cancelled = true;
        }
    }

    /**
     * handle file system permission result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Only request code 1 is handled here, and only a grant of write storage as the
                // first permission. It then proceeds exactly like a download click, while a denial
                // does nothing.
                if (grantResults.length > 0 && permissions.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    handleDownloadClick();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The integer codes double as the Integer result of downloadFile. DOWNLOADED (just finished,
     * with a toast) and OPEN_FILE (found on disk, no toast) both lead to opening the file when
     * clicked.
     */
    class DownloadState {
        int state;
        String filePath;
        int progress;

        // local file path not available
        public static final int STATE_UNKOWN = 0;

        // download status
        public static final int STATE_DOWNLOADING = 2;
        // file has not been downloaded
        public static final int STATE_NODOWNLOAD = 3;
        // download error
        public static final int STATE_ERROR = 4;
        // download cancel
        public static final int STATE_CANCEL = 5;
        // download has just finished
        public static final int STATE_DOWNLOADED = 6;
        // file exists locally and can be opened
        public static final int STATE_OPEN_FILE = 1;
    }

    private class DownloadTask extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... sUrl) {
            // Runs on a background thread; it must not touch views directly, so it reports
            // progress through publishProgress.
            return downloadFile(sUrl);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            updateProgress(progress);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // init
            downloadState.state = DownloadState.STATE_DOWNLOADING;
            downloadState.progress = 0;
            updateDownloadUi();
            synchronized (lock) {
                cancelled = false;
            }
        }

        protected Integer downloadFile(String... sUrl) {
            String requestUrl = sUrl[0];
            try {
                URL url = new URL(requestUrl);
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                long fileSize = 0;
                try {
                    // An unparseable or missing size leaves fileSize at 0, which switches progress
                    // reporting to 100 for every chunk.
                    fileSize = Long.parseLong(fileInfo.fileSize);
                } catch (Exception e) {
                    // ignore
                }

                long currSize = 0;
                // update progress
                publishProgress(0);

                byte[] buf = new byte[4096];
                int size;
                InputStream input = urlConn.getInputStream();
                // download into a temporary file
                String filePath = FileUtils2.getMyFilePath(fileInfo.name, fileInfo.md5);
                // Writing to name + ".tmp", after deleting any leftover, keeps partial data away
                // from the final path that refreshDownloadState treats as a complete file.
                File desFile = new File(filePath + ".tmp");
                if (desFile.exists()) {
                    desFile.delete();
                }
                FileOutputStream fos = new FileOutputStream(desFile);

                while ((size = input.read(buf)) != -1) {
                    // check cancelled
                    synchronized (lock) {
                        // Checked once per chunk after read returns, so a cancel takes effect at
                        // most one 4096-byte buffer later.
                        if (cancelled) {
                            return DownloadState.STATE_CANCEL;
                        }
                    }
                    fos.write(buf, 0, size);
                    currSize += size;

                    if (fileSize == 0) {
                        publishProgress(100);
                    } else {
                        // Computed in long to avoid int overflow on large files: for example, 3000
                        // of 12000 bytes gives 300000 / 12000 = 25.
                        int progress = (int) ((100 * currSize) / fileSize);
                        publishProgress(progress);
                    }
                    // Flushing after each chunk pushes written bytes to the file as the download
                    // proceeds.
                    fos.flush();
                }
                fos.close();
                input.close();
                return DownloadState.STATE_DOWNLOADED;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception exception) {
                // ignore
            }
            // Any exception, including a bad URL, a connection failure or a write failure, ends
            // here as STATE_ERROR.
            return DownloadState.STATE_ERROR;
        }

        protected void updateProgress(Integer... progress) {
            super.onProgressUpdate(progress);
            downloadState.state = DownloadState.STATE_DOWNLOADING;
            // progress[0] is the single value passed to publishProgress; the same method serves
            // both the initial 0 and each per-chunk value.
            downloadState.progress = progress[0];

            updateDownloadUi();
        }

        protected void handleResult(Integer result) {
            super.onPostExecute(result);

            // downloadFile always returns a non-null code, so the unboxing comparison here cannot
            // throw.
            if (result == DownloadState.STATE_DOWNLOADED) {
                // rename the finished file
                File tempFile = new File(FileUtils2.getMyFilePath(fileInfo.name, fileInfo.md5) + ".tmp");
                // Moving ".tmp" to the final name is what makes a later refreshDownloadState
                // report OPEN_FILE.
                tempFile.renameTo(new File(FileUtils2.getMyFilePath(fileInfo.name, fileInfo.md5)));
                // downloaded successfully
                downloadState.state = DownloadState.STATE_DOWNLOADED;
                downloadState.filePath = FileUtils2.getMyFilePath(fileInfo.name, fileInfo.md5);

                updateDownloadUi();
            } else if (result == DownloadState.STATE_ERROR) {
                // error occurs while downloading
                downloadState.state = DownloadState.STATE_ERROR;
                updateDownloadUi();
            } else if (result == DownloadState.STATE_CANCEL) {
                // This also covers a cancel made before the loop's last check, so the cancel toast
                // appears only once the task has ended.
                downloadState.state = DownloadState.STATE_CANCEL;
                updateDownloadUi();
            }
        }
    }
}
