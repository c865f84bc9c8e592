/*
 * Shows a mixed list of account and card records in a RecyclerView, with one row layout per record
 * type. Each row has a header that opens a hidden detail part, an eye button that switches between
 * masked and plain secret fields, and buttons to copy values, open an account's website, edit,
 * delete and mark as favorite. Field values are read through RecordManager each time a row is
 * bound or a button is pressed, while the in-memory Record list decides positions. Binding resets
 * a row to closed and masked, so the adapter closes the row opened before by asking RecyclerView
 * to rebind it, and tracks that row in positionPrev. add and update reload a single record by id
 * into a given index, and in favorites mode a row leaves the list as soon as it is unmarked.
 */
package com.dortaza.saver.controller.adapters;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dortaza.saver.Constants;
import com.dortaza.saver.R;
import com.dortaza.saver.controller.activitys.ActivityEditAccount;
import com.dortaza.saver.controller.activitys.ActivityEditCard;
import com.dortaza.saver.customs.fab.FloatingActionsMenu;
import com.dortaza.saver.model.managers.RecordManager;
import com.dortaza.saver.model.ormlite.labels.IRecordType;
import com.dortaza.saver.model.ormlite.record.Record;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.List;

/**
 * Every dialog, toast, resource lookup and started activity goes through fragment.getActivity(),
 * so the fragment must be attached whenever a row is bound or tapped.
 */
