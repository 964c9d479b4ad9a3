package com.valtarix.moa.workflow.data;

/**
 * One flow of the approval lists.
 */
public class FlowItemDetail extends FlowItemInfo {
}
