package com.nortara.mobileclient.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter backed by a list of fragments, keeping weak references
 * to the instantiated ones.
 */

public class FragmentListPagerAdapter extends androidx.fragment.app.n {
  /**
   * c() reports count on its own, separate from fragments.size(). p reads the list by index, so a
   * count larger than the list throws IndexOutOfBoundsException.
   */
  private int count;

  private List<Fragment> fragments = new ArrayList<>();

  public FragmentListPagerAdapter(androidx.fragment.app.i fragmentManager,
                                  int count,
                                  List<Fragment> fragments) {
    super(fragmentManager);
    this.count = count;
    this.fragments = fragments;
  }

  /**
   * The references are weak, so tracking a fragment never keeps it alive. An entry is put in g and
   * removed in a for the same position.
   */
  private final SparseArray<WeakReference<Fragment>> fragmentRefs =
    new SparseArray<>();

  @Override
  public void a(ViewGroup container, int position, Object object) {
    fragmentRefs.remove(position);
    super.a(container, position, object);
    }


    @Override
    public int c() {
      return count;
    }

    @Override
    public Object g(ViewGroup container, int position) {
      Fragment fragment = (Fragment) super.g(container, position);
      fragmentRefs.put(position, new WeakReference<>(fragment));
      return fragment;
    }

    @Override
    public Fragment p(int position) {
      return fragments.get(position);
    }

}
