/*
 * Holds the plain fields of one flow entry; unlike the to-do and message types it is not
 * Serializable.
 */
package com.valtarix.moa.workflow.data;

/**
 * One flow of a paged flow list (my applications). createTime is in milliseconds.
 */
public class FlowItemInfo {
    public String id;
    public String name;
    public String summary;
    public String imgUrl;
    public String url;
    /**
     * An int here, whereas BacklogItem keeps status as a string.
     */
    public int status;
    public long createTime;
}
