/*
 * A Fragment subclass that adds no members of its own.
 */
package com.evrovan.teemo.r1.base;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
