/*
 * Runs the contact picker's bottom action button, choosing the work by the activity's resultType.
 * A value of 0 builds a group name and id list from the selected users and sends a create request.
 * A value of 1 adds the selected persons to fromGroupId. A value of 3 asks for confirmation before
 * removing them. Request ids are stored on the activity so that a repeated tap cancels the earlier
 * request first, and the callbacks reach back to the activity through this listener.
 */
package com.valtarix.moa.contact.ui;

import android.text.TextUtils;
import android.view.View;

import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.group.GroupRequestManager;
import com.valtarix.moa.widget.CustomPromptDialog;

class BottomActionListener implements View.OnClickListener {
    final SelectContactActivity activity;

    BottomActionListener(SelectContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.resultType == 0) {
            StringBuilder selectedIds = new StringBuilder();
            StringBuilder selectedNames = new StringBuilder();
            // counts the names put into the group name, at most four
            int num = 0;
            // A preselected id always goes into the id list, but it adds a name only when user
            // info with a non-empty name is found.
            if (activity.hasSelectedIds != null) {
                for (int i = 0; i < activity.hasSelectedIds.size(); i++) {
                    String uid = activity.hasSelectedIds.get(i);
                    if (!TextUtils.isEmpty(uid)) {
                        selectedIds.append(uid + ",");
                        MUserInfo info = UserInfoManager.getInstance().getUserInfo(uid, false);
                        if (info != null && !TextUtils.isEmpty(info.mUserName) && num < 4) {
                            selectedNames.append(info.mUserName + "、");
                            num++;
                        }
                    }
                }
            }
            // Here num grows for every person, but a name is appended only while num is below
            // four, so the group name never holds more than four names. For example, three named
            // preselected users plus two persons give four names and five ids.
            if (activity.selectedPersons != null && activity.selectedPersons.size() > 0) {
                for (Person person : activity.selectedPersons) {
                    selectedIds.append(person.mUid + ",");
                    if (num < 4) selectedNames.append(person.mRealName + "、");
                    num++;
                }
            }
            // Removes the trailing separator, so ids a and b become "a,b". An empty builder is
            // left unchanged.
            if (selectedNames.length() > 0) {
                selectedNames.delete(selectedNames.length() - 1, selectedNames.length());
            }
            if (selectedIds.length() > 0) {
                selectedIds.delete(selectedIds.length() - 1, selectedIds.length());
            }

            // Cancels a create request that is still in flight, so listenerId always refers to the
            // latest request.
            if (activity.listenerId != null) {
                GroupRequestManager.getInstance().cancelRequest(activity.listenerId.intValue());
                activity.listenerId = null;
            }
            activity.showProgressDialog(0);
            activity.listenerId = GroupRequestManager.getInstance().createGroup(selectedNames.toString(), selectedIds.toString(), new GroupCreateCallback(BottomActionListener.this));
        } else if (activity.resultType == 1) {
            StringBuilder selectedId = new StringBuilder();
            if (activity.selectedPersons != null && activity.selectedPersons.size() > 0) {
                for (Person person : activity.selectedPersons) {
                    selectedId.append(person.mUid + ",");
                }
            }
            if (selectedId.length() > 0) {
                selectedId.delete(selectedId.length() - 1, selectedId.length());
            }

            if (activity.secondListenerId != null) {
                GroupRequestManager.getInstance().cancelRequest(activity.secondListenerId.intValue());
                activity.secondListenerId = null;
            }
            activity.showProgressDialog(0);
            // The join request's id goes into secondListenerId, which is kept apart from
            // listenerId so the two kinds of request cancel independently.
            activity.secondListenerId = GroupRequestManager.getInstance().joinGroup(activity.fromGroupId, selectedId.toString(), new GroupMemberAddCallback(BottomActionListener.this));
        } else if (activity.resultType == 3) {
            // Removal runs only after the user confirms. DeleteGroupConfirmListener builds the id
            // list and sends the request.
            CustomPromptDialog.createDialog(activity).setContentText("确定删除群组成员?").setPositiveButton("确定",new DeleteGroupConfirmListener(BottomActionListener.this)).setNegativeButton("取消",null).show();
        } else if (activity.resultType == 4) {
        }
    }
}
