/*
 * Describes one to-do entry held in BacklogData's per-company lists.
 */
package com.valtarix.moa.workflow.data;

import java.io.Serializable;

/**
 * One to-do. type is the app id (11 reimbursement, 12 and 13 to be completed, others to approve)
 * and doubles as the list's view type. status is a numeric string; createTime is in milliseconds.
 */
public class BacklogItem implements Serializable {

    /**
     * Kept fixed so saved backlogs can still be deserialized.
     */
    private static final long serialVersionUID = 1L;

    public String id;
    public String imgurl;
    public String url;
    public String status;
    public String name;
    public String summary;
    public long createTime;
    public int type;
    public boolean isCuiBan;
}
