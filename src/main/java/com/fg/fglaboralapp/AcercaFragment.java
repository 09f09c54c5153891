/*
 * Inflates the about screen and fills its version label each time the fragment's view is created;
 * nothing else on the screen is set from code.
 */
package com.fg.fglaboralapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fg.fglaboralapp.utils.UserConnectivity;

/**
 * "Acerca de" screen: the app's name (from the layout) and its version.
 */
public class AcercaFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_acerca, container, false);
        TextView tvVersion = rootView.findViewById(R.id.acercaVersion);
        // getAppVersion returns null when the package can't be read, and string concatenation then
        // shows "Versión null" rather than failing.
        tvVersion.setText("Versión " + UserConnectivity.getAppVersion(getActivity()));
        return rootView;
    }
}
