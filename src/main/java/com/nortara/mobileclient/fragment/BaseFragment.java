/*
 * Abstract fragment base that supplies the shared log tag "BaseFragment".
 */
package com.nortara.mobileclient.fragment;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {

    static final String TAG = BaseFragment.class.getSimpleName();

}
