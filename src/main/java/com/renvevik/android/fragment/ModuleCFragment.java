/*
 * Shows the module3 layout, where tapping the login image opens LoginActivity. The activity is
 * started through the host activity with request code 220, so the result reaches the host's
 * onActivityResult rather than this fragment's.
 */
package com.renvevik.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvevik.android.R;
import com.renvevik.android.activity.LoginActivity;

/**
 * module3
 */
public class ModuleCFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_module3, container, false);
        view.findViewById(R.id.login_im).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                getActivity().startActivityForResult(intent, 220);
            }
        });
        return view;
    }

}
