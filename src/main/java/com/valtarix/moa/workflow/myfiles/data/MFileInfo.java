/*
 * Holds the details of one file in "my files".
 */
package com.valtarix.moa.workflow.myfiles.data;

import java.io.Serializable;

/**
 * One file of "my files", as the server lists or uploads it. Passed between screens as a
 * Serializable extra.
 */
public class MFileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String type;
    public String url;
    /**
     * FileUtils2 uses this as the folder name of the local copy.
     */
    public String md5;
    /**
     * Size in bytes, kept as the string the server sent.
     */
    public String fileSize;
    public String userName;
    /**
     * Creation time in seconds.
     */
    public long ctime;
}
