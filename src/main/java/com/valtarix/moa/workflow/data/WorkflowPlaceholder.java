package com.valtarix.moa.workflow.data;

/**
 * Result type of WorkflowRequestManager.ItemCallback; no request delivers one yet.
 */
public class WorkflowPlaceholder {
}
