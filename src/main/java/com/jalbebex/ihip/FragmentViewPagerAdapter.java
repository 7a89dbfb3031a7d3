package com.jalbebex.ihip;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Shows the given fragments as the pages of a ViewPager. A page's fragment is added to the
 * FragmentManager without a container and its view is put into the pager. The fragments are
 * removed again when the pager leaves the window, since the screen that owns the pager makes new
 * ones each time its view is created.
 */
public class FragmentViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

    /**
     * Told which page is shown after every page change, by a swipe or by setCurrentItem.
     */
    public interface OnExtraPageChangeListener {
        void onExtraPageSelected(int position);
    }

    private FragmentManager fragmentManager;
    private List<Fragment> fragments;
    private OnExtraPageChangeListener onExtraPageChangeListener;

    public FragmentViewPagerAdapter(FragmentManager fragmentManager, ViewPager viewPager,
                                    List<Fragment> fragments, OnExtraPageChangeListener onExtraPageChangeListener) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
        this.onExtraPageChangeListener = onExtraPageChangeListener;
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
        viewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                removeFragments();
            }
        });
    }

    public void setOnExtraPageChangeListener(OnExtraPageChangeListener onExtraPageChangeListener) {
        this.onExtraPageChangeListener = onExtraPageChangeListener;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((Fragment) object).getView();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = fragments.get(position);
        if (!fragment.isAdded()) {
            fragmentManager.beginTransaction().add(fragment, null).commitAllowingStateLoss();
            // Runs the add now, so the fragment's view exists below.
            fragmentManager.executePendingTransactions();
        }
        View view = fragment.getView();
        if (view.getParent() == null) {
            container.addView(view);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment stays added; instantiateItem puts its view back.
        container.removeView(((Fragment) object).getView());
    }

    @Override
    public void onPageSelected(int position) {
        // The owner sets its listener after making the adapter, so an early page change finds none.
        if (onExtraPageChangeListener != null) {
            onExtraPageChangeListener.onExtraPageSelected(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void removeFragments() {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        boolean anyAdded = false;
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                ft.remove(fragment);
                anyAdded = true;
            }
        }
        // Nothing is added any more once the activity is destroyed, and then nothing is committed.
        if (anyAdded) {
            ft.commitAllowingStateLoss();
        }
    }
}
