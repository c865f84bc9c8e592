/*
 * Shows the stored card records in a RecyclerView, in the reverse of RecordManager's order. Its
 * ComplexRecyclerViewAdapter is also given the activity's FloatingActionsMenu, and the menu is
 * given the adapter in return. onCreateView loads the cards and wires two activity-owned buttons,
 * manual add and scan, both of which open ActivityEditCard. Results flow into onActivityResult,
 * which collapses the menu and then adds or updates rows by record id; update() reloads the list
 * and collapse() closes both the expanded row and the menu. onSaveInstanceState stores the active
 * holder's position, and waiting() posts a message to the handler from a worker thread after a 300
 * ms sleep.
 */
package com.dortaza.saver.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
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
import com.dortaza.saver.controller.activitys.ActivityEditCard;
import com.dortaza.saver.controller.activitys.MainActivity;
import com.dortaza.saver.controller.adapters.ComplexRecyclerViewAdapter;
import com.dortaza.saver.customs.fab.FloatingActionButton;
import com.dortaza.saver.customs.fab.FloatingActionsMenu;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.record.Record;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

/**
 *
 * This class implements a cardRecordList fragments of application.
 * Class extends BaseFragment.
 *
 */

public class FragmentCardsList extends BaseFragment{

    public static final String KEY_POSITION = "position";
    /**
     * arg1 value that waiting() puts on its message; handleMessage reacts only to this value.
     */
    private static final int UPDATE = 1;
    private ComplexRecyclerViewAdapter adapter;
    private int position;
    private RecyclerView rv;
    private LinearLayoutManager llm;
    /**
     * Both buttons live in the activity layout, so they are found through getActivity(), and their
     * listeners are replaced every time onCreateView runs.
     */
    FloatingActionButton actionButton,actionScan;
    private FragmentManager fragmentManager;
    private Parcelable layoutManagerSavedState;
    private FloatingActionsMenu floatingActionsMenu;
    private boolean add = false;
    /**
     * Bundle key under which onSaveInstanceState stores the active holder's adapter position.
     */
    private String SAVED_LAYOUT_MANAGER = "save_instance";

    /**
     * A Handler built with the no-argument constructor binds to the looper of the thread that
     * creates the fragment. Messages sent from waiting()'s worker thread are therefore handled on
     * that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Any other arg1 value only reaches the superclass call above.
            if(msg.arg1==UPDATE){
                Log.d("life","Restored");

            }
        }
    };

    /**
     * onCreateView reads KEY_POSITION from getArguments() without a null check, so instances have
     * to come from this factory.
     */
    public static  FragmentCardsList newInstance(int position){
        FragmentCardsList cardsList = new FragmentCardsList();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION,position);
        cardsList.setArguments(args);
        return cardsList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View result = inflater.inflate(R.layout.fragment, container, false);
        actionButton = (FloatingActionButton)getActivity().findViewById(R.id.fab_add_card_manually);
        // The menu must exist in the activity layout before the adapter is built. After the try
        // block below, the menu and the adapter hold references to each other, and a null here
        // fails at floatingActionsMenu.setAdapter.
        floatingActionsMenu = (FloatingActionsMenu)getActivity().findViewById(R.id.left_labels_card);
        actionScan = (FloatingActionButton)getActivity().findViewById(R.id.fab_add_card_scan);
        position = getArguments().getInt(KEY_POSITION);
        rv = (RecyclerView)result.findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        try{
            List<Record> records = RecordManager.getInstance().getAllCard();
            Collections.reverse(records);
            // This constructor variant takes the floating menu, unlike the one the account list
            // uses.
            adapter = new ComplexRecyclerViewAdapter(records,rv, llm, this,floatingActionsMenu);
            rv.setAdapter(adapter);
            // This completes the two-way link, so the menu and the adapter can each reach the
            // other.
            floatingActionsMenu.setAdapter(adapter);
            Log.d("life","onViewCreated");
        }catch (SQLException e){
            e.printStackTrace();
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), ActivityEditCard.class);
                intent.putExtra(Constants.ExtrasKey.ACTION_KEY, Constants.ExtrasKey.ACTION_KEY_ADD);
                startActivityForResult(intent, Constants.ActivityRequestCode.REQUEST_CODE_ADD_RECORD);
                MainActivity.startEditActivity = true;
            }
        });
        actionScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same screen and request code as manual add; only the ACTION_KEY_SCAN_CARD extra
                // differs, so results go through the same REQUEST_CODE_ADD_RECORD path.
                Intent intent = new Intent(getActivity(), ActivityEditCard.class);
                intent.putExtra(Constants.ExtrasKey.ACTION_KEY, Constants.ExtrasKey.ACTION_KEY_SCAN_CARD);
                startActivityForResult(intent, Constants.ActivityRequestCode.REQUEST_CODE_ADD_RECORD);
                MainActivity.startEditActivity = true;
            }
        });

        return result;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("life"    ,"onresume");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every request code and sits outside the try block, so the menu closes even when
        // handling the result then throws.
        floatingActionsMenu.collapse();
        try {
            if ( requestCode == Constants.ActivityRequestCode.REQUEST_CODE_ADD_RECORD ) {
                // Manual add and scan share this request code, so both insert the returned record
                // id at the top of the list.
                adapter.add(data.getExtras().getLong(Constants.ExtrasKey.RECORD_ID), 0);
            } else if ( requestCode == Constants.ActivityRequestCode.REQUEST_CODE_EDIT_RECORD ) {
                // Only result codes other than RESULT_OK are passed to the adapter.
                if (resultCode != Activity.RESULT_OK){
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
            // update may arrive before onCreateView has built the adapter, or after the load
            // failed; in that case nothing is queried and nothing changes.
            if(adapter!=null) {
                List<Record> records = RecordManager.getInstance().getAllCard();
                Collections.reverse(records);
                adapter.notifyData(records);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void collapse() {
       // A non-null adapter means onCreateView got past its menu lookup, so floatingActionsMenu is
       // set by the time collapse() runs here.
       if(adapter!=null) {
           adapter.hideExpPart();
           floatingActionsMenu.collapse();
       }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the holder's adapter position only when the adapter exists and reports an active
        // position other than -1.
        if(adapter!=null && adapter.getActivePosition()!=-1) {
            Log.d("life", "saveInstanse");
            // Stores the position that the adapter's current holder reports through
            // getAdapterPosition, not the value of getActivePosition itself.
            outState.putInt(SAVED_LAYOUT_MANAGER, adapter.getHolder().getAdapterPosition());
        }


    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * The lock covers only creating and starting the thread; the sleep and send happen after the
     * method returns, so concurrent calls each start their own worker. The given bundle travels as
     * the message data.
     */
    public synchronized void waiting(final Bundle savedInstanceState){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 300 ms before sending; an interrupt during the sleep skips sending the
                    // message.
                    Thread.sleep(300);
                    Message msg  = handler.obtainMessage();
                    msg.setData(savedInstanceState);
                    msg.arg1=UPDATE;
                    handler.sendMessage(msg);
                }catch (InterruptedException io){
                    io.printStackTrace();
                }
            }
        });
        t.start();
    }
}
