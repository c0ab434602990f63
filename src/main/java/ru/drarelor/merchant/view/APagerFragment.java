/*
 * Abstract support-library Fragment that requires each subclass to provide update().
 */
package ru.drarelor.merchant.view;

import android.support.v4.app.Fragment;

public abstract class APagerFragment extends Fragment {

    public abstract void update();
}
