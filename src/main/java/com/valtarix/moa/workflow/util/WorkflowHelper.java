/*
 * Maps the integer status codes of workflow and reimbursement rows to localized strings from the
 * app resources; each method is a switch, and getStatusText forwards to the reimbursement mapping.
 */
package com.valtarix.moa.workflow.util;

import android.content.Context;

import com.valtarix.moa.R;

/**
 * Status texts of the flow and reimbursement lists. An unknown status gives an empty text.
 */
public class WorkflowHelper {

    /**
     * Flow status: 1 in approval, 2 passed, 3 rejected, 4 revoked (the tabs of my applications).
     */
    public static String getWorkflowStatusText(Context context, int status) {
        switch (status) {
            case 1:
                return context.getString(R.string.workflow_status_approval);
            case 2:
                return context.getString(R.string.workflow_status_passed);
            case 3:
                return context.getString(R.string.workflow_status_reject);
            case 4:
                return context.getString(R.string.workflow_status_revoke);
            default:
                // Status 0, the "all" tab, also lands here and gives "".
                return "";
        }
    }

    /**
     * Reimbursement status, with the codes of the reimbursement tabs: 1 to pay, 2 to confirm, 3
     * doing, 4 paid, 5 payment failed, 6 rejected.
     */
    public static String getReimburseStatusText(Context context, int status) {
        switch (status) {
            case 1:
                return context.getString(R.string.reimburse_to_pay);
            case 2:
                return context.getString(R.string.reimburse_to_confirm);
            case 3:
                return context.getString(R.string.reimburse_doing);
            case 4:
                return context.getString(R.string.reimburse_pay_ok);
            case 5:
                return context.getString(R.string.reimburse_pay_fail);
            case 6:
                return context.getString(R.string.reimburse_reject);
            default:
                // For example code 0 or 7 gives "".
                return "";
        }
    }

    /**
     * Status of a reimbursement flow row; the same texts as the reimbursement to-dos.
     */
    public static String getStatusText(Context context, int status) {
        // A flow row with status 5 therefore shows the payment-failed text, not a flow status.
        return getReimburseStatusText(context, status);
    }
}
