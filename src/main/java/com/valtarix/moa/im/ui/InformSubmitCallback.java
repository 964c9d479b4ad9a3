/*
 * Callback for the user report request sent by InformSubmitListener; success and failure both have
 * no action.
 */
package com.valtarix.moa.im.ui;

import com.valtarix.moa.account.request.AccountRequestManager;

class InformSubmitCallback implements AccountRequestManager.UserInformCallback {

     final InformSubmitListener listener;

     InformSubmitCallback(InformSubmitListener listener) {
          this.listener = listener;
     }

     @Override
     public void onSuccess() {
     }

     @Override
     public void onFailed(int failure, int errorCode, int statusCode, String errorDesc) {
     }
}
