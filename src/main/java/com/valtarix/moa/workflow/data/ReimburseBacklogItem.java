/*
 * Adds a preformatted amount to a to-do item for reimbursement entries.
 */
package com.valtarix.moa.workflow.data;

/**
 * A reimbursement to-do (app id 11), with its display amount such as "12.50元".
 */
public class ReimburseBacklogItem extends BacklogItem {

    /**
     * Kept fixed so saved reimbursement to-dos deserialize.
     */
    private static final long serialVersionUID = 1L;

    public String amount;
}
