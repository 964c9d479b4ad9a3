/*
 * Stores the user's to-do items grouped by company id, and totals them over all companies for the
 * unread count.
 */
package com.valtarix.moa.workflow.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The user's to-dos keyed by company id; saved per user by BacklogRequest.
 */
public class BacklogData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Keyed by company id; WorkflowFragment reads one list's size per company page, and a list may
     * be null.
     */
    public HashMap<String, ArrayList<BacklogItem>> mCompanyBacklogMaps = new HashMap<String, ArrayList<BacklogItem>>();

    /**
     * Every to-do waits for the user, so the count is the number of to-dos over all companies.
     */
    public int getTotalUnreadMsgNum() {
        int count = 0;
        for (ArrayList<BacklogItem> items : mCompanyBacklogMaps.values()) {
            // Null lists count as zero; for example, 2 items under one company and null under
            // another give 2.
            if (items != null) {
                count += items.size();
            }
        }
        return count;
    }
}
