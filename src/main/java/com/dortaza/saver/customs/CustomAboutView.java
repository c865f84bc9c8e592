/*
 * Shows an about dialog as soon as it is constructed: create inflates the dialog layout, fills its
 * four text views from string resources and shows it in the app's alert style. The Context given
 * must be an Activity, because its layout inflater is reached through a cast.
 */
package com.dortaza.saver.customs;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.dortaza.saver.R;

public class CustomAboutView {

    private Context context;

    private TextView head;
    private TextView version;
    private TextView email;
    private TextView copyright;


    public CustomAboutView(Context context) {
        this.context = context;
        create();
    }

    private void create(){
        View v = ((Activity) context).getLayoutInflater().inflate(R.layout.about_dialog_content, null);

        head = (TextView) v.findViewById(R.id.name_app);
        version = (TextView) v.findViewById(R.id.version);
        email = (TextView) v.findViewById(R.id.email);
        copyright = (TextView) v.findViewById(R.id.copyright);

        head.setText(getResourcesString(R.string.app_name));
        version.setText(getResourcesString(R.string.version));
        // Joins two resources into one line: the feedback label, a colon and space, then the email
        // string.
        email.setText(getResourcesString(R.string.feedback)+": "+ getResourcesString(R.string.email));
        copyright.setText(getResourcesString(R.string.copyright));

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);

        builder.setView(v);

        // A null listener still closes the dialog when OK is tapped, with no further action.
        builder.setPositiveButton("OK", null);

         builder.show();
    }

    private String getResourcesString(int id){
        return context.getResources().getString(id);
    }
}
