package com.nortara.mobileclient.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter backed by a list of fragments, keeping weak references
 * to the instantiated ones.
 */

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
  /**
   * getCount() reports count on its own, separate from fragments.size(). getItem reads the list by index, so a
   * count larger than the list throws IndexOutOfBoundsException.
   */
  private int count;

  private List<Fragment> fragments = new ArrayList<>();

  public FragmentListPagerAdapter(FragmentManager fragmentManager,
                                  int count,
                                  List<Fragment> fragments) {
    super(fragmentManager);
    this.count = count;
    this.fragments = fragments;
  }

  /**
   * The references are weak, so tracking a fragment never keeps it alive. An entry is put in instantiateItem
   * and removed in destroyItem for the same position.
   */
  private final SparseArray<WeakReference<Fragment>> fragmentRefs =
    new SparseArray<>();

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    fragmentRefs.remove(position);
    super.destroyItem(container, position, object);
    }


    @Override
    public int getCount() {
      return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Fragment fragment = (Fragment) super.instantiateItem(container, position);
      fragmentRefs.put(position, new WeakReference<>(fragment));
      return fragment;
    }

    @Override
    public Fragment getItem(int position) {
      return fragments.get(position);
    }

}
