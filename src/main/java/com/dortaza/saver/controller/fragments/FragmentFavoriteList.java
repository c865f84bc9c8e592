/*
 * Shows the records marked as favorites, sorted by RecordManager's favorite descriptor and then
 * reversed, so the largest descriptor comes first. The RecyclerView's adapter runs in favorites
 * mode and is also given an empty-list message TextView. onCreateView loads the list, shows that
 * message when there are no favorites, and wires three activity-owned buttons. These open the card
 * or account edit screens with the ACTION_FAVORITE extra. Results return through onActivityResult;
 * update() re-queries, re-sorts and toggles the message; collapse() closes the expanded row and
 * the floating menu. setRetainInstance keeps the instance across activity re-creation, while the
 * view and adapter are rebuilt in onCreateView.
 */
package com.dortaza.saver.controller.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortaza.saver.Constants;
import com.dortaza.saver.R;
import com.dortaza.saver.controller.activitys.ActivityEditAccount;
import com.dortaza.saver.controller.activitys.ActivityEditCard;
import com.dortaza.saver.controller.activitys.MainActivity;
import com.dortaza.saver.controller.adapters.ComplexRecyclerViewAdapter;
import com.dortaza.saver.customs.fab.FloatingActionButton;
import com.dortaza.saver.customs.fab.FloatingActionsMenu;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.record.Record;

import java.sql.SQLException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * This class implements an favorite list fragments of application.
 * Class extends BaseFragment.
 *
 */

public class FragmentFavoriteList extends BaseFragment {

    public static final String KEY_POSITION = "position";
    private ComplexRecyclerViewAdapter adapter;
    private RecyclerView rv;
    private LinearLayoutManager llm;
    /**
     * Lives in this fragment's own layout and is passed to the adapter. It is shown with the
     * empty-favorites text when there are no records and hidden once a record is added or update
     * finds any.
     */
    private TextView msg;
    private FloatingActionsMenu floatingActionsMenu;
    FloatingActionButton addCard,addAccount,scanCard;


    /**
     * Holds the sorted favorites; it is null until onCreateView loads them and is reassigned on
     * every update().
     */
    private List<Record> records = null;


