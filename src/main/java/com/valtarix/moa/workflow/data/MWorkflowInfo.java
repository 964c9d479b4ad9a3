/*
 * Holds the name, summary, page address and image of a shared workflow; Serializable so it fits in
 * an Intent.
 */
package com.valtarix.moa.workflow.data;

import java.io.Serializable;

/**
 * A workflow shared from a web page to a contact, passed to the contact picker as an extra.
 */
public class MWorkflowInfo implements Serializable {

    /**
     * Fixed so instances passed between screens can be deserialized.
     */
    private static final long serialVersionUID = 1L;

    public String processName;
    public String summary;
    public String url;
    public String processImgurl;
}
