/*
 * Caches the child views of one card list item for RecyclerView binding code in the same package.
 * Several card fields have two references: a ViewGroup found by an include id, and the value view
 * inside it. All lookups happen once in the constructor, and the fields stay package-private.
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

import com.dortaza.saver.Constants;
import com.dortaza.saver.R;
import com.dortaza.saver.customs.TextViewMasked;

public class ViewHolderCard extends RecyclerView.ViewHolder {

    CardView cv;
    TextViewMasked name;
    TextView cardHolder;
    ViewGroup cardHolderInclude;

    ViewGroup cvcInclude;
    ViewGroup pinInclude;
    ViewGroup expDateInclude;
    ViewGroup panInclude;

    TextViewMasked subPan;

    TextViewMasked pin;
    TextViewMasked pan;
    TextViewMasked cvc;
    TextViewMasked expDate;
    ImageView visibility;
    ImageView edit;
    ImageView delete;
    ImageView favorite;
    ImageView icCard;

    RelativeLayout expandedPart;
    LinearLayout header;

    ViewHolderCard(View itemView) {
        super(itemView);

        // name is cast to TextViewMasked while cardHolder stays a plain TextView. The layout's
        // views must be of those types, or the cast throws a ClassCastException here.
        name = (TextViewMasked)itemView.findViewById(R.id.tv_item_card_name);
        cardHolder = (TextView)itemView.findViewById(R.id.tv_item_card_holder);
        cardHolderInclude = (ViewGroup) itemView.findViewById(R.id.card_holder_include);

        // These row containers are looked up separately from the value views further down. The
        // layout must therefore give each container its own id alongside the id of the view it
        // holds.
        cvcInclude = (ViewGroup) itemView.findViewById(R.id.card_include_cvc);
        pinInclude = (ViewGroup) itemView.findViewById(R.id.card_include_pin);
        expDateInclude = (ViewGroup) itemView.findViewById(R.id.card_include_exp_date);
        panInclude = (ViewGroup) itemView.findViewById(R.id.card_include_pan);

        // Masks are set once per holder and survive recycling. pin and cvc use MASK_PIN and
        // MASK_CVC, expDate uses MASK_EXP_DATE. pan gets no mask here.
        pin = (TextViewMasked)itemView.findViewById(R.id.tv_item_card_pin);
        pin.setMask(Constants.MaskForFormatted.MASK_PIN);
        pan = (TextViewMasked)itemView.findViewById(R.id.tv_item_card_pan);
        cvc = (TextViewMasked)itemView.findViewById(R.id.tv_item_card_cvc);
        cvc.setMask(Constants.MaskForFormatted.MASK_CVC);
        expDate = (TextViewMasked)itemView.findViewById(R.id.tv_item_card_exp_date);
        expDate.setMask(Constants.MaskForFormatted.MASK_EXP_DATE);
        visibility = (ImageView)itemView.findViewById(R.id.iv_item_card_lock);

        edit = (ImageView)itemView.findViewById(R.id.iv_item_card_edit);
        delete = (ImageView)itemView.findViewById(R.id.iv_item_card_del);
        favorite = (ImageView)itemView.findViewById(R.id.iv_item_card_favorite);
        icCard = (ImageView)itemView.findViewById(R.id.iv_item_card_ic);

        // The expanded part uses its own id, card_expanded_part. header looks up ll_header, the
        // same id the account holder uses.
        expandedPart = (RelativeLayout)itemView.findViewById(R.id.card_expanded_part);
        header = (LinearLayout)itemView.findViewById(R.id.ll_header);

    }
}
