/*
 * Caches the child views of one account list item, so code binding data when RecyclerView creates
 * or recycles the item does not look them up again. The fields are package-private and are filled
 * once in the constructor.
 */
package com.dortaza.saver.controller.adapters;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortaza.saver.R;
import com.dortaza.saver.customs.TextViewMasked;

public class ViewHolderAccount extends RecyclerView.ViewHolder {
    CardView cv;
    TextView name;
    TextView login;
    ViewGroup loginInclude;

    TextView webSite;
    ViewGroup webSiteInclude;

    TextViewMasked password;
    ImageView visibility;
    ImageView edit;
    ImageView delete;
    ImageView favorite;
    ImageView icAccount;

    RelativeLayout expandedPart;
    LinearLayout header;

    ViewHolderAccount(View itemView) {
        super(itemView);
        cv = (CardView)itemView.findViewById(R.id.cv);
        name = (TextView)itemView.findViewById(R.id.tv_item_account_name);
        login = (TextView)itemView.findViewById(R.id.tv_item_account_login);
        loginInclude = (ViewGroup) itemView.findViewById(R.id.login_include);

        webSite = (TextView)itemView.findViewById(R.id.tv_item_account_web_site);
        webSiteInclude = (ViewGroup) itemView.findViewById(R.id.web_site_include);

        password = (TextViewMasked)itemView.findViewById(R.id.tv_item_account_password);
        // Every id must exist in the item layout with a matching view type. A missing password
        // view leaves the field null and setMask throws, and a wrong type fails the cast. The mask
        // is set once and stays with the holder across recycling.
        password.setMask("dddd");
        visibility = (ImageView)itemView.findViewById(R.id.iv_item_account_lock);

        edit = (ImageView)itemView.findViewById(R.id.iv_item_account_edit);
        delete = (ImageView)itemView.findViewById(R.id.iv_item_account_del);
        favorite = (ImageView)itemView.findViewById(R.id.iv_item_account_favorite);
        icAccount = (ImageView)itemView.findViewById(R.id.iv_item_account_ic);
        expandedPart = (RelativeLayout)itemView.findViewById(R.id.expanded_part);
        header = (LinearLayout)itemView.findViewById(R.id.ll_header);
    }
}
