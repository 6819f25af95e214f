/*
 * Shows a modal, title-less loading dialog whose progress bar spins a CubeGrid animation tinted
 * #303F9F. The user cannot dismiss it with the back key or by touching outside, so whoever shows
 * it must also dismiss it in code.
 */
package com.renvaren.it.salesapp.utils;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

import com.renvaren.it.salesapp.R;
import com.renvaren.it.salesapp.progressdialog.CubeGrid;

public class CustomProgressDialog extends DialogFragment{

    ProgressBar progressBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.dialog_fragment_layout, container, false);
         progressBar = view.findViewById(R.id.aa);
            CubeGrid cubeGrid = new CubeGrid();
            cubeGrid.setColor(Color.parseColor("#303F9F"));
            progressBar.setIndeterminateDrawable(cubeGrid);
        // The no-title feature has to be requested before the dialog window receives its content,
        // which DialogFragment sets after onCreateView returns.
        if(getDialog().getWindow()!=null)
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }
}
