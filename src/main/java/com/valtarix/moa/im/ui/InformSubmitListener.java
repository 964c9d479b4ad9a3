/*
 * Sends the report chosen on the report screen. It logs the target id and the selected reason and
 * closes the screen. It then cancels any earlier pending report and sends a new one through
 * AccountRequestManager.
 */
package com.valtarix.moa.im.ui;

import android.view.View;

import com.valtarix.android.foundation.utility.QLog;
import com.valtarix.moa.account.request.AccountRequestManager;

class InformSubmitListener implements View.OnClickListener {

     final InfromActivity activity;

     InformSubmitListener(InfromActivity activity) {
          this.activity = activity;
     }

     @Override
     public void onClick(View v) {
          QLog.d("inform", activity.informId + "-" + activity.selectedContent);
          // The screen is finished before the request is sent, so nothing on it is updated by the
          // reply.
          activity.finish();
          if (activity.requestId != null) {
               AccountRequestManager.getInstance().cancel(activity.requestId.intValue());
               activity.requestId = null;
          }
          activity.requestId = AccountRequestManager.getInstance().reportUser(activity.informTypeName, activity.informId, activity.selectedContent, new InformSubmitCallback(this));
     }
}
