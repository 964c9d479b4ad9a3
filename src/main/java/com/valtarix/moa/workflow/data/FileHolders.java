/*
 * Groups the small event classes posted on EventBus by the workflow screens; subscribers choose by
 * class.
 */
package com.valtarix.moa.workflow.data;

import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

/**
 * EventBus events of the workflow screens.
 */
public class FileHolders {

    /**
     * The to-do list has changed.
     */
    public static class FileMarker {
    }

    /**
     * The message box has changed. An empty label means all companies were refreshed; otherwise
     * label is the company whose page was loaded, checked tells that no page is left, and visible
     * that the load succeeded.
     */
    public static class FileOption {
        /**
         * Holds the company id passed to the three-argument constructor.
         */
        public String label;
        /**
         * Holds the constructor's isEnd value.
         */
        public boolean checked;
        /**
         * Holds the constructor's success value.
         */
        public boolean visible;

        /**
         * Leaves label null and both flags false.
         */
        public FileOption() {
        }

        /**
         * The arguments map onto the generic field names in order: company id to label, isEnd to
         * checked, success to visible.
         */
        public FileOption(String companyId, boolean isEnd, boolean success) {
            this.label = companyId;
            this.checked = isEnd;
            this.visible = success;
        }
    }

    /**
     * A file picked from my files, for the request that asked with index.
     */
    public static class FileAttachment {
        public MFileInfo fileInfo;
        /**
         * Handed back unchanged so the receiver can match the file to its own request.
         */
        public int index;

        public FileAttachment(MFileInfo fileInfo, int index) {
            this.fileInfo = fileInfo;
            this.index = index;
        }
    }
}
