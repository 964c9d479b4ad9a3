/*
 * Opens CustomServiceActivity on every click, building the intent from the fragment's host
 * activity and starting it through the fragment it was created with.
 */
package com.valtarix.moa.personal;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.personal.settings.CustomServiceActivity;

class CustomServiceClickListener implements View.OnClickListener {
  final PersonalFragment fragment;

  CustomServiceClickListener(PersonalFragment fragment) {
    this.fragment = fragment;
  }


  @Override
  public void onClick(View v) {
    Intent intent = new Intent(fragment.getActivity(), CustomServiceActivity.class);
    fragment.startActivity(intent);
  }
}
