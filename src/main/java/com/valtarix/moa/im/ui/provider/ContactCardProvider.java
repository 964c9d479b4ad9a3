package com.valtarix.moa.im.ui.provider;

import com.valtarix.moa.im.data.ProviderTag;

import io.rong.message.GroupNotificationMessage;

/**
 * The group notices (created, joined, left, renamed ...), drawn by GroupNotificationProvider,
 * under the name RongIM.init registers.
 */
@ProviderTag(messageContent = GroupNotificationMessage.class, showPortrait = false, centerInHorizontal = true, showSummaryWithName = false, showProgress = false)
public class ContactCardProvider extends GroupNotificationProvider {
}
