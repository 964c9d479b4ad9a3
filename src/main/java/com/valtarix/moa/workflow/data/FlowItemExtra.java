/*
 * Adds a preformatted amount string to the base flow fields for reimbursement flows.
 */
package com.valtarix.moa.workflow.data;

/**
 * One reimbursement flow, with its display amount such as "12.50元".
 */
public class FlowItemExtra extends FlowItemInfo {
    public String amount;
}
