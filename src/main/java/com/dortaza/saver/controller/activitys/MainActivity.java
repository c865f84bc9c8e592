/*
 * Hosts a three-page ViewPager of favorites, accounts and cards fragments, with a TabLayout bound
 * to it and one action view shown per page. onCreate shows the message passed by showActivity and
 * raises one-time dialogs driven by static flags of other activities. It then builds the toolbar
 * and the pager. pagerInit fills the adapter, binds the tabs, sets icons by screen type, registers
 * the page listener and picks the start page from the favorites count. onPause and onResume manage
 * a CountDownTimerForFinish, which is skipped while startEditActivity is set.
 */
package com.dortaza.saver.controller.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dortaza.saver.Constants;
import com.dortaza.saver.R;
import com.dortaza.saver.controller.CountDownTimerForFinish;
import com.dortaza.saver.controller.fragments.FragmentAccountList;
import com.dortaza.saver.controller.fragments.FragmentCardsList;
import com.dortaza.saver.controller.fragments.FragmentFavoriteList;
import com.dortaza.saver.controller.fragments.UpdateableFragment;
import com.dortaza.saver.customs.CustomAboutView;
import com.dortaza.saver.model.managers.RecordManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity {
    private Activity activity;

    /**
     * Set before another screen is launched from here, so that the next onPause creates no timer.
     * onResume clears it again. Because it is static, every instance shares it.
     */
    public static boolean startEditActivity;
    public static final String MSG_EXTRAS = "msg";
    /**
     * Compared with the screen_type integer resource in pagerInit to choose the tab icon set. A
     * value that matches none of the three sets no icon there.
     */
    private final int phoneType = 1;
    private final int tablet7Type = 7;
    private final int tablet10Type = 10;
    private CountDownTimerForFinish timerForFinish;
    private TextView textViewForMsg;
    public class RefreshReceiver extends BroadcastReceiver  {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    private RefreshReceiver refreshReceiver;
    private IntentFilter intentFilter;

    /**
     * Page indexes. They match the order in which setupViewPagerFavorite adds fragments, and the
     * tab indexes 0, 1 and 2 used by the icon methods.
     */
    private static final int FAVORITES = 0;
    private static final int ACCOUNTS = 1;
    private static final int CARDS = 2;

    /**
     * Starts this activity with msg under MSG_EXTRAS, which onCreate displays. With clearTop,
     * Android closes any activities above an existing MainActivity in the task instead of stacking
     * a new one.
     */
    public static void showActivity(Context context, String msg, boolean clearTop) {
        Intent intent = new Intent(context, MainActivity.class);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        intent.putExtra(MSG_EXTRAS, msg);
        context.startActivity(intent);
    }

    /**
     * Drawable alpha on the 0 to 255 scale. FULL is fully opaque for the selected tab's icon, and
     * TRANSPARENT dims the other two.
     */
    private static final int TRANSPARENT = 180;
    private static final int FULL = 255;
    private TabLayout tabLayout;
    private boolean firsRunning;
    private View favoriteActionBt;
    private View accountActionBt;
    private View cardActionBt;
    private ViewPager generalPager;
    private ViewPagerAdapter adapter;
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        overridePendingTransition(R.anim.slide_in_x, R.anim.slide_out_x);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        favoriteActionBt = findViewById(R.id.left_labels_favorite);
        cardActionBt = findViewById(R.id.left_labels_card);
        accountActionBt = findViewById(R.id.fab);
        activity = this;
        textViewForMsg = (TextView) findViewById(R.id.tv_entry_msg);
        // If the extra is absent, getStringExtra returns null and the TextView shows nothing.
        String msg = getIntent().getStringExtra(MSG_EXTRAS);
        textViewForMsg.setText(msg);

        // Each dialog shows once because its static flag is reset right after show(). The positive
        // button has a null listener, so it only dismisses the dialog.
        if (ActivityLogin.firstRunning) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setMessage(getResourcesString(R.string.alert_login_msg_manual_1)
                    + " " + msg +" "+ getResourcesString(R.string.alert_login_msg_manual_2));
            builder.setPositiveButton(getResourcesString(R.string.button_ok), null);
            builder.show();
            ActivityLogin.firstRunning = false;
        }
        if (ActivityReplaceMasterPass.replaceMasterPass) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
            builder.setMessage(getResourcesString(R.string.alert_login_msg_replace) + " " + msg);
            builder.setPositiveButton(getResourcesString(R.string.button_ok), null);
            builder.show();
            ActivityReplaceMasterPass.replaceMasterPass = false;
        }

        toolbarInit();
        try {
            pagerInit();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * The order of the addFragment calls fixes the page positions FAVORITES, ACCOUNTS and CARDS.
     * strings_tab_names needs at least three entries.
     */
    private void setupViewPagerFavorite(ViewPager viewPager) {
        String[] page = this.getResources().getStringArray(R.array.strings_tab_names);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(FragmentFavoriteList.newInstance(1), page[0]);
        adapter.addFragment(FragmentAccountList.newInstance(2), page[1]);
        adapter.addFragment(FragmentCardsList.newInstance(3), page[2]);

        viewPager.setAdapter(adapter);
    }

    private void pagerInit() throws SQLException {
        generalPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page. The adapter must therefore be set
        // first, and the getTabAt(0..2) calls below rely on its three pages.
        int screenType = getResources().getInteger(R.integer.screen_type);
        setupViewPagerFavorite(generalPager);
        tabLayout.setupWithViewPager(generalPager);
        switch (screenType) {
            case phoneType:
                tabLayout.getTabAt(0).setIcon(R.drawable.ic_grade_white_48dp);
                tabLayout.getTabAt(1).setIcon(R.drawable.ic_account_circle_white_48dp);
                tabLayout.getTabAt(2).setIcon(R.drawable.ic_credit_card_white_48dp);
                break;
            case tablet7Type:
                tabLayout.getTabAt(0).setIcon(R.drawable.star);
                tabLayout.getTabAt(1).setIcon(R.drawable.account_circle);
                tabLayout.getTabAt(2).setIcon(R.drawable.credit_card);
                break;
            case tablet10Type:
                tabLayout.getTabAt(0).setIcon(R.drawable.star);
                tabLayout.getTabAt(1).setIcon(R.drawable.account_circle);
                tabLayout.getTabAt(2).setIcon(R.drawable.credit_card);
                break;
        }
        // The listener is registered before setCurrentItem. Moving to ACCOUNTS then runs the
        // ACCOUNTS branch of onPageSelected. Staying on FAVORITES fires no selection, so the
        // favorites state is set by hand below.
        favoriteInit();
        // With one or more favorites the pager opens on FAVORITES with only the favorite button
        // visible. With an empty list it opens on ACCOUNTS.
        if (RecordManager.getInstance().getAllFavorites().size() > 0) {
            generalPager.setCurrentItem(FAVORITES);
            favoriteActionBt.setVisibility(View.VISIBLE);
            cardActionBt.setVisibility(View.GONE);
            accountActionBt.setVisibility(View.GONE);
            tabIcFavoriteActive(tabLayout);
        } else {
            tabIcAccountActive(tabLayout);
            generalPager.setCurrentItem(ACCOUNTS);
        }
    }

    private void favoriteInit() {
        generalPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case FAVORITES:
                        tabIcFavoriteActive(tabLayout);
                        favoriteActionBt.setVisibility(View.VISIBLE);
                        cardActionBt.setVisibility(View.GONE);
                        accountActionBt.setVisibility(View.GONE);
                        adapter.fragmentUpdate(FAVORITES);
                        adapter.collapse(ACCOUNTS);
                        adapter.collapse(CARDS);
                        break;
                    case ACCOUNTS:
                        tabIcAccountActive(tabLayout);
                        accountActionBt.setVisibility(View.VISIBLE);
                        cardActionBt.setVisibility(View.GONE);
                        favoriteActionBt.setVisibility(View.GONE);
                        adapter.fragmentUpdate(ACCOUNTS);
                        adapter.collapse(FAVORITES);
                        adapter.collapse(CARDS);
                        break;
                    case CARDS:
                        tabIcCardActive(tabLayout);
                        cardActionBt.setVisibility(View.VISIBLE);
                        accountActionBt.setVisibility(View.GONE);
                        favoriteActionBt.setVisibility(View.GONE);
                        adapter.collapse(ACCOUNTS);
                        adapter.collapse(FAVORITES);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }
    /**
     * Each of the three icon methods differs only in which index gets FULL. Icons must already be
     * set, because getIcon is dereferenced directly.
     */
    private void tabIcCardActive(TabLayout tabLayout) {
        tabLayout.getTabAt(0).getIcon().setAlpha(TRANSPARENT);
        tabLayout.getTabAt(1).getIcon().setAlpha(TRANSPARENT);
        tabLayout.getTabAt(2).getIcon().setAlpha(FULL);
    }
    private void tabIcFavoriteActive(TabLayout tabLayout) {
        tabLayout.getTabAt(2).getIcon().setAlpha(TRANSPARENT);
        tabLayout.getTabAt(1).getIcon().setAlpha(TRANSPARENT);
        tabLayout.getTabAt(0).getIcon().setAlpha(FULL);
    }
    private void tabIcAccountActive(TabLayout tabLayout) {
        tabLayout.getTabAt(0).getIcon().setAlpha(TRANSPARENT);
        tabLayout.getTabAt(2).getIcon().setAlpha(TRANSPARENT);
        tabLayout.getTabAt(1).getIcon().setAlpha(FULL);
    }

    @Override
    protected void onResume() {

        super.onResume();
        // Cancels a timer that an earlier onPause may have created. It is still null on the first
        // resume.
        if (timerForFinish != null) {
            timerForFinish.cancel();
        }
        startEditActivity = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No timer is created while startEditActivity is true, as it is after the
        // replace-master-pass menu item. Every other pause creates a new timer from
        // MAIN_ACTIVITY_PAUSE and this activity.
        if (!startEditActivity) {
            timerForFinish = new CountDownTimerForFinish(Constants.ActivityTimer.MAIN_ACTIVITY_PAUSE, this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void toolbarInit() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu must contain action_about, action_help and action_replace_master_pass, because
        // each findItem result is used without a null check. Each listener returns false, so the
        // click is not consumed and also reaches onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        MenuItem about = menu.findItem(R.id.action_about);
        about.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                new CustomAboutView(activity);
                return false;
            }
        });
        MenuItem help = menu.findItem(R.id.action_help);
        help.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                showHelp();
                return false;
            }
        });
        MenuItem replaceMasterPass = menu.findItem(R.id.action_replace_master_pass);
        replaceMasterPass.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Set before startActivity so that the onPause following the launch skips the
                // timer.
                startEditActivity = true;
                Intent intent = new Intent(activity, ActivityReplaceMasterPass.class);
                startActivity(intent);
                return false;
            }
        });
        return true;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.in_x, R.anim.out_x);
    }

    /**
     * Keeps the page fragments in a list and returns those same instances from getItem. This lets
     * fragmentUpdate and collapse reach them by page index.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();
        private int mIndex;

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        public void removeFragment(int position) {
            mFragmentList.remove(position);
            notifyDataSetChanged();
        }

        /**
         * The pager calls this for each attached fragment after notifyDataSetChanged.
         * UpdateableFragment pages refresh themselves here, and the inherited result keeps them at
         * their position rather than recreating them.
         */
        @Override
        public int getItemPosition(Object object) {
            if (object instanceof UpdateableFragment) {
                ((UpdateableFragment) object).update();
            }
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        /**
         * val is a page index such as FAVORITES. The cast throws ClassCastException if that
         * fragment is not an UpdateableFragment, and an index past the list end throws
         * IndexOutOfBoundsException.
         */
        public void fragmentUpdate(int val) {
            ((UpdateableFragment) mFragmentList.get(val)).update();
        }

        public void collapse(int val) {
            ((UpdateableFragment) mFragmentList.get(val)).collapse();
        }
    }

}
