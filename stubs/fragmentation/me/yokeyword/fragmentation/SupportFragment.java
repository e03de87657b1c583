// Stand-in for Fragmentation's me.yokeyword.fragmentation.SupportFragment (no registry serves the
// library): visibility callbacks (onSupportVisible / onLazyInitView) and child root loading.
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Works out visibility from resume, hidden and user-visible-hint changes plus the parent's
 * visibility, and on each change calls onSupportVisible (and, the first time, onLazyInitView with
 * the onCreate bundle) or onSupportInvisible, then re-checks child SupportFragments once added;
 * all three hooks are empty here.
 */
public class SupportFragment extends Fragment implements ISupportFragment {

    private boolean mResumed;
    private boolean mSupportVisible;
    private boolean mFirstVisible = true;
    private Bundle mSavedInstanceState;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        mResumed = true;
        dispatchSupportVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        mResumed = false;
        dispatchSupportVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchSupportVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        dispatchSupportVisible();
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public void onLazyInitView(@Nullable Bundle savedInstanceState) {
    }

    @Override
    public boolean isSupportVisible() {
        return mSupportVisible;
    }

    /**
     * Adds toFragment to containerId of this fragment's child fragment manager, tagged with its
     * class name.
     */
    public void loadRootFragment(int containerId, ISupportFragment toFragment) {
        FragmentManager fm = getChildFragmentManager();
        Fragment to = (Fragment) toFragment;
        FragmentTransaction ft = fm.beginTransaction().add(containerId, to, to.getClass().getName());
        Fragmentation.commit(fm, ft, "loadRootFragment()");
    }

    /**
     * Visible means resumed, not hidden, user-visible and inside a visible parent. A change calls
     * onSupportVisible (then onLazyInitView the first time) or onSupportInvisible, and is passed
     * on to the child fragments.
     */
    void dispatchSupportVisible() {
        boolean visible = mResumed && !isHidden() && getUserVisibleHint() && isParentVisible();
        if (visible == mSupportVisible) {
            return;
        }
        mSupportVisible = visible;
        if (visible) {
            onSupportVisible();
            if (mFirstVisible) {
                mFirstVisible = false;
                onLazyInitView(mSavedInstanceState);
            }
        } else {
            onSupportInvisible();
        }
        if (isAdded()) {
            for (Fragment child : getChildFragmentManager().getFragments()) {
                if (child instanceof SupportFragment) {
                    ((SupportFragment) child).dispatchSupportVisible();
                }
            }
        }
    }

    private boolean isParentVisible() {
        Fragment parent = getParentFragment();
        if (parent == null) {
            return true;
        }
        if (parent instanceof SupportFragment) {
            return ((SupportFragment) parent).isSupportVisible();
        }
        return parent.isResumed() && !parent.isHidden() && parent.getUserVisibleHint();
    }
}
