/*
 * Supplies display data for group conversations from the group info that UserInfoManager returns
 * for a group id. getPaths gives the group's image URL list, getPath gives its name and getUri
 * gives nothing.
 */
package com.valtarix.moa.im.ui.provider;

import android.net.Uri;

import com.valtarix.moa.contact.userinfo.MGroupInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.data.ConversationProviderTag;
import com.valtarix.moa.im.data.UIConversation;

import java.util.List;

@ConversationProviderTag(conversationType="group", portraitPosition=1)
public class GroupConversationProvider extends BaseConversationProvider
        implements MessageProvider.MediaPathResolver<UIConversation> {
    @Override
    public List<String> getPaths(String s) {
        List<String> list = null;
        // Returns null when no group info is found for the id.
        if (UserInfoManager.getInstance().getGroupInfo(s, false) != null) {
            MGroupInfo info = UserInfoManager.getInstance().getGroupInfo(s, false);
            if (info != null) {
                list = info.mImgUrls;
            }
        }
        return list;
    }

    @Override
    public String getPath(String s) {
        String s1;
        // Uses an empty name when the lookup returns null.
        if (UserInfoManager.getInstance().getGroupInfo(s, false) != null) {
            s1 = UserInfoManager.getInstance().getGroupInfo(s, false).mGroupName;
        } else {
            s1 = "";
        }
        return s1;
    }

    @Override
    public Uri getUri(String s) {
        // Always null, so a group conversation never has a URI here.
        return null;
    }
}