public class ComplexRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Fragment fragment;
    /**
     * Used to scroll a tapped row so that it sits 10 pixels below the top of the list.
     */
    LinearLayoutManager linearLayoutManager;
    /**
     * Only the two longer constructors set this; collapseMenu checks it for null, so with the
     * short constructor it does nothing.
     */
    private FloatingActionsMenu actionsMenu;
    int afterRetainSize;
    /**
     * Adapter position of the row whose header was tapped last, or -1 for none. remove and
     * removeFavorites reset it because positions after a removal shift.
     */
    private int positionPrev = -1;
    /**
     * When true the list shows favorites only, so unmarking a row removes it from the list instead
     * of only changing its star.
     */
    private boolean favorites;
    /**
     * The caller's list reference is kept as given, and add, update and the removals change it in
     * place until notifyData swaps in another one.
     */
    private List<Record> records;

    private String space=" ";
    private RelativeLayout expPartPrev;
    private ImageView menuPrev;
    /**
     * Used only by add, to scroll to the row it inserted.
     */
    private RecyclerView rv;
    /**
     * Only the six-argument constructor sets this, and the favorite handlers write the
     * empty-favorites text into it, so favorites mode needs that constructor.
     */
    private TextView msg;


    /**
     * The three constructors differ only in whether actionsMenu and msg are set; any field a
     * constructor leaves out stays null.
     */
    public ComplexRecyclerViewAdapter(List<Record> records,RecyclerView rv,LinearLayoutManager linearLayoutManager,Fragment fragment){
        this.rv = rv;
        this.records=records;
        this.fragment =fragment;
        this.linearLayoutManager =linearLayoutManager;
    }

    public ComplexRecyclerViewAdapter(List<Record> records,RecyclerView rv,LinearLayoutManager linearLayoutManager,Fragment fragment,FloatingActionsMenu actionsMenu){
        this.rv = rv;
        this.records=records;
        this.fragment =fragment;
        this.linearLayoutManager =linearLayoutManager;
        this.actionsMenu=actionsMenu;
    }

    public ComplexRecyclerViewAdapter(List<Record> records,RecyclerView rv,TextView msg,LinearLayoutManager linearLayoutManager,Fragment fragment,FloatingActionsMenu actionsMenu){
        this.rv = rv;
        this.records=records;
        this.fragment =fragment;
        this.msg = msg;
        this.linearLayoutManager =linearLayoutManager;
        this.actionsMenu=actionsMenu;
    }

    /**
     * Deletes the record from the database first, so if that throws, the list stays unchanged and
     * the exception propagates. The list entry is then removed by object, and rows from that
     * position on are rebound so that their handlers see the new positions.
     */
    public void remove(int position) throws SQLException {
        RecordManager.getInstance().deleteRecord(getItem(position));
        records.remove(getItem(position));
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, records.size());
        positionPrev=-1;
    }

    /**
     * The record is reloaded from the database by id and inserted at the given index, and the list
     * then scrolls to it. Nothing is signalled when the lookup fails or the insert is undone.
     */
    public void add(long id,int position) {
        try {
            Record record  = RecordManager.getInstance().getRecordById(id);
            records.add(position, record);
            // Only entries 0 and 1 are compared. Example: adding id 7 at index 0 while the head is
            // already id 7 gives ids 7, 7, so the new entry is taken out again and no notification
            // is sent.
            if (records.size() > 1 && records.get(0).getId() == records.get(1).getId()) {
               records.remove(position);
               return;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return;
        }
        // Reached only when the insert stands; the range change rebinds the rows that moved down
        // by one.
        notifyItemInserted(position);
        notifyItemRangeChanged(position, records.size());
        rv.scrollToPosition(position);
    }

    /**
     * Replaces the entry at position with a fresh copy loaded by id, then rebinds the whole list,
     * which also closes and masks every visible row. If the lookup throws, the old entry is
     * already gone and the list ends up one shorter.
     */
    public void update(long id,int position){
            records.remove(position);
            try {
                records.add(position,  RecordManager.getInstance().getRecordById(id));
            } catch (SQLException e) {
                e.printStackTrace();
            }
            notifyDataSetChanged();

    }

    /**
     * Unlike remove, this touches only the in-memory list. The database row stays, and its
     * favorite flag has already been switched by toggleFavorite in the tap handler.
     */
    public void removeFavorites(int position) throws SQLException {
        records.remove(getItem(position));
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, records.size());
        positionPrev=-1;
    }

    /**
     * Swaps the list reference and rebinds everything.
     */
    public void notifyData(List<Record> list){
        records = list;
        notifyDataSetChanged();
    }

    // record type REC_ACCOUNT is an account, REC_CARD is a card
    @Override
    public int getItemViewType(int position) {
        // Any other type maps to -1, which onCreateViewHolder inflates as an account row and
        // onBindViewHolder leaves unbound.
        return records.get(position).getType() == IRecordType.REC_ACCOUNT?
                                                ACCOUNT:records.get(position).getType() == IRecordType.REC_CARD?
                                                                                        CARD:-1;
    }

    /**
     * These are constant final fields, which lets the switch statements use them as case labels.
     */
    private final int ACCOUNT = 0;
    private final int CARD = 1;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;
        RecyclerView.ViewHolder viewHolder;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            case CARD:
                v = inflater.inflate(R.layout.list_item_card, viewGroup, false);
                viewHolder = new ViewHolderCard(v);
                // Only the most recently created card holder is kept; getHolder returns it.
                holderCard= (ViewHolderCard) viewHolder;
                Log.d("life","adapter");
                break;
            case ACCOUNT:
                v = inflater.inflate(R.layout.list_item_accaunts, viewGroup, false);
                viewHolder = new ViewHolderAccount(v);
                break;
            default:
                v = inflater.inflate(R.layout.list_item_accaunts, viewGroup, false);
                viewHolder = new ViewHolderAccount(v);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        // Any exception thrown while binding finishes the hosting activity instead of propagating.
        try {
            // The holder's own view type chooses the branch. The configure methods read the record
            // through holder.getAdapterPosition(), not through the position argument.
            switch (viewHolder.getItemViewType()) {
                case ACCOUNT:
                    ViewHolderAccount vh1 = (ViewHolderAccount) viewHolder;
                    configureViewHolderAccount(vh1);

                    break;
                case CARD:
                    ViewHolderCard vh2 = (ViewHolderCard) viewHolder;
                    configureViewHolderCard(vh2);

                    break;
                default:

                    break;
            }
        }catch (Exception e){
            fragment.getActivity().finish();
        }
    }

    private void configureViewHolderAccount(final ViewHolderAccount holder) {
        // The last row gets a 200-pixel bottom margin and every other row gets none. The params
        // are set on every bind because a recycled holder may have been the last row before.
        if (holder.getAdapterPosition() == records.size() - 1) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, 0, 0, 200);
            holder.itemView.setLayoutParams(p);
        } else {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(p);
        }
        // Setting expanded to true and masked to false, then toggling masked, leaves each bound
        // row closed and masked whatever state the record had; in toggleExpanding, expanded true
        // pairs with a GONE detail part.
        getItem(holder.getAdapterPosition()).setExpanded(true);
        getItem(holder.getAdapterPosition()).setMasked(false);
        toggleMasking(holder, holder.getAdapterPosition());
        holder.expandedPart.setVisibility(View.GONE);
        holder.favorite.setImageResource(getItem(holder.getAdapterPosition()).isFavorite()?R.drawable.ic_favorite_on_36dp:R.drawable.ic_favorite_off_36dp);
        holder.icAccount.setImageResource(getItem(holder.getAdapterPosition()).isFavorite()?R.drawable.ic_account_circle_favorite_36dp:R.drawable.ic_account_circle_36dp);

        // The returned strings are dereferenced with length() below, so each getter must return a
        // non-null string.
        String login = RecordManager.getInstance().getAccountLogin(getItem(holder.getAdapterPosition()));
        String name = RecordManager.getInstance().getAccountName(getItem(holder.getAdapterPosition()));
        String webSite = RecordManager.getInstance().getAccountWebSite(getItem(holder.getAdapterPosition()));
        if (login.length()>0){
            holder.loginInclude.setVisibility(View.VISIBLE);
            holder.login.setText(login);
        }else holder.loginInclude.setVisibility(View.GONE);
        // The title falls back to the login when the name is empty, and the login itself may be
        // empty.
        if (name.length()<1){
            holder.name.setText(login);
        }else holder.name.setText(name);
        if (webSite.length()>0){
            holder.webSiteInclude.setVisibility(View.VISIBLE);
            holder.webSite.setText(webSite);
        }else holder.webSiteInclude.setVisibility(View.GONE);
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getActivity(), ActivityEditAccount.class);
                intent.putExtra(Constants.ExtrasKey.ACTION_KEY, Constants.ExtrasKey.ACTION_KEY_EDIT);
                intent.putExtra(Constants.ExtrasKey.RECORD_ID, getItem(holder.getAdapterPosition()).getId());
                intent.putExtra(Constants.ExtrasKey.ACCOUNT_POSITION_IN_LIST, holder.getAdapterPosition());
                // The record id and its current position are passed on, so the result for
                // REQUEST_CODE_EDIT_RECORD can update that row.
                fragment.startActivityForResult(intent, Constants.ActivityRequestCode.REQUEST_CODE_EDIT_RECORD);
            }
        });
        // Tapping a header collapses the action menu, masks this row again, rebinds the previously
        // tapped row (which closes and masks it), scrolls this row to the top and flips its detail
        // part. A second tap on the same header skips the rebind and only flips the part back.
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseMenu();
                maskAccount(holder);
                if (positionPrev != -1&&positionPrev!=holder.getAdapterPosition()) {
                    try {
                        // getItem throws IndexOutOfBoundsException when positionPrev lies past the
                        // end of a list that has shrunk; the whole list is then rebound instead.
                        notifyItemChanged(positionPrev, getItem(positionPrev));

                    }catch (IndexOutOfBoundsException ex){
                        notifyDataSetChanged();
                    }
                }
                // The position is read from the holder at tap time, so it follows any inserts or
                // removals made since the row was bound.
                linearLayoutManager.scrollToPositionWithOffset(holder.getAdapterPosition(), 10);

                try {
                    toggleExpanding(holder.expandedPart,holder.getAdapterPosition());
                }catch (IndexOutOfBoundsException e){
                    notifyDataSetChanged();
                    Toast.makeText(fragment.getActivity(),"indexOfBound",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                expPartPrev=holder.expandedPart;
                // Kept so that the next header tap, hideExpPart and getActivePosition know which
                // row was tapped last.
                positionPrev = holder.getAdapterPosition();
            }
        });
        // A tap flips masking, and any failure here finishes the activity. The long-click handler
        // below returns false, which leaves the long press unconsumed.
        holder.visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    toggleMasking(holder, holder.getAdapterPosition());
                }catch (Exception e){
                    fragment.getActivity().finish();
                }
            }
        });
        holder.visibility.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleMasking(holder, holder.getAdapterPosition());
                return false;
            }
        });
        holder.password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If decoding the stored password fails, the copy dialog still opens with an empty
                // string as the value.
                String pass="";
                try {
                    pass= RecordManager.getInstance().getAccountPassword(getItem(holder.getAdapterPosition()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                copyQuestion(pass,R.string.hint_acc_password,R.string.alert_pass_copy_success);
            }
        });
        holder.webSite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.MyAlertDialogStyle);
                builder.setMessage(getResourcesString(R.string.alert_go_to_web_site)+" "+holder.webSite.getText().toString()+"?");
                builder.setPositiveButton(getResourcesString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String url = "http://"+holder.webSite.getText().toString();
                            Uri uri = Uri.parse(url);
                            fragment.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }catch (Exception e){
                            Toast.makeText(fragment.getActivity(),getResourcesString(R.string.error_web_url_not_valid),Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                builder.setNegativeButton(getResourcesString(R.string.alert_no),null);
                builder.show();
            }
        });
        holder.login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is copied at once, without the confirmation dialog that copyQuestion
                // shows for the other fields, using the text-only clipboard class.
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) fragment.getActivity().getSystemService(fragment.getActivity().CLIPBOARD_SERVICE);
                clipboard.setText(holder.login.getText());
                Toast.makeText(fragment.getActivity(),getResourcesString(R.string.alert_login_copy_success),Toast.LENGTH_SHORT).show();
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the delete button is tapped and is used when the
                // deletion is confirmed. The message names the record by its name, or by its login
                // when the name is empty.
                final int pos = holder.getAdapterPosition();
                String login = RecordManager.getInstance().getAccountLogin(getItem(holder.getAdapterPosition()));
                String name = RecordManager.getInstance().getAccountName(getItem(holder.getAdapterPosition()));
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.MyAlertDialogStyle);
                builder.setMessage(name.length()<1?getResourcesString(R.string.alert_delete) + space +login+"?":getResourcesString(R.string.alert_delete) + space +name+"?");
                builder.setPositiveButton(getResourcesString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            remove(pos);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(getResourcesString(R.string.alert_no),null);
                builder.show();

            }
        });
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (RecordManager.getInstance().getAllFavorites().size()<1){
                    }
                    RecordManager.getInstance().toggleFavorite(getItem(holder.getAdapterPosition()));
                    // In favorites mode the unmarked row leaves the list, and once the database
                    // holds no favorites, msg shows the empty text. Otherwise only the star and
                    // the row icon change.
                    if (isFavorites()){
                        removeFavorites(holder.getAdapterPosition());
                        if (RecordManager.getInstance().getAllFavorites().size()==0){
                            msg.setVisibility(View.VISIBLE);
                            msg.setText(getResourcesString(R.string.activity_empty_favorite));
                        }
                    }else {
                        // toggleFavorite reloaded the stored expanded flag; the row's open state is
                        // taken back from its view.
                        getItem(holder.getAdapterPosition()).setExpanded(holder.expandedPart.getVisibility() != View.VISIBLE);
                        holder.favorite.setImageResource(getItem(holder.getAdapterPosition()).isFavorite()?R.drawable.ic_favorite_on_36dp:R.drawable.ic_favorite_off_36dp);
                        holder.icAccount.setImageResource(getItem(holder.getAdapterPosition()).isFavorite()?R.drawable.ic_account_circle_favorite_36dp:R.drawable.ic_account_circle_36dp);
                    }
                    if (RecordManager.getInstance().getAllFavorites().size()<1){
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void configureViewHolderCard(final ViewHolderCard holder) {
        // Same layout reset as for account rows: a bottom margin on the last row only.
        if (holder.getAdapterPosition() == records.size() - 1) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, 0, 0, 200);
            holder.itemView.setLayoutParams(p);
        } else {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            p.setMargins(0, 0, 0, 0);
            holder.itemView.setLayoutParams(p);
        }
        // Same state reset as for accounts, so each bound card row starts closed and masked.
        getItem(holder.getAdapterPosition()).setExpanded(true);
        getItem(holder.getAdapterPosition()).setMasked(false);
        toggleMasking(holder, holder.getAdapterPosition());
        holder.expandedPart.setVisibility(View.GONE);
        holder.favorite.setImageResource(getItem(holder.getAdapterPosition()).isFavorite()?R.drawable.ic_favorite_on_36dp:R.drawable.ic_favorite_off_36dp);
        holder.icCard.setImageResource(getItem(holder.getAdapterPosition()).isFavorite()?R.drawable.ic_credit_card_favorite_36dp:R.drawable.ic_credit_card_36dp);
        String name = RecordManager.getInstance().getCardName(getItem(holder.getAdapterPosition()));
        String cardHolder = RecordManager.getInstance().getCardHolder(getItem(holder.getAdapterPosition()));
        // Each secret field's row is hidden when RecordManager returns an empty string for it. The
        // PAN is read again for every use rather than kept.
        if (RecordManager.getInstance().getCardPan(getItem(holder.getAdapterPosition())).length()<1){
            holder.panInclude.setVisibility(View.GONE);
        }else holder.panInclude.setVisibility(View.VISIBLE);
        if (RecordManager.getInstance().getCardPin(getItem(holder.getAdapterPosition())).length()<1){
            holder.pinInclude.setVisibility(View.GONE);
        }else holder.pinInclude.setVisibility(View.VISIBLE);
        if (RecordManager.getInstance().getCardCvc(getItem(holder.getAdapterPosition())).length()<1){
            holder.cvcInclude.setVisibility(View.GONE);
        }else holder.cvcInclude.setVisibility(View.VISIBLE);
        if (RecordManager.getInstance().getCardExpDate(getItem(holder.getAdapterPosition())).length()<1){
            holder.expDateInclude.setVisibility(View.GONE);
        }else holder.expDateInclude.setVisibility(View.VISIBLE);
        if (cardHolder.length()<1){
            holder.cardHolderInclude.setVisibility(View.GONE);
        }else {
            holder.cardHolderInclude.setVisibility(View.VISIBLE);
            holder.cardHolder.setText(cardHolder);
        }
        // Title order: the card name, then the holder, then the PAN passed through the name view's
        // maskedPan.
        if (name.length()>0){
            holder.name.setText(name);
        }else if (cardHolder.length()>0){
            holder.name.setText(cardHolder);
        }else holder.name.maskedPan(RecordManager.getInstance().getCardPan(getItem(holder.getAdapterPosition())));

        holder.cvc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyQuestion( RecordManager.getInstance().getCardCvc(getItem(holder.getAdapterPosition())),R.string.hint_card_cvc,R.string.alert_cvc_copy_success);
            }
        });

        holder.pan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                copyQuestion( RecordManager.getInstance().getCardPan(getItem(holder.getAdapterPosition())),R.string.hint_card_pan,R.string.alert_pan_copy_success);
            }
        });
        holder.cardHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder is copied from the text in the view, while PAN and CVC are read again
                // from RecordManager on each tap.
                copyQuestion( holder.cardHolder.getText().toString(),R.string.hint_card_holder,R.string.alert_holder_copy_success);
            }
        });
        holder.expDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored expiry date is passed through the expiry view's getTextWithoutMask
                // before it is offered for copying.
                copyQuestion( holder.expDate.getTextWithoutMask(RecordManager.getInstance().getCardExpDate(getItem(holder.getAdapterPosition()))),R.string.hint_card_exp_date,R.string.alert_exp_copy_success);
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(fragment.getActivity(), ActivityEditCard.class);
                intent.putExtra(Constants.ExtrasKey.ACTION_KEY, Constants.ExtrasKey.ACTION_KEY_EDIT);
                intent.putExtra(Constants.ExtrasKey.RECORD_ID, getItem(holder.getAdapterPosition()).getId());
                intent.putExtra(Constants.ExtrasKey.ACCOUNT_POSITION_IN_LIST, holder.getAdapterPosition());
                fragment.startActivityForResult(intent, Constants.ActivityRequestCode.REQUEST_CODE_EDIT_RECORD);
            }
        });
        holder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Card headers share one public method; account headers inline the same steps.
                toggleItemCard(holder, holder.getAdapterPosition());
            }
        });
        holder.visibility.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMasking(holder, holder.getAdapterPosition());
            }
        });
        holder.visibility.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                toggleMasking(holder, holder.getAdapterPosition());
                return false;
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String cardHolder = RecordManager.getInstance().getCardHolder(getItem(holder.getAdapterPosition()));
                String name = RecordManager.getInstance().getCardName(getItem(holder.getAdapterPosition()));
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.MyAlertDialogStyle);
                builder.setMessage(name.length()<1?getResourcesString(R.string.alert_delete) + space +cardHolder+"?":getResourcesString(R.string.alert_delete) + space +name+"?");
                builder.setPositiveButton(getResourcesString(R.string.alert_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Unlike the account delete, this reads the position when the user
                            // confirms, not when the dialog opens.
                            remove(holder.getAdapterPosition());
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
                builder.setNegativeButton(getResourcesString(R.string.alert_no),null);
                builder.show();

            }
        });
        holder.favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (RecordManager.getInstance().getAllFavorites().size()<1){
                    }
                    // The same favorite flow as for accounts, with the card icon in place of the
                    // account icon.
                    RecordManager.getInstance().toggleFavorite(getItem(holder.getAdapterPosition()));
                    if (isFavorites()){
                        removeFavorites(holder.getAdapterPosition());
                        if (RecordManager.getInstance().getAllFavorites().size()==0){
                            msg.setVisibility(View.VISIBLE);
                            msg.setText(getResourcesString(R.string.activity_empty_favorite));
                        }
                    }else {
                        // toggleFavorite reloaded the stored expanded flag; the row's open state is
                        // taken back from its view.
                        getItem(holder.getAdapterPosition()).setExpanded(holder.expandedPart.getVisibility() != View.VISIBLE);
                        holder.favorite.setImageResource(getItem(holder.getAdapterPosition()).isFavorite()?R.drawable.ic_favorite_on_36dp:R.drawable.ic_favorite_off_36dp);
                        holder.icCard.setImageResource(getItem(holder.getAdapterPosition()).isFavorite()?R.drawable.ic_credit_card_favorite_36dp:R.drawable.ic_credit_card_36dp);
                    }
                    if (RecordManager.getInstance().getAllFavorites().size()<1){
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Follows the account header sequence, with the position given as an argument. If
     * toggleExpanding hits a bad index, the whole list is rebound and a short toast appears.
     */
    public void toggleItemCard(final ViewHolderCard holder, final int position){
        collapseMenu();
        maskCard(holder);
        if (positionPrev != -1&&positionPrev!=position) {
            try {
                notifyItemChanged(positionPrev, getItem(positionPrev));

            }catch (IndexOutOfBoundsException ex){
                notifyDataSetChanged();
            }
        }
        linearLayoutManager.scrollToPositionWithOffset(position, 10);

        try {
            toggleExpanding(holder.expandedPart,position);
        }catch (IndexOutOfBoundsException e){
            notifyDataSetChanged();
            Toast.makeText(fragment.getActivity(),"indexOfBound",Toast.LENGTH_SHORT).show();
        }

        expPartPrev=holder.expandedPart;
        positionPrev = position;
    }
    /**
     * Rebinding the last tapped row resets it to closed and masked. positionPrev keeps its value,
     * so a later header tap on another row rebinds this row once more.
     */
    public void hideExpPart(){
        if (positionPrev != -1) {
            try {
                notifyItemChanged(positionPrev, getItem(positionPrev));

            }catch (IndexOutOfBoundsException ex){
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Forcing masked to false before the toggle makes the row always end up masked, never
     * unmasked.
     */
    public void maskAccount( ViewHolderAccount holder){
        getItem(holder.getAdapterPosition()).setMasked(false);
        toggleMasking(holder, holder.getAdapterPosition());
    }
    public void maskCard( ViewHolderCard holder){
        getItem(holder.getAdapterPosition()).setMasked(false);
        toggleMasking(holder, holder.getAdapterPosition());
    }
    /**
     * Positions mostly come from holder.getAdapterPosition(), which is -1 while a holder has no
     * position; List.get then throws IndexOutOfBoundsException, the exception the header handlers
     * catch.
     */
    private Record getItem(int position) {
        return records.get(position);
    }
    /**
     * Expanded true pairs with a GONE detail part and false with a VISIBLE one. Example: a freshly
     * bound row has true and GONE, and one tap flips it to false and VISIBLE.
     */
    public void toggleExpanding(RelativeLayout expPart, int position) {
        getItem(position).toggleExpanded();
        if (getItem(position).isExpanded()) {
            expPart.setVisibility(View.GONE);
        } else {
            expPart.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Flips the record's masked flag and shows the result. When masked, the row shows the off eye
     * icon and the password view's masked text; when unmasked, it loads the password from
     * RecordManager. If decoding fails, the password shows as empty.
     */
    public void toggleMasking(ViewHolderAccount holder, int position) {
        getItem(position).toggleMasked();
        if (getItem(position).isMasked()) {
            holder.visibility.setImageResource(R.drawable.ic_visibility_off_36dp);
            holder.password.masked();
        } else {
            holder.visibility.setImageResource(R.drawable.ic_visibility_on_36dp);
            try {
                holder.password.setText(RecordManager.getInstance().getAccountPassword(getItem(position)));
            } catch (UnsupportedEncodingException e) {
                holder.password.setText("");
                e.printStackTrace();
            }
        }
    }
    /**
     * When masked, the PAN goes through maskedPan and the expiry, PIN and CVC views show their
     * masked text. When unmarked, each value is read again from RecordManager and shown in full.
     */
    public void toggleMasking(ViewHolderCard holder, int position) {
        getItem(position).toggleMasked();
        if (getItem(position).isMasked()) {
            holder.visibility.setImageResource(R.drawable.ic_visibility_off_36dp);
            holder.pan.maskedPan(RecordManager.getInstance().getCardPan(getItem(position)));
            holder.expDate.masked();
            holder.pin.masked();
            holder.cvc.masked();
        } else {
            holder.visibility.setImageResource(R.drawable.ic_visibility_on_36dp);
            holder.pan.setPanWithoutMask(RecordManager.getInstance().getCardPan(getItem(position)));
            holder.expDate.setTextWithoutMask(RecordManager.getInstance().getCardExpDate(getItem(position)));
            holder.pin.setText(RecordManager.getInstance().getCardPin(getItem(position)));
            holder.cvc.setText(RecordManager.getInstance().getCardCvc(getItem(position)));
        }
    }
    private void collapseMenu() {
        if (actionsMenu!=null){
            actionsMenu.collapse();
        }

    }

    /**
     * Asks before copying. The message is built from the copy prompt, the field's label in lower
     * case and the clipboard suffix. Only the yes button writes value to the clipboard and shows
     * the successId toast, and value is fixed when the dialog opens.
     */
    private void copyQuestion(final String value, int typeId,final int successId){
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity(), R.style.MyAlertDialogStyle);
        builder.setMessage(getResourcesString(R.string.alert_copy)+" "+getResourcesString(typeId).toLowerCase()+" "+getResourcesString(R.string.alert_copy_in_buf));
        builder.setPositiveButton(getResourcesString(R.string.alert_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) fragment.getActivity().getSystemService(fragment.getActivity().CLIPBOARD_SERVICE);
                clipboard.setText(value);
                Toast.makeText(fragment.getActivity(), getResourcesString(successId),Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton(getResourcesString(R.string.alert_no),null);
        builder.show();

    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Returns -1 when no header has been tapped since construction or since the last removal.
     */
    public int getActivePosition() {
        return positionPrev;
    }
    ViewHolderCard holderCard;

    /**
     * Returns null until the first card row has been created.
     */
    public ViewHolderCard getHolder(){
        return holderCard;
    }

    /**
     * Resources come from the fragment's activity, so this needs the fragment to be attached.
     */
    private String getResourcesString(int id) {
        return fragment.getActivity().getResources().getString(id);
    }

    public boolean isFavorites() {
        return favorites;
    }

    /**
     * Read on each favorite tap, so switching it takes effect without a rebind.
     */
    public void setFavorites(boolean favorites) {
        this.favorites = favorites;
    }
}
