/*
 * Hosts a chain of contact-picking fragments in one container and keeps the selection they share,
 * which is shown as a horizontal avatar strip above a count label and an OK button. onCreate
 * registers for EventBus user-info events, reads every option from the Intent, builds the bottom
 * bar and then opens one of three starting fragments; readIntent has to run before initViews,
 * because initViews reads the title, button text, display type and counter style. Fragments call
 * back through the SelectContactHost methods to add or remove persons, and each change refreshes
 * the strip, the counter and the OK button's enabled state. A single tap goes to
 * onClickSingleDisplay, which either returns a person id to the caller or shares a file, workflow,
 * image or text into a private or group chat.
 */
package com.valtarix.moa.contact.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valtarix.moa.BaseActivity;
import com.valtarix.moa.R;
import com.valtarix.moa.account.AccountInfoManager;
import com.valtarix.moa.contact.api.ContactUtils;
import com.valtarix.moa.contact.data.Department;
import com.valtarix.moa.contact.data.Person;
import com.valtarix.moa.contact.userinfo.MGroupInfo;
import com.valtarix.moa.contact.userinfo.MUserInfo;
import com.valtarix.moa.contact.userinfo.UserInfoManager;
import com.valtarix.moa.im.data.MImageInfo;
import com.valtarix.moa.im.group.GroupRequestManager;
import com.valtarix.moa.im.utils.RongIMHelper;
import com.valtarix.moa.widget.ShareDialog;
import com.valtarix.moa.workflow.data.MWorkflowInfo;
import com.valtarix.moa.workflow.myfiles.data.MFileInfo;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectContactActivity extends BaseActivity implements SelectContactHost {
    /**
     * Result-type codes the caller passes as "param_intent_result_type"; within this class only
     * RESULT_TYPE_JOINGROUP is compared against resultType, in onCreate.
     */
    public static final int RESULT_TYPE_CREATEGROUP = 0;
    public static final int RESULT_TYPE_JOINGROUP = 1;
    public static final int RESULT_TYPE_WORKFLOW = 2;
    public static final int RESULT_TYPE_QUITGROUP = 3;
    public static final int RESULT_TYPE_MYFILE_SHARE = 4;

    BaseContactFragment currentFragment;
    /**
     * Insertion-ordered set, so adapter position i is the i-th element of toArray() and new
     * persons always land at the end of the strip; adding a person already present leaves the set
     * unchanged.
     */
    LinkedHashSet<Person> selectedPersons;
    private Button okButton;
    private TextView countText;
    private View bottomView;

    private String presetText;
    private String okText;
    private String companyId;
    /**
     * numStyle 1 shows "(n)", numStyle 0 shows "(n/max)", and any other value leaves the counter
     * text as it is; maxChoiceNum defaults to 999 when the Intent has no cap.
     */
    private int numStyle;
    private int maxChoiceNum;

    private String pageTitle;

    /**
     * Bit flags from the Intent; the value with bit 2 set hides the bottom bar, and goToStep
     * copies the whole value into every fragment's arguments.
     */
    private int displayType;

    private RecyclerView selectedList;

    SelectedPersonAdapter selectedAdapter;
    /**
     * Stub persons that carry only mUid, built from "param_intent_exclude_person_ids"; the field
     * stays null when that extra is missing or empty.
     */
    private ArrayList<Person> excludePersons;
    /**
     * Ids the caller marks as already chosen; they never enter selectedPersons and are only
     * consulted by the isAlreadyIn checks and getExcludeIds, and the field may be null.
     */
    ArrayList<String> hasSelectedIds;
    int resultType;

    String fromGroupId;
    MFileInfo fileInfo;
    MWorkflowInfo workflowInfo;
    MImageInfo imageInfo;
    /**
     * Request ids held so onDestroy can cancel outstanding GroupRequestManager calls.
     */
    Integer listenerId;
    Integer secondListenerId;
    Integer pendingId;

    @Override
    public void onClickSingleDisplay(Object data) {
        String headImageUrl;
        String name;
        String singleId;
        Conversation.ConversationType conversationType;
        List<String> groupImagUrl = null;
        if (!TextUtils.isEmpty(companyId)) {
            Intent intent = new Intent();
            // Company mode casts the tapped item straight to Person, so the organization fragment
            // is expected to deliver persons here.
            intent.putExtra("param_intent_person_id", ((Person) data).mUid);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            if (data instanceof Person) {
                headImageUrl = ((Person) data).mImageUrl;
                name = ((Person) data).mName;
                singleId = ((Person) data).mUid;
                conversationType = Conversation.ConversationType.PRIVATE;
                if (!TextUtils.isEmpty(singleId)) {
                    // Only person rows are checked against the signed-in user id; groups have no
                    // such check.
                    if (singleId.equals(AccountInfoManager.INSTANCE.getUserID())) {
                        Toast.makeText(this, "不能选择自己", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            } else if (data instanceof MGroupInfo) {
                groupImagUrl = ((MGroupInfo) data).mImgUrls;
                name = ((MGroupInfo) data).mGroupName;
                singleId = ((MGroupInfo) data).mGroupId;
                conversationType = Conversation.ConversationType.GROUP;
                headImageUrl = null;
            } else {
                // Any other item type is ignored, so nothing is shown and the activity stays open.
                return;
            }
            if (fileInfo != null && data != null) {
                String filename = fileInfo.name;
                ShareDialog dialog = ShareDialog.createDialog(this);
                // For a person groupImagUrl stays null, and for a group headImageUrl is null, so
                // at most one recipient setter runs; a person with no avatar URL gets neither.
                if (headImageUrl != null) {
                    dialog.setSendTo(name, headImageUrl);
                }
                if (groupImagUrl != null) {
                    dialog.setSendToGroup(name, groupImagUrl);
                }
                dialog.setContentAndDesc("[文件] " + filename, null)
                        .setPositiveButton("发送", new CollectedFileShareListener(this, singleId, conversationType))
                        .setNegativeButton("取消", null).show();
            } else if (workflowInfo != null && data != null) {
                String title = workflowInfo.processName;
                String description = workflowInfo.summary;
                ShareDialog dialog = ShareDialog.createDialog(this);
                if (headImageUrl != null) {
                    dialog.setSendTo(name, headImageUrl);
                }
                if (groupImagUrl != null) {
                    dialog.setSendToGroup(name, groupImagUrl);
                }
                dialog.setContentAndDesc("[流程] " + title, description)
                .setPositiveButton("发送", new WorkflowShareListener(this, singleId, conversationType))
                .setNegativeButton("取消", null).show();
            } else if (!TextUtils.isEmpty(presetText) && data != null) {
                TextMessage message = TextMessage.obtain(presetText);
                RongIMHelper.sendTextMessage(Message.obtain(singleId,
                        conversationType, message), AccountInfoManager.INSTANCE.getUserName() + ":" + presetText, null);
                Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
                finish();
            } else if (imageInfo != null && data != null) {
                ShareDialog dialog = ShareDialog.createDialog(this);
                if (headImageUrl != null) {
                    dialog.setSendTo(name, headImageUrl);
                }
                if (groupImagUrl != null) {
                    dialog.setSendToGroup(name, groupImagUrl);
                }
                dialog.setImageUri(Uri.parse(imageInfo.mThumUri))
                .setPositiveButton("发送", new ImageShareListener(this, singleId, conversationType))
                .setNegativeButton("取消", null).show();
            }
        }
    }

    @Override
    public void excludePerson(ArrayList<Person> persons) {
        if (excludePersons != null && excludePersons.size() > 0 && persons != null && persons.size() > 0) {
            for (int i = 0; i < excludePersons.size(); i++) {
                persons.remove(excludePersons.get(i));
            }
        }
    }

    @Override
    public ArrayList<String> getExcludeIds() {
        ArrayList<String> excludeIds = new ArrayList<>();
        if (hasSelectedIds != null && hasSelectedIds.size() > 0) {
            excludeIds.addAll(hasSelectedIds);
        }
        if (excludePersons != null && excludePersons.size() > 0) {
            for (Person person : excludePersons) {
                excludeIds.add(person.mUid);
            }
        }
        return excludeIds;
    }

    @Override
    public void onSwitchFragment(String tag, Bundle args) {
        // Both overloads push the new fragment onto the back stack, so Back returns to the
        // previous step; only the animation flag differs.
        goToStep(tag, args, true, true);
    }

    @Override
    public void onSwitchFragment(String tag, Bundle args, boolean showAnim) {
        goToStep(tag, args, true, showAnim);
    }

    @Override
    public LinkedHashSet<Person> getList() {
        return selectedPersons;
    }

    @Override
    public boolean putList(Set<Person> persons) {
        boolean add = true;
        if (persons.size() + selectedPersons.size() > maxChoiceNum) {
            add = false;
        } else {
            selectedPersons.addAll(persons);
            selectedAdapter.notifyDataSetChanged();
            if (selectedPersons != null && selectedPersons.size() > 0) {
                // Scrolls to the last avatar so the newest additions stay visible.
                selectedList.getLayoutManager().scrollToPosition(selectedAdapter.getItemCount() - 1);
            }
            updateCountText();
        }
        return add;
    }

    @Override
    public boolean isAlreadyIn(Department department) {
        // Checks against the caller's preset ids, not against the current selection.
        return ContactUtils.allPersonsInUids(department, hasSelectedIds);
    }

    @Override
    public boolean isAlreadyIn(String id) {
        // Consults hasSelectedIds only; a person picked in this session is not reported as already
        // in.
        boolean contains = false;
        if (hasSelectedIds != null && hasSelectedIds.size() > 0 && hasSelectedIds.contains(id)) {
            contains = true;
        }
        return contains;
    }

    @Override
    public void removeList(Set<Person> persons) {
        // The strip and counter are refreshed only when at least one person was actually removed.
        if (selectedPersons.removeAll(persons)) {
            selectedAdapter.notifyDataSetChanged();
            if (selectedPersons != null && selectedPersons.size() > 0) {
                selectedList.getLayoutManager().scrollToPosition(selectedAdapter.getItemCount() - 1);
            }
            updateCountText();
        }
    }

    @Override
    public boolean putPerson(Person person) {
        boolean add = true;
        // Refused once the cap is reached. Re-adding a person already in the set still returns
        // true, but the set does not grow and no row is inserted.
        if (selectedPersons.size() >= maxChoiceNum) {
            add = false;
        } else {
            // LinkedHashSet appends new elements, so the inserted row is always at index size - 1.
            if (selectedPersons.add(person)) {
                selectedAdapter.notifyItemInserted(selectedPersons.size() - 1);
            }
            if (selectedPersons != null && selectedPersons.size() > 0) {
                selectedList.getLayoutManager().scrollToPosition(selectedAdapter.getItemCount() - 1);
            }
            updateCountText();
        }
        return add;
    }

    @Override
    public void removePerson(Person person) {
        // A full refresh is used because the removed person's position in the set is not known
        // here.
        if (selectedPersons.remove(person)) {
            selectedAdapter.notifyDataSetChanged();
            if (selectedPersons != null && selectedPersons.size() > 0) {
                selectedList.getLayoutManager().scrollToPosition(selectedAdapter.getItemCount() - 1);
            }
            updateCountText();
        }
    }

    /**
     * Reads the activity's selectedPersons directly and keeps no copy, so every set change needs
     * one of the notify calls made by the host methods.
     */
    class SelectedPersonAdapter extends RecyclerView.Adapter {
        // 供外部监听器访问所属 Activity
        final SelectContactActivity activity = SelectContactActivity.this;

        private Context context;

        public SelectedPersonAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            SelectedPersonViewHolder holder = new SelectedPersonViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.selected_person_listitem, viewGroup, false));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder t, int position) {
            // Converts the set to an array on every bind to reach the element at this position;
            // for example, position 2 is the third person added.
            Person person = (Person) selectedPersons.toArray()[position];
            // When cached user info exists, its image URL overwrites the one on the Person, so the
            // strip shows the latest known avatar.
            MUserInfo userInfo = UserInfoManager.getInstance().getUserInfo(person.mUid, false);
            if (userInfo != null) {
                person.mImageUrl = userInfo.mImgUrl;
            }
           // Empty or failing URLs fall back to the default avatar, and images are drawn with a
           // corner radius of 20 and cached in memory and on disk.
           ImageLoader.getInstance().displayImage(person.mImageUrl, ((SelectedPersonViewHolder) t).avatarView, new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.icon_default_avatar).showImageOnFail(R.drawable.icon_default_avatar)
                    .displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(20)).resetViewBeforeLoading(false)
                    .cacheInMemory(true).cacheOnDisk(true)
                    .build());
            ((SelectedPersonViewHolder) t).itemView.setOnClickListener(new PersonRemoveListener(this, person, position));
        }

        @Override
        public int getItemCount() {
            // The null guard covers calls made before readIntent has created the set.
            return selectedPersons == null ? 0 : selectedPersons.size();
        }

        private class SelectedPersonViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarView;

            public SelectedPersonViewHolder(View itemView) {
                super(itemView);
                avatarView = (ImageView) itemView.findViewById(R.id.selected_person_avatar);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before the Intent is read, and onDestroy undoes it. The start screen
        // is a group list when a group id is given and the mode is not join-group, the
        // organization tree when a company id is given, and the default list otherwise. None of
        // them is added to the back stack, so Back on the first screen leaves the activity.
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.select_contact_activity);
        readIntent();
        initViews();
        if (!TextUtils.isEmpty(fromGroupId) && resultType != RESULT_TYPE_JOINGROUP) {
            Bundle args = new Bundle();
            args.putString("param_intent_from_groupid", fromGroupId);
            goToStep("SelectGroupFragment", args, false, false);
        } else if (!TextUtils.isEmpty(companyId)) {
            Bundle args = new Bundle();
            args.putSerializable("param_intent_company_id", companyId);
            args.putSerializable("param_intent_select_contact_display_type", 2);
            goToStep("SelectOrganizationFragment", args, false, false);
        } else {
            goToStep("SelectDefaultFragment", new Bundle(), false, false);
        }
    }

    private void readIntent() {
        // Falls back to R.string.confirm for the button text, R.string.select_contact for the
        // title, 0 for the counter style, 999 for the cap and -1 for the result type when an extra
        // is missing.
        Intent intent = getIntent();
        // The selection always starts empty; earlier choices arrive only as ids in hasSelectedIds.
        selectedPersons = new LinkedHashSet<>();
        hasSelectedIds = intent.getStringArrayListExtra("param_intent_has_selected_ids");
        ArrayList<String> excludeIds = intent.getStringArrayListExtra("param_intent_exclude_person_ids");
        if (excludeIds != null && excludeIds.size() > 0) {
            excludePersons = new ArrayList<>();
            for (String excludeId : excludeIds) {
                Person person = new Person();
                person.mUid = excludeId;
                excludePersons.add(person);
            }
        }
        okText = intent.getStringExtra("param_intent_ok_text");
        if (TextUtils.isEmpty(okText)) {
            okText = getResources().getString(R.string.confirm);
        }
        numStyle = intent.getIntExtra("param_intent_num_style", 0);
        maxChoiceNum = intent.getIntExtra("param_intent_choice_maxnum", 999);
        resultType = intent.getIntExtra("param_intent_result_type", -1);
        fromGroupId = intent.getStringExtra("param_intent_from_groupid");
        fileInfo = (MFileInfo) intent.getSerializableExtra("param_intent_from_mfile");
        workflowInfo = (MWorkflowInfo) intent.getSerializableExtra("param_intent_from_mworkflow");
        imageInfo = (MImageInfo) intent.getSerializableExtra("param_intent_from_mimage");
        presetText = intent.getStringExtra("param_intent_from_mtext");
        displayType = intent.getIntExtra("param_intent_select_contact_display_type", 0);
        companyId = intent.getStringExtra("param_intent_company_id");
        pageTitle = intent.getStringExtra("param_intent_page_title");
        if (TextUtils.isEmpty(pageTitle)) {
            pageTitle = getResources().getString(R.string.select_contact);
        }
    }

    private void initViews() {
        // The strip scrolls horizontally, and the first updateCountText call disables OK and, with
        // the defaults, shows "(0/999)".
        setHeaderTitle(pageTitle);
        bottomView = findViewById(R.id.select_contact_bottom);
        selectedAdapter = new SelectedPersonAdapter(this);
        selectedList = (RecyclerView) findViewById(R.id.select_contact_selected_list);
        selectedList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        selectedList.setAdapter(selectedAdapter);
        countText = (TextView) findViewById(R.id.select_contact_count);
        okButton = (Button) findViewById(R.id.select_contact_ok);
        okButton.setText(okText);
        okButton.setOnClickListener(new BottomActionListener(this));
        updateCountText();
        // display type bit 2 hides the bottom bar
        if ((displayType & 2) == 2) {
            bottomView.setVisibility(View.GONE);
        } else {
            bottomView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Pending group requests are cancelled and their ids cleared so that callbacks do not
        // reach a finished activity, and the EventBus registration from onCreate is removed.
        super.onDestroy();
        if (listenerId != null) {
            GroupRequestManager.getInstance().cancelRequest(listenerId);
            listenerId = null;
        }
        if (secondListenerId != null) {
            GroupRequestManager.getInstance().cancelRequest(secondListenerId);
            secondListenerId = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 1) {
            finish();
        } else if (requestCode == 1 && resultCode == 2) {
            onClickSingleDisplay(data.getSerializableExtra("param_intent_group"));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MUserInfo info) {
        if (info != null && selectedPersons != null && selectedPersons.size() > 0) {
            Object[] personArray = selectedPersons.toArray();
            boolean isOK = false;
            int i = 0;
            while (i < selectedPersons.size()) {
                Person person = (Person) personArray[i];
                if (person.mUid.equals(info.mUserId)) {
                    person.mImageUrl = info.mImgUrl;
                    isOK = true;
                    break;
                }
                i++;
            }
            if (isOK) {
                selectedAdapter.notifyItemChanged(i);
            }
        }
    }

    private void updateOkButton() {
        // OK is enabled only while at least one person is selected.
        if (selectedPersons != null && selectedPersons.size() > 0) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }
    }

    /**
     * Every fragment receives displayType and pageTitle, written into args before the tag is read,
     * so values the caller put under those keys are overwritten. The tag picks the fragment class
     * and how it is wired back to this host. The transaction replaces the container and commits
     * even after state has been saved. A null or unknown tag changes nothing and keeps
     * currentFragment as it was.
     */
    public void goToStep(String tag, Bundle args, boolean addToBackStack, boolean showAnim) {
        BaseContactFragment fragment = null;
        args.putInt("param_intent_select_contact_display_type", displayType);
        args.putString("param_intent_page_title", pageTitle);
        if (tag != null) {
            if (tag.equals("SelectDefaultFragment")) {
                fragment = new SelectDefaultFragment();
                ((SelectDefaultFragment) fragment).setCallback(this);
                fragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (addToBackStack) {
                    // The back-stack entry is named after the tag.
                    transaction.addToBackStack(tag);
                }
                if (showAnim) {
                    // New screens slide in from the right and the old one leaves to the left; the
                    // last two animations reverse this when the entry is popped.
                    transaction.setCustomAnimations(R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left,
                            R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
                }
                transaction.replace(R.id.select_contact_fragment_container, fragment, tag);
                transaction.commitAllowingStateLoss();
            } else if (tag.equals("SelectOrganizationFragment")) {
                fragment = new SelectOrganizationFragment();
                ((SelectOrganizationFragment) fragment).setSelectListener(this);
                fragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (addToBackStack) {
                    transaction.addToBackStack(tag);
                }
                if (showAnim) {
                    transaction.setCustomAnimations(R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left,
                            R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
                }
                transaction.replace(R.id.select_contact_fragment_container, fragment, tag);
                transaction.commitAllowingStateLoss();
            } else if (tag.equals("SelectContactSearchFragment")) {
                fragment = new SearchContactFragment();
                ((SearchContactFragment) fragment).setHost(this);
                fragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (addToBackStack) {
                    transaction.addToBackStack(tag);
                }
                if (showAnim) {
                    transaction.setCustomAnimations(R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left,
                            R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
                }
                transaction.replace(R.id.select_contact_fragment_container, fragment, tag);
                transaction.commitAllowingStateLoss();
            }else if (tag.equals("SelectGroupFragment")) {
                fragment = new SelectGroupFragment();
                ((SelectGroupFragment) fragment).setCallback(this);
                fragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (addToBackStack) {
                    transaction.addToBackStack(tag);
                }
                if (showAnim) {
                    transaction.setCustomAnimations(R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left,
                            R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
                }
                transaction.replace(R.id.select_contact_fragment_container, fragment, tag);
                transaction.commitAllowingStateLoss();
            } else if (tag.equals("SelectCollectedPersonFragment")) {
                fragment = new CollectedPersonsFragment();
                ((CollectedPersonsFragment) fragment).setCallback(this);
                fragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (addToBackStack) {
                    transaction.addToBackStack(tag);
                }
                if (showAnim) {
                    transaction.setCustomAnimations(R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left,
                            R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
                }
                transaction.replace(R.id.select_contact_fragment_container, fragment, tag);
                transaction.commitAllowingStateLoss();
            } else if (tag.equals("SelectCollectedGroupFragment")) {
                fragment = new CollectedGroupFragment();
                ((CollectedGroupFragment) fragment).setListener(this);
                fragment.setArguments(args);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                if (addToBackStack) {
                    transaction.addToBackStack(tag);
                }
                if (showAnim) {
                    transaction.setCustomAnimations(R.anim.foundation_move_in_from_right, R.anim.foundation_move_out_of_left,
                            R.anim.foundation_move_in_from_left, R.anim.foundation_move_out_of_right);
                }
                transaction.replace(R.id.select_contact_fragment_container, fragment, tag);
                transaction.commitAllowingStateLoss();
            }
        }
        if (fragment != null) {
            currentFragment = fragment;
        }
    }

    private void updateCountText() {
        // Every count update also re-evaluates the OK button, so callers need not call
        // updateOkButton themselves.
        if (numStyle == 1) {
            countText.setText("(" + selectedPersons.size() + ")");
        } else if (numStyle == 0) {
            countText.setText("(" + selectedPersons.size() + "/" + maxChoiceNum + ")");
        }
        updateOkButton();
    }

    @Override
    public void onBackPressed() {
        if (!goBackStackMain()) {
            super.onBackPressed();
        }
    }

    public boolean goBackStackMain() {
        // Returns true whenever there was an entry to pop. It then tries to point currentFragment
        // at a fragment chosen by the back-stack count as an index into the manager's fragment
        // list; any exception is swallowed, which leaves currentFragment unchanged.
        FragmentManager fragmentManger = getSupportFragmentManager();
        boolean isStack = false;
        if (fragmentManger.getBackStackEntryCount() > 0) {
            isStack = true;
            fragmentManger.popBackStack();
            try {
                List<Fragment> fragments = fragmentManger.getFragments();
                if (fragments != null && fragments.size() > 0 && fragmentManger.getBackStackEntryCount() > 0) {
                    currentFragment = (BaseContactFragment)fragments.get(fragmentManger.getBackStackEntryCount() - 1);
                }
            } catch (Exception e) {
            }
        }
        return isStack;
    }

    @Override
    protected void onHeaderLeftClick() {
        onBackPressed();
    }
}
