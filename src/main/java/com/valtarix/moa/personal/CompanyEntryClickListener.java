/*
 * Routes a tap on the company entry by reading the shared contact info cache: with no companies
 * cached it logs a "company_register" event and opens RegistCompanyActivity, otherwise it opens
 * CompanyListActivity.
 */
package com.valtarix.moa.personal;

import android.content.Intent;
import android.view.View;

import com.valtarix.moa.contact.data.ContactInfoData;
import com.valtarix.moa.contact.ui.ContactInfoCache;
import com.valtarix.moa.diagnostics.StatisticsManager;
import com.valtarix.moa.personal.registcompany.CompanyListActivity;
import com.valtarix.moa.personal.registcompany.RegistCompanyActivity;

class CompanyEntryClickListener implements View.OnClickListener {
  final PersonalFragment fragment;

  CompanyEntryClickListener(PersonalFragment fragment) {
    this.fragment = fragment;
  }


  @Override
  public void onClick(View v) {
    ContactInfoData cache = ContactInfoCache.getInstance().getContactInfo();
    // A null cache, a null company list and an empty list all count as having no company, so the
    // user is sent to registration whenever the cache holds no contact info.
    if (cache == null || cache.mCompanies == null || cache.mCompanies.size() == 0) {
      StatisticsManager.getInstance().logEvent("company_register");
      Intent intent = new Intent(fragment.getActivity(), RegistCompanyActivity.class);
      fragment.startActivity(intent);
    } else {
      Intent intent = new Intent(fragment.getActivity(), CompanyListActivity.class);
      fragment.startActivity(intent);
    }
  }
}