    /**
     * Stores the position under KEY_POSITION in the fragment's arguments, like the other list
     * factories.
     */
    public static FragmentFavoriteList newInstance(int position){
        FragmentFavoriteList list = new FragmentFavoriteList();
        Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        list.setArguments(args);
        return list;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With retain-instance set, the fragment object and its fields survive configuration
        // changes. onCreateView still runs for each new view and builds a fresh adapter from a new
        // query.
        this.setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        View result = inflater.inflate(R.layout.fragment_favorite, container, false);
        msg = (TextView)result.findViewById(R.id.tv_empty_favorite_msg);
        // The menu and the three add buttons belong to the activity layout; each must be present
        // there or the calls on them below fail.
        floatingActionsMenu = (FloatingActionsMenu)getActivity().findViewById(R.id.left_labels_favorite);
        scanCard = (FloatingActionButton)getActivity().findViewById(R.id.fab_add_favorite_card_scan);
        addCard = (FloatingActionButton)getActivity().findViewById(R.id.fab_add_favorite_card_manually);
        addAccount = (FloatingActionButton)getActivity().findViewById(R.id.fab_add_favorite_account_manually);
        rv = (RecyclerView)result.findViewById(R.id.recycler_view);
        llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        try {
            records = RecordManager.getInstance().getAllFavorites();
            // Sorting ascending and then reversing gives descending order; for example,
            // descriptors 1, 3, 2 become 1, 2, 3 and then 3, 2, 1. Collections.sort is stable, so
            // equal descriptors keep their query order until the reversal flips them.
            Collections.sort(records, sortFavorite());
            Collections.reverse(records);
            adapter = new ComplexRecyclerViewAdapter(records,rv,msg, llm, this,floatingActionsMenu);
            // Favorites mode is switched on before the adapter is attached to the RecyclerView.
            adapter.setFavorites(true);
            rv.setAdapter(adapter);
            floatingActionsMenu.setAdapter(adapter);
            // Emptiness is checked with a second getAllFavorites() call. When it returns no rows
            // the message is shown; otherwise its visibility stays as the layout inflated it.
            if(RecordManager.getInstance().getAllFavorites().size()<=0){
                msg.setVisibility(View.VISIBLE);
                msg.setText(getResourcesString(R.string.activity_empty_favorite));
            }
        }catch (SQLException e){
            e.printStackTrace();

        }
        // All three launches set ACTION_FAVORITE and use REQUEST_CODE_ADD_RECORD, so each result
        // arrives in onActivityResult as an add.
        addCard .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                Intent intent = new Intent(getActivity(), ActivityEditCard.class);
                intent.putExtra(Constants.ExtrasKey.ACTION_KEY, Constants.ExtrasKey.ACTION_KEY_ADD);
                intent.putExtra(Constants.ExtrasKey.ACTION_FAVORITE, true);
                startActivityForResult(intent, Constants.ActivityRequestCode.REQUEST_CODE_ADD_RECORD);
                MainActivity.startEditActivity = true;
            }
        });
        scanCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityEditCard.class);
                intent.putExtra(Constants.ExtrasKey.ACTION_KEY, Constants.ExtrasKey.ACTION_KEY_SCAN_CARD);
                intent.putExtra(Constants.ExtrasKey.ACTION_FAVORITE, true);
                startActivityForResult(intent, Constants.ActivityRequestCode.REQUEST_CODE_ADD_RECORD);
                MainActivity.startEditActivity = true;
            }
        });
        addAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityEditAccount.class);
                intent.putExtra(Constants.ExtrasKey.ACTION_KEY, Constants.ExtrasKey.ACTION_KEY_ADD);
                intent.putExtra(Constants.ExtrasKey.ACTION_FAVORITE, true);
                startActivityForResult(intent, Constants.ActivityRequestCode.REQUEST_CODE_ADD_RECORD);
                MainActivity.startEditActivity = true;
            }
        });
        return result;
    }

    /**
     * Returns a raw Comparator that Collections.sort applies to List<Record>. Each comparison
     * calls getFavoriteDescriptor several times per record, so those calls must give the same
     * value each time for the ordering to be consistent.
     */
    public Comparator sortFavorite(){

        return new Comparator<Record>() {
            @Override
            public int compare(Record r1, Record r2) {
                Log.d("descriptorRec",""+ RecordManager.getInstance().getFavoriteDescriptor(r1)+" "+RecordManager.getInstance().getFavoriteDescriptor(r2));
                // Compares by three-way result rather than subtraction; for example, descriptors 5
                // and 2 give 1, 2 and 5 give -1, and equal values give 0.
                return  RecordManager.getInstance().getFavoriteDescriptor(r1)>RecordManager.getInstance().getFavoriteDescriptor(r2)?1:RecordManager.getInstance().getFavoriteDescriptor(r1)<RecordManager.getInstance().getFavoriteDescriptor(r2)?-1:0;

            }
        };
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
}

    @Override
    public void update() {
        try {
            // Repeats onCreateView's query, sort and reversal so a refresh shows the same order as
            // the first load.
            records = RecordManager.getInstance().getAllFavorites();
            Collections.sort(records, sortFavorite());
            Collections.reverse(records);
            adapter.notifyData(records);
            // Unlike onCreateView, both branches set visibility, so the message is hidden again
            // once favorites exist.
            if(records.size()>0){
                msg.setVisibility(View.GONE);
            }else {
                msg.setVisibility(View.VISIBLE);
                msg.setText(getResourcesString(R.string.activity_empty_favorite));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void collapse() {
        if(adapter!=null) {
            adapter.hideExpPart();
            floatingActionsMenu.collapse();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Collapses the menu before the result is handled, outside the try block, so it closes
        // even if handling throws.
        floatingActionsMenu.collapse();
        try {
            if ( requestCode == Constants.ActivityRequestCode.REQUEST_CODE_ADD_RECORD ) {
                // The record id from RECORD_ID is inserted at the top. The empty message is hidden
                // only after add returns, since the list now holds at least one row.
                adapter.add(data.getExtras().getLong(Constants.ExtrasKey.RECORD_ID), 0);
                msg.setVisibility(View.GONE);
            } else if ( requestCode == Constants.ActivityRequestCode.REQUEST_CODE_EDIT_RECORD ) {
                // Only result codes other than RESULT_OK reach the adapter.
                if (resultCode != Activity.RESULT_OK){
                    adapter.update(data.getExtras().getLong(Constants.ExtrasKey.RECORD_ID), resultCode);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
