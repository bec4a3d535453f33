package com.xd.cn.common.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;

/**
 * DialogFragment whose show does not throw once the host has saved its state.
 */
public class SafeDialogFragment extends DialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            // The host already saved its state: super has marked the dialog as shown, so the same
            // add is committed again allowing the state loss.
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
        }
    }
}
