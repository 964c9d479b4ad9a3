/*
 * Represents one message as stored in a MessageBox.
 */
package com.valtarix.moa.workflow.data;

import java.io.Serializable;

/**
 * One message of a company's message box. time is in milliseconds.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String title;
    public String content;
    public String imgUrl;
    public String url;
    public String type;
    public long time;
    /**
     * Per-message read flag.
     */
    public boolean isRead;
}
