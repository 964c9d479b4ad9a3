/*
 * Base activity that lets nested fragments start activities for a result and get that result back.
 * startFragmentForResult works out how deep the fragment sits and stores depth plus one above a
 * 12-bit request code. onActivityResult splits the code again, looks up a fragment from the upper
 * part and passes it the lower 12 bits with the result. A code whose upper part is zero goes to
 * the normal activity handling.
 */
package com.valtarix.moa.im.ui;

import android.content.Intent;
import android.support.v4.app.Fragment;

// Request codes carry the requesting child fragment's position in the bits above the lower 12.
public abstract class FragmentRequestActivity extends BaseActivity2 {
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        // Shifting right by 12 drops the fragment's own code. For example, 0x2005 gives 2 here and
        // 5 in the lower bits below.
        int requestCode = reqCode >> 12;
        // A zero upper part means startFragmentForResult did not pack this code.
        if (requestCode != 0) {
            Fragment fragment = findFragmentByRequestIndex(requestCode - 1, this);
            int fragmentRequestCode = reqCode & 4095;
            // If no fragment is found, the result is dropped and not passed to super.
            if (fragment != null) {
                fragment.onActivityResult(fragmentRequestCode, resultCode, data);
                return;
            }
            return;
        }
        super.onActivityResult(reqCode, resultCode, data);
    }

    public void startFragmentForResult(Fragment fragment, Intent intent, int requestCode) {
        int i = 1;
        int fragmentLevel = findFragmentDepth(0, fragment, this);
        // Only depths 0 to 15 are accepted, so the stored value depth plus one runs from 1 to 16.
        if (fragmentLevel > 16 - 1) {
            throw new RuntimeException("DispatchFragment only support 16 fragments。");
        }
        // A code of -1 starts the activity unpacked, and the platform then returns no result.
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        // Any bit above the lower 12 is rejected, including the sign bit of a negative code, which
        // leads to the exception below.
        if (((-4096) & requestCode) != 0) {
            i = 0;
        }
        if (i != 0) {
            // For example, depth 1 and code 5 give (2 << 12) + 5 = 8197.
            int packedRequestCode = ((fragmentLevel + 1) << 12) + (requestCode & 4095);
            startActivityForResult(intent, packedRequestCode);
            return;
        }
        throw new IllegalArgumentException("Can only use lower 12 bits for requestCode");
    }

    /**
     * Returns level plus one when the target is a child of superiorFragment. Otherwise it recurses
     * into the first child listed, so only the first child at each level is examined. It returns 0
     * when nothing matches or a child list is missing.
     */
    private int findFragmentDepth(int level, Fragment targetFragment, Fragment superiorFragment) {
        if (superiorFragment == null || superiorFragment.getChildFragmentManager() == null || superiorFragment.getChildFragmentManager().getFragments() == null) {
            return 0;
        }
        for (Fragment fragment : superiorFragment.getChildFragmentManager().getFragments()) {
            if (targetFragment == fragment) {
                return level + 1;
            }
            return findFragmentDepth(level + 1, targetFragment, fragment);
        }
        return 0;
    }

    /**
     * Decrements requestIndex for each child visited and returns the child at which it reaches
     * zero. It descends into the first child that has children of its own. An index of zero
     * returns the fragment passed in, and the walk gives null if the index runs past the list.
     */
    private Fragment findFragmentByRequestIndex(int requestIndex, Fragment fragment) {
        if (requestIndex != 0) {
            for (Fragment frag : fragment.getChildFragmentManager().getFragments()) {
                requestIndex--;
                if (requestIndex == 0) {
                    return frag;
                }
                if (frag.getChildFragmentManager().getFragments() != null
                        && frag.getChildFragmentManager().getFragments().size() > 0) {
                    return findFragmentByRequestIndex(requestIndex, frag);
                }
            }
            return null;
        }
        return fragment;
    }
}
