package com.xd.cn.common.widget;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

/**
 * DialogFragment whose show does not throw once the host has saved its state, and that may be
 * dismissed while its view is being created.
 */
public class SafeDialogFragment extends DialogFragment {

    /**
     * Shows the dialog even when the host has already saved its state.
     */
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

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (getDialog() == null) {
            // Dismissed during view creation: the dialog is gone, so the view is not put into it.
            setShowsDialog(false);
        }
        // showsDialog must be changed before super runs, because super is where the view is put
        // into the dialog.
        super.onActivityCreated(savedInstanceState);
    }
}
