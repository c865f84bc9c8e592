/*
 * Shows the stored account records in a RecyclerView driven by ComplexRecyclerViewAdapter, in the
 * reverse of the order RecordManager returns them. onCreateView loads the records and hands the
 * list, the view and the layout manager to the adapter. It also wires the activity's shared
 * floating button to open ActivityEditAccount in add mode. Results from the edit screen come back
 * through onActivityResult and are applied to the adapter by record id. update() reloads the whole
 * list, while collapse() and onResume close any expanded row.
 */
package com.dortaza.saver.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortaza.saver.Constants;
import com.dortaza.saver.R;
import com.dortaza.saver.controller.activitys.ActivityEditAccount;
import com.dortaza.saver.controller.activitys.MainActivity;
import com.dortaza.saver.controller.adapters.ComplexRecyclerViewAdapter;
import com.dortaza.saver.customs.ControllableAppBarLayout;
import com.dortaza.saver.customs.fab.FloatingActionButton;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.record.Record;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 *
 * This class implements an Account List fragments of application.
 * Class extends BaseFragment.
 *
 */

public class FragmentAccountList extends BaseFragment{

    /**
     * Argument key that newInstance writes and onCreateView reads back as the position.
     */
    public static final String KEY_POSITION = "position";
    private ComplexRecyclerViewAdapter adapter;
    private int position;
    private RecyclerView rv;
    private LinearLayoutManager llm;
    /**
     * The button belongs to the activity layout, not to this fragment's view, so it is looked up
     * through getActivity(), and its click listener is replaced each time a view is created.
     */
    FloatingActionButton actionButton;
    private FragmentManager fragmentManager;
    private List<Record> records;
    private ControllableAppBarLayout appBar;






    /**
     * onCreateView calls getArguments().getInt(KEY_POSITION) with no null check, so the fragment
     * has to be built here; an instance made with the bare constructor has no arguments bundle.
     */
    public static FragmentAccountList newInstance(int position){
        FragmentAccountList list = new FragmentAccountList();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION,position);
        list.setArguments(args);
        return list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment, container, false);
        // The activity layout must already contain R.id.fab when this view is created; a missing
        // view gives null here and fails at setOnClickListener below.
        actionButton = (FloatingActionButton)getActivity().findViewById(R.id.fab);
        Log.d("RECORD_TYPE","createView");
        appBar = (ControllableAppBarLayout)getActivity().findViewById(R.id.appbar);
        position = getArguments().getInt(KEY_POSITION);
        rv = (RecyclerView)result.findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // Started from the fragment so the result returns to this fragment's
                // onActivityResult with REQUEST_CODE_ADD_RECORD.
                Intent intent = new Intent(getActivity(), ActivityEditAccount.class);
                intent.putExtra(Constants.ExtrasKey.ACTION_KEY, Constants.ExtrasKey.ACTION_KEY_ADD);
                startActivityForResult(intent, Constants.ActivityRequestCode.REQUEST_CODE_ADD_RECORD);
                // Sets the static MainActivity.startEditActivity flag after the launch request, as
                // every add button in these list fragments does.
                MainActivity.startEditActivity = true;
            }
        });
        try {
            records = RecordManager.getInstance().getAllAccount();
            // Collections.reverse works in place on the list from getAllAccount, so that list must
            // be mutable; for example [A, B, C] becomes [C, B, A]. This matches adapter.add(id,
            // 0), which puts new records at the top.
            Collections.reverse(records);
            Log.d("RECORD_TYPE","size"+String.valueOf(records.size()));
                adapter = new ComplexRecyclerViewAdapter(records,rv, llm, this);
                // Building the adapter and calling notifyDataSetChanged both happen before the
                // adapter is attached to rv with setAdapter.
                adapter.notifyDataSetChanged();
                rv.setAdapter(adapter);

        }catch (SQLException e){
            e.printStackTrace();
        }
        return result;
    }




    @Override
    public void onResume() {
        super.onResume();
        if ( adapter!=null ) {
            // Closes any row left expanded, each time the fragment becomes visible again.
            adapter.hideExpPart();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // REQUEST_CODE_ADD_RECORD comes from the add button above; the adapter starts
            // REQUEST_CODE_EDIT_RECORD. A cancelled screen may return null data; the resulting
            // exception is caught and the list stays unchanged.
            if ( requestCode == Constants.ActivityRequestCode.REQUEST_CODE_ADD_RECORD ) {
                // The new record's id is read from the RECORD_ID extra and inserted at adapter
                // position 0, the top of the reversed list.
                adapter.add(data.getExtras().getLong(Constants.ExtrasKey.RECORD_ID), 0);


            } else if ( requestCode == Constants.ActivityRequestCode.REQUEST_CODE_EDIT_RECORD ) {
                // RESULT_OK skips the update; any other code is passed on to the adapter.
                if (resultCode != Activity.RESULT_OK) {
                    adapter.update(data.getExtras().getLong(Constants.ExtrasKey.RECORD_ID), resultCode);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void update() {
        try {
            // Re-queries the whole account list instead of patching single rows, and repeats the
            // reversal so the order matches what onCreateView showed.
            records = RecordManager.getInstance().getAllAccount();
            Collections.reverse(records);
            adapter.notifyData(records);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void collapse() {
        // Null check needed because collapse may be called before onCreateView has built the
        // adapter, or after the load failed.
        if(adapter!=null) {
            adapter.hideExpPart();
        }
    }
}
