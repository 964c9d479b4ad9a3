/*
 * Applies one page returned by getMyFiles to MyCollectedFilesActivity. The keyword field holds the
 * lastId that was sent with the request, so an empty value marks a first-page load and a non-empty
 * one marks a load-more. On success the page is appended and hasMore, lastId and loading are
 * updated. On failure the error is shown, and the current list is either kept or the footer
 * switches to retry.
 */
package com.valtarix.moa.workflow.myfiles;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.R;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;
import com.valtarix.moa.workflow.myfiles.request.MyFileRequestManager;

import java.util.List;

/**
 * file列表回调
 */
class FileListCallback implements MyFileRequestManager.GetFilesCallback {
    final MyCollectedFilesActivity activity;
    final String keyword;

    FileListCallback(MyCollectedFilesActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void onSuccess(List<MFileInfo> files, boolean hasMore, boolean isCache) {
        activity.refreshButton.clearAnimation();
        activity.loadingLayout.setVisibility(View.GONE);
        activity.hasMore = hasMore;
        // When there are no more pages, the footer is made visible again and told to hide its
        // loading indicator, which marks the end of the list.
        if (!activity.hasMore) {
            activity.loadingLayout.setVisibility(View.VISIBLE);
            activity.loadingLayout.hideLoading();
        }
        if (files != null && files.size() >= 0) {
            // Only a first page that is fresh rather than cached replaces the existing rows;
            // cached pages and load-more pages are appended. If a cached first page arrives and
            // the network page follows, the cached rows are cleared before the network rows are
            // added, so they are not shown twice.
            if (TextUtils.isEmpty(keyword) && !isCache && activity.fileList.size() > 0) {
                activity.fileList.clear();
            }
            activity.fileList.addAll(files);
            activity.adapter.notifyDataSetChanged();
            if (activity.fileList.size() > 0) {
                MFileInfo lastFile = activity.fileList.get(activity.fileList.size() - 1);
                activity.lastId = lastFile.id;
            }
        }
        activity.loading = false;

        if (activity.fileList.size() > 0) {
            activity.showContent();
        } else {
            activity.showEmpty(R.string.empty_my_file, R.drawable.icon_empty_smile, null);
        }
    }

    @Override
    public void onFailed(int appErrorCode, int subErrorCode, int httpErrorCode, String serverErrorMessage,
                         boolean isCache) {
        activity.showRequestFail(appErrorCode, subErrorCode, httpErrorCode, serverErrorMessage, false);

        // A failure from the cache only shows the error and leaves the list state for the network
        // result.
        if (!isCache) {
            // 有数据且不为加载更多,保留未加载完成的数据
            if (TextUtils.isEmpty(keyword) && activity.fileList.size() > 0) {
                return;
            }
            activity.refreshButton.clearAnimation();
            activity.loading = false;
            activity.loadingLayout.showError();
            // The footer becomes a retry button, which reloads from the current lastId.
            activity.loadingLayout.setOnClickListener(new RetryClickListener(this));

            if (activity.fileList.size() > 0) {
                activity.showContent();
            } else {
                activity.showEmpty(R.string.error_net, R.drawable.icon_empty_cry, null);
            }
        }
    }
}
