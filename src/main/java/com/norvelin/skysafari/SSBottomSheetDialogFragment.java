/*
 * Bottom-sheet dialog fragment that colorizes its dialog when it is created and, each time the
 * dialog is shown, expands the sheet fully.
 */
package com.norvelin.skysafari;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class SSBottomSheetDialogFragment extends BottomSheetDialogFragment {
    public SSBottomSheetDialogFragment() {
        super();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        // The sheet's behavior can only be reached once the dialog is showing and the
        // design_bottom_sheet container exists. Setting STATE_EXPANDED opens it at full height
        // instead of the collapsed peek height.
        dialog.setOnShowListener(dialogInterface -> {
            if (dialogInterface instanceof BottomSheetDialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // Bottom Sheet behavior
                FrameLayout  bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

                }
            }
        });

        // Colorizing is applied here at creation, before the dialog is first shown.
        Utility.colorizeDialog(dialog);
        return dialog;
    }


}
