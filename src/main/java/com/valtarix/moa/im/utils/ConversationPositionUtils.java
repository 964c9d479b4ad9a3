/*
 * Computes where a conversation belongs in ConversationListAdapter's order, which puts pinned
 * entries first and sorts each group newest first by getUIConversationTime. Each method scans the
 * adapter from a start position and counts the items that must stay ahead of the one being placed.
 * The scans stop at the first item that may follow it, so they rely on the adapter already being
 * in this order.
 */
package com.valtarix.moa.im.utils;

import com.valtarix.moa.im.data.UIConversation;
import com.valtarix.moa.im.ui.adapter.ConversationListAdapter;

/**
 * "是否置顶" 和 "日期" 来决定插入到什么位置 插入一条 UIConversation 见 ConversationListAdapter
 */
public class ConversationPositionUtils {

    /**
     * Returns the index at which to insert a new item. A pinned item passes only pinned entries
     * that are strictly newer. An unpinned item passes every pinned entry and any newer unpinned
     * one. Example: the list is [pinned t=50, pinned t=30, t=40, t=20] and the new unpinned item
     * has t=25, so the count goes 1, 2, 3 and stops at t=20, giving 3. Equal times stop the scan,
     * so a new item goes ahead of items with the same time.
     */
    public static int findTopInsertIndex(UIConversation uiConversation, ConversationListAdapter adapter) {
        int index = 0;

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (uiConversation.isTop()) {
                if (adapter.getConversation(i).isTop() &&
                        adapter.getConversation(i).getUIConversationTime() > uiConversation.getUIConversationTime()) {
                    index++;
                    continue;
                } else {
                    break;
                }
            } else {
                if (adapter.getConversation(i).isTop() ||
                        adapter.getConversation(i).getUIConversationTime() > uiConversation.getUIConversationTime()) {
                    index++;
                    continue;
                } else {
                    break;
                }
            }

        }

        return index;

    }

    /**
     * Counts leading entries that are pinned and strictly newer than the given item, whether or
     * not that item is pinned itself. This matches the pinned branch of findTopInsertIndex.
     */
    public static int countLeadingTop(UIConversation uiConversation, ConversationListAdapter adapter) {
        int index = 0;

        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getConversation(i).isTop() &&
                    adapter.getConversation(i).getUIConversationTime() > uiConversation.getUIConversationTime()) {
                index++;
                continue;
            } else {
                break;
            }
        }

        return index;
    }

    /**
     * Gives the index the item at startIndex should take once it is taken out and reinserted
     * further down. Example: the list is [X t=10, Y t=30, Z t=20, W t=5], all unpinned, and
     * startIndex is 0. Y and Z are newer, so they are skipped, W stops the scan, and the result is
     * 0+2=2, which yields [Y, Z, X, W]. The check rejects only values above count. A startIndex
     * equal to count skips the loop and returns count.
     */
    public static int findInsertIndexAfter(int startIndex, ConversationListAdapter adapter) {
        int count = adapter.getCount();

        if (startIndex > count) {
            throw new IllegalArgumentException("the index for the position is error!");
        }

        int i = startIndex + 1;
        int index = 0;
        for (; i < count; i++) {
            if (!adapter.getConversation(i).isTop() &&
                    adapter.getConversation(startIndex).getUIConversationTime() >= adapter.getConversation(i).getUIConversationTime()) {
                break;
            }
            index++;
        }

        return startIndex + index;
    }

}
