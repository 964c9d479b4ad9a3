/*
 * Wraps the per-company message boxes so they can be saved as one object.
 */
package com.valtarix.moa.workflow.data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Message boxes keyed by company id; saved per user by MessageBoxManager.
 */
public class MessageBoxData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Not initialized, unlike BacklogData's map, so it is null until assigned.
     */
    public HashMap<String, MessageBox> data;
}
