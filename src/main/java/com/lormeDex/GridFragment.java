/*
 * Shows the apps held by the AdminPreview activity in a three-column vertical grid, with a logout
 * button. The adapter's listener records the tapped app in lastSelectedAppData. Logging out clears
 * the stored admin password and pops the back stack. On detach, the fragment asks the activity to
 * show the login screen again, unless a one-shot session flag says to skip it.
 */
package com.lormeDex;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnonor.R;

import devTools.appHelpers;

public class GridFragment extends Fragment implements View.OnClickListener {

    BizGridAdapter adapter;
    PTAppData lastSelectedAppData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.admin_preview_grid_fragment, container, false);

        RecyclerView gridView = (RecyclerView) view.findViewById(R.id.gridList);

        TextView logoutButton = (TextView) view.findViewById(R.id.logoutButton);
        logoutButton.setOnClickListener(this);

        // The activity's list is passed by reference, so the adapter and the activity share one
        // list.
        adapter = new BizGridAdapter(getContext(),
                ((AdminPreview) getActivity()).appDataArray,
                new BizGridAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(PTAppData appData) {
                        lastSelectedAppData = appData;
                    }
                });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        gridView.setLayoutManager(gridLayoutManager);
        gridView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The flag is compared with "1"; any other value, including "0", takes the normal path and
        // shows the login fragment again.
        if (!appHelpers.getSession("ShouldUseAppPreviewPushLogic", getActivity()).equals("1")) {
            // Normal flow, when logging out reshow
            ((AdminPreview) getActivity()).showLoginFragment();
        }

        // The flag is reset after the check, so a "1" suppresses the login screen for this one
        // detach only.
        appHelpers.setSession("ShouldUseAppPreviewPushLogic", "0", getActivity());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.logoutButton) {
            appHelpers.setSession("AdminPassword", "", getActivity());

            getFragmentManager().popBackStack();
        }
    }
}
