/*
 * Serializable holder for a group's id, name, avatar URLs, owner, member ids and inviter.
 * UserInfoDatabase stores the two lists as '|'-joined strings.
 */
package com.valtarix.moa.contact.userinfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MGroupInfo implements Serializable {

    public String mGroupId;
    public String mGroupName;
    /**
     * Both lists start empty, so readers and the database code can append and iterate without null
     * checks.
     */
    public List<String> mImgUrls = new ArrayList<>();
    public String mOwnerUserId;
    public List<String> mGroupUserIds = new ArrayList<>();//群成员的id
    public String inviteUserId; //邀请者id
}
