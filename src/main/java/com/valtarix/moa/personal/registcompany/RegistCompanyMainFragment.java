/*
 * Runs the main registration form for company name, abbreviation, industry and area. Its view is
 * rebuilt whenever the step returns from the back stack. onCreateView empties the fields, and
 * onResume refills them from the activity's shared selections and from the text that onStop saved.
 * Clicking the industry and area rows opens the selection steps. updateDotVisibility and
 * updateNextButton derive the abbreviation marker and the button state from the current text.
 */
package com.valtarix.moa.personal.registcompany;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valtarix.moa.R;
import com.valtarix.moa.account.request.AccountRequestManager;
import com.valtarix.moa.remotecontrol.data.RemoteCtrlData;

public class RegistCompanyMainFragment extends RegistCompanyBaseFragment {
    /**
     * This is the message code that MainFragmentHandler answers with a RemoteControlManager
     * refresh.
     */
    static int refreshWhat = 1;
    private View abbrDot;
    EditText abbrEdit;
    RemoteCtrlData.AreaItem area;
    private View areaContainer;
    TextView areaText;
    EditText nameEdit;
    private String savedAbbr;
    private String savedName;
    private Button nextButton;
    RemoteCtrlData.IndustryItem industry;
    private View industryContainer;
    TextView industryText;
    /**
     * The handler is created in the constructor, so it is bound to the looper of the thread that
     * instantiates the fragment.
     */
    Handler handler;

    private RemoteCtrlData.ProvinceItem province;
    private View rootView;
    private void bindViews() {
        nameEdit = ((EditText) rootView.findViewById(R.id.regist_company_name_et));
        industryContainer = rootView.findViewById(R.id.registcompany_hangye_container);
        abbrDot = rootView.findViewById(R.id.regist_company_abbr_dot);
        nextButton = ((Button) rootView.findViewById(R.id.btn_registcompany_nextstep));
        abbrEdit = ((EditText) rootView.findViewById(R.id.regist_company_abbr_et));
        industryText = ((TextView) rootView.findViewById(R.id.registcompany_hangye_tv));
        areaContainer = rootView.findViewById(R.id.registcompany_diqu_container);
        areaText = ((TextView) rootView.findViewById(R.id.registcompany_diqu_tv));
    }

    private void bindListeners() {
        industryContainer.setOnClickListener(new IndustryClickListener(this));
        areaContainer.setOnClickListener(new AreaClickListener(this));
        if (nameEdit != null) {
            nameEdit.addTextChangedListener(new NameTextWatcher(this));
        }

        if (abbrEdit != null)
            abbrEdit.addTextChangedListener(new AbbrTextWatcher(this));
        if (nextButton != null)
            nextButton.setOnClickListener(new CreateCompanyClickListener(this));
    }

    @Override
    public void onViewStateRestored(Bundle paramBundle) {
        super.onViewStateRestored(paramBundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        fillFields();
    }

    private void fillFields() {
        industry = ((RegistCompanyActivity) getActivity()).selectedIndustry;
        area = ((RegistCompanyActivity) getActivity()).selectedArea;
        province = ((RegistCompanyActivity) getActivity()).selectedProvince;
        savedName = ((RegistCompanyActivity) getActivity()).companyName;
        savedAbbr = ((RegistCompanyActivity) getActivity()).abbreviation;
        // Empty shared values leave the just-cleared views blank rather than overwriting them.
        if ((industry != null) && (!TextUtils.isEmpty(industry.mName)))
            industryText.setText(industry.mName);
        // The area text needs both the area and its province to be named. Example: province P and
        // area A show as "P-A".
        if (((area != null) && (!TextUtils.isEmpty(area.mName)) && (province != null) && (!TextUtils.isEmpty(province.mName)))) {
            areaText.setText(province.mName + "-" + area.mName);
        }
        if (!TextUtils.isEmpty(savedName))
            nameEdit.setText(savedName);
        if (!TextUtils.isEmpty(savedAbbr))
            abbrEdit.setText(savedAbbr);
        getRightButton().setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recorded request id is cancelled and cleared when the view goes away.
        if (pendingRequestId != null) {
            AccountRequestManager.getInstance().cancel(pendingRequestId.intValue());
            pendingRequestId = null;
        }
    }

    private void clearFields() {
        if (nameEdit != null)
            nameEdit.setText("");
        if (abbrEdit != null)
            abbrEdit.setText("");
        if (industryText != null)
            industryText.setText("");
        if (areaText != null)
            areaText.setText("");
    }

    @Override
    public void onStop() {
        // Saving the text here lets the rebuilt view restore it, since onCreateView empties both
        // fields.
        super.onStop();
        ((RegistCompanyActivity) getActivity()).companyName = nameEdit.getText().toString();
        ((RegistCompanyActivity) getActivity()).abbreviation = abbrEdit.getText().toString();
    }

    /**
     * This is the id of an outstanding AccountRequestManager request, or null when none is
     * recorded.
     */
    Integer pendingRequestId = null;

    /**
     * The abbreviation marker is visible for names over 8 characters and otherwise invisible,
     * which keeps its space. Example: a 9-character name shows it and an 8-character name does
     * not.
     */
    final void updateDotVisibility() {
        if (abbrDot != null) {
            String companyName = nameEdit.getText().toString();
            if (!TextUtils.isEmpty(companyName) && companyName.length() > 8) {
                abbrDot.setVisibility(View.VISIBLE);
            } else {
                abbrDot.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Next is enabled when the name is non-empty and either has at most 8 characters or an
     * abbreviation is entered. Example: a 6-character name alone enables it; a 12-character name
     * also needs an abbreviation.
     */
    final void updateNextButton() {
        if (nameEdit != null && !TextUtils.isEmpty(nameEdit.getText().toString())
                && (nameEdit.getText().toString().length() <= 8
                || (abbrEdit != null && !TextUtils.isEmpty(abbrEdit.getText().toString())))) {
            if (nextButton != null) {
                nextButton.setEnabled(true);
            }
        } else {
            if (nextButton != null) {
                nextButton.setEnabled(false);
            }
        }
    }

    public RegistCompanyMainFragment() {
        handler = new MainFragmentHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        updateHeaderTitle("创建团队");
        rootView = inflater.inflate(R.layout.regist_company_main_layout, container, false);

        bindViews();
        bindListeners();
        // Clearing runs after the watchers are attached, so they fire with empty text before
        // onResume restores the saved values.
        clearFields();
        return rootView;
    }

    /**
     * Returns true when any of the four fields has text. The industry and area text count too, so
     * a selection alone is enough to trigger the discard prompt.
     */
    public boolean hasUnsavedInput() {
        return (!TextUtils.isEmpty(nameEdit.getText().toString()))
                || (!TextUtils.isEmpty(abbrEdit.getText().toString()))
                || (!TextUtils.isEmpty(industryText.getText().toString()))
                || (!TextUtils.isEmpty(areaText.getText().toString()));
    }
}
