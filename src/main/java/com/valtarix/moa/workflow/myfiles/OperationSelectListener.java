/*
 * Acts on the bottom sheet choice for one file by item position: 0 starts sharing and 1 asks for
 * delete confirmation. Share stores the file in pendingShareFile, which onActivityResult reads
 * when it sends the message. Delete hands off to DeleteConfirmListener, which reaches fileInfo and
 * the activity through this object.
 */
package com.valtarix.moa.workflow.myfiles;

import android.content.Intent;

import com.valtarix.moa.contact.ui.SelectContactActivity;
import com.valtarix.moa.widget.BottomSheetDialog;
import com.valtarix.moa.widget.CustomPromptDialog;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

/**
 * bottom sheet操作处理
 */
class OperationSelectListener implements BottomSheetDialog.ItemClickListener {
    final MyCollectedFilesActivity activity;
    final MFileInfo fileInfo;

    OperationSelectListener(MyCollectedFilesActivity activity, MFileInfo fileInfo) {
        this.activity = activity;
        this.fileInfo = fileInfo;
    }

    @Override
    public void onItemClick(int position) {
        switch (position) {
            case 0:
                // 分享
                activity.pendingShareFile = fileInfo;
                // The contact screen receives a choice limit of 1, the file itself, and display
                // and result type codes 2 and 4.
                Intent intent = new Intent(activity, SelectContactActivity.class);
                intent.putExtra("param_intent_choice_maxnum", 1);
                intent.putExtra("param_intent_select_contact_display_type", 2);
                intent.putExtra("param_intent_from_mfile", fileInfo);
                intent.putExtra("param_intent_result_type", 4);
                activity.startActivity(intent);
                break;
            case 1:
                // 删除
                CustomPromptDialog.createDialog(activity).setContentText("确定从我的文件中删除?")
                        .setPositiveButton("确定", new DeleteConfirmListener(this))
                        .setNegativeButton("取消", null).show();
                break;
        }
    }
}
