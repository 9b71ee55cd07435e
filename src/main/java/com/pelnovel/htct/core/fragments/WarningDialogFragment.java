/*
 * Builds the warning dialog as a bare AlertDialog that holds the fragment_warning layout, whose
 * okay button just dismisses it. newInstance takes no arguments, so every instance looks the same.
 */
package com.pelnovel.htct.core.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;

import com.pelnovel.htct.R;

public class WarningDialogFragment extends DialogFragment {

    public static WarningDialogFragment newInstance() {
        return new WarningDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog ad = new AlertDialog.Builder(getActivity()).create();
        final View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_warning, null);
        final Button okay = dialogLayout.findViewById(R.id.warning_okay);
        okay.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Dismissing the captured AlertDialog closes this fragment's dialog, since
				// onCreateDialog returns that same object.
				ad.dismiss();
			}
		});
        ad.setView(dialogLayout);
        return ad;
    }
}
