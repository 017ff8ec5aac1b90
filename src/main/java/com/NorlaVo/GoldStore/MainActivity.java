/*
 * Hosts the app's main screen, where a drawer, a bottom navigation bar and an add button all swap
 * fragments into R.id.frame_container while the mToolbar text view shows the current title. Drawer
 * items and clicked rows and buttons go through displaySelectedScreen, and bottom tabs go through
 * mOnNavigationItemSelectedListener. The add-button path hands off to that listener by selecting
 * the addAds tab. Both paths write the shared fragment field and the isFromEditProduct and
 * fromPackage flags, which launch extras set once in init to open the ad editor or the package
 * screen instead of home. The drawer header shows the signed-in user from SharedPrefManager, or a
 * login label, and is refreshed on every resume.
 */
package com.NorlaVo.GoldStore;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorlaVo.GoldStore.Activity.LoginActivity;
import com.NorlaVo.GoldStore.Fragment.AboutFragment;
import com.NorlaVo.GoldStore.Fragment.AddAdsFragment;
import com.NorlaVo.GoldStore.Fragment.CalculaterFragment;
import com.NorlaVo.GoldStore.Fragment.ContactUsFragment;
import com.NorlaVo.GoldStore.Fragment.FavouriteFragment;
import com.NorlaVo.GoldStore.Fragment.HomeFragment;
import com.NorlaVo.GoldStore.Fragment.MessageFragment;
import com.NorlaVo.GoldStore.Fragment.MyAccountFragment;
import com.NorlaVo.GoldStore.Fragment.NotificationFragment;
import com.NorlaVo.GoldStore.Fragment.PackageFragment;
import com.NorlaVo.GoldStore.Fragment.SettingFragment;
import com.NorlaVo.GoldStore.Fragment.SupportFragment;
import com.NorlaVo.GoldStore.Model.ProductDetailsModel;
import com.NorlaVo.GoldStore.Model.UserModel;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.squareup.picasso.Picasso;

/**
 * Acts as its own listener for drawer menu items and for clicks on the header rows and the add
 * button; bottom tab presses go to a separate listener object.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {

    DrawerLayout drawer;
    Toolbar toolbar;
    NavigationView navigationView;
    ActionBarDrawerToggle toggle;
    ImageView addAds_btn, userImage;
    BottomNavigationView bottomNavigationView;
    MyTextView userName, logText, mtoolbar;
    /**
     * Fragment most recently built by either navigation path; displaySelectedScreen commits
     * whatever this holds after its switch, so both paths share it.
     */
    Fragment fragment;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    LinearLayout homeFrament, myAccount, packages, favourite, notification, aboutApp, logout, contactUs, support;
    /**
     * Set from the launch intent; while true, the next addAds selection opens the ad editor in
     * edit mode with editModel, after which the listener resets it to false.
     */
    Boolean isFromEditProduct = false;
    ProductDetailsModel.ProductBean editModel;
    /**
     * Read from the launch intent in init, so it holds a value before any navigation code unboxes
     * it.
     */
    Boolean fromPackage;
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // All view lookups, listeners and the first screen happen in init, so the layout has to be
        // set before it runs.
        init();
    }

    private void init() {
        userImage = findViewById(R.id.userImage);
        userName = findViewById(R.id.userName);
        logText = findViewById(R.id.logText);

        addAds_btn = findViewById(R.id.addAds_btn);

        homeFrament = findViewById(R.id.homeFragment);
        myAccount = findViewById(R.id.myAccount);
        favourite = findViewById(R.id.favourite);
        packages = findViewById(R.id.packages);
        notification = findViewById(R.id.notification);
        support = findViewById(R.id.support);
        contactUs = findViewById(R.id.contactUs);
        aboutApp = findViewById(R.id.aboutApp);
        logout = findViewById(R.id.logout);

        homeFrament.setOnClickListener(this);
        myAccount.setOnClickListener(this);
        favourite.setOnClickListener(this);
        packages.setOnClickListener(this);
        notification.setOnClickListener(this);
        support.setOnClickListener(this);
        aboutApp.setOnClickListener(this);
        contactUs.setOnClickListener(this);
        logout.setOnClickListener(this);
        addAds_btn.setOnClickListener(this);

        toolbar = findViewById(R.id.toolbar);
        mtoolbar = findViewById(R.id.mToolbar);
        drawer = findViewById(R.id.drawer_layout);

        // The toolbar becomes the action bar before setUpToggle builds the drawer toggle around
        // it; the empty title leaves the mToolbar text view as the only visible title.
        setSupportActionBar(toolbar);
        setTitle("");

        navigationView = findViewById(R.id.nav_view);

        bottomNavigationView = findViewById(R.id.navigation);

        // setUpToggle reads drawer and toolbar, so it has to run after both are looked up.
        setUpToggle();

        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // Missing extras read as false and a missing editModel as null, so a plain launch lands on
        // the home tab.
        isFromEditProduct = getIntent().getBooleanExtra("isFromEditProduct", false);
        fromPackage = getIntent().getBooleanExtra("fromPackage", false);
        editModel = (ProductDetailsModel.ProductBean) getIntent().getSerializableExtra("editModel");
        // Edit mode wins over the package screen when both extras are true. Example: a launch with
        // isFromEditProduct true and an editModel goes through displaySelectedScreen to the addAds
        // tab, whose listener builds AddAdsFragment(true, editModel) if the user is logged in.
        if (isFromEditProduct) {
            displaySelectedScreen(R.id.addAds_btn);
        } else if (fromPackage) {
            displaySelectedScreen(R.id.packages);
        } else
            bottomNavigationView.setSelectedItemId(R.id.homeButton);


        ResourceUtil.changeMenuFontBotton(bottomNavigationView, this);

        navigationView.setNavigationItemSelectedListener(this);

        // Logged in, the header shows the stored user's name, Picasso loads the user's image, and
        // the row reads logout; otherwise it shows the launcher background, an empty name and a
        // login label.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            userModel = SharedPrefManager.getInstance(this).getUser();
            logText.setText(getResources().getString(R.string.logout));
            userName.setText(userModel.getName());
            Picasso.get().load(userModel.getImage()).into(userImage);
        } else {
            logText.setText(getResources().getString(R.string.login));
            userName.setText("");
            userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher_background));
        }
    }

    @Override
    protected void onResume() {
        // Repeats the header setup from init so that coming back from LoginActivity, or any screen
        // that changed the session, shows the current user.
        if (SharedPrefManager.getInstance(this).isLoggedIn()) {
            userModel = SharedPrefManager.getInstance(this).getUser();
            logText.setText(getResources().getString(R.string.logout));
            userName.setText(userModel.getName());
            Picasso.get().load(userModel.getImage()).into(userImage);
        } else {
            logText.setText(getResources().getString(R.string.login));
            userName.setText("");
            userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher_background));
        }
        super.onResume();
    }

    /**
     * Asks for confirmation before ending the session; the cancel button has no listener and only
     * dismisses the dialog.
     */
    public void showAlertLogout() {
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.pop_logout_message));
            builder.setTitle(getString(R.string.pop_logout));
            builder.setPositiveButton(getString(R.string.pop_logout), new DialogInterface.OnClickListener() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Clears the stored session and resets the header. It then starts a fresh
                    // MainActivity and finishes this one together with the activities below it in
                    // the task, so no screen built for the old user stays open.
                    SharedPrefManager.getInstance(MainActivity.this).logout();
                    logText.setText(getResources().getString(R.string.login));
                    userName.setText("");
                    userImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher_background));
                    startActivity(new Intent(MainActivity.this, MainActivity.class));
                    finishAffinity();
                }
            });
            builder.setNegativeButton(getString(R.string.pop_cancel), null);
            builder.setCancelable(true);
            builder.create().show();

        } catch (Exception e) {
            // A failure while building or showing the dialog is only logged at verbose level, and
            // the session stays as it was.
            Log.v("ERROR", e.getMessage());
        }
    }

    /**
     * Handles bottom tab presses. Returning true marks the tab as selected; returning false leaves
     * the previous tab highlighted, which is what happens when a login-only tab is pressed while
     * signed out.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                // Posting an ad needs a session; signed-out users get the login dialog from
                // ResourceUtil and the frame keeps its current fragment.
                case R.id.addAds:
                    if (SharedPrefManager.getInstance(MainActivity.this).isLoggedIn()) {

                        // Only the first addAds selection after an edit launch carries editModel;
                        // the flags are cleared right after, so later presses open an empty new-ad
                        // form.
                        if (isFromEditProduct)
                            fragment = new AddAdsFragment(true, editModel);
                        else
                            fragment = new AddAdsFragment(false, null);
                        isFromEditProduct = false;
                        fromPackage = false;
                        // Each tab replaces whatever sits in frame_container without adding to the
                        // back stack, so Back does not return to the previous tab.
                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.frame_container, fragment);
                        fragmentTransaction.commit();
                        mtoolbar.setText(getResources().getString(R.string.ads));
                        bottomNavigationView.setVisibility(View.VISIBLE);
                        return true;
                    } else {
                        ResourceUtil.showAlertLogin(MainActivity.this);
                        return false;
                    }

                // Tabs that need no login also clear both launch flags, so a pending edit request
                // is dropped once the user moves elsewhere.
                case R.id.homeButton:
                    isFromEditProduct = false;
                    fromPackage = false;
                    fragment = new HomeFragment();
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container, fragment);
                    fragmentTransaction.commit();
                    mtoolbar.setText(getResources().getString(R.string.home));
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    return true;

                case R.id.calculator:
                    isFromEditProduct = false;
                    fromPackage = false;
                    fragment = new CalculaterFragment();
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container, fragment);
                    fragmentTransaction.commit();
                    mtoolbar.setText(getResources().getString(R.string.calculator));
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    return true;

                // Messages need a session and are gated the same way as addAds.
                case R.id.message:
                    if (SharedPrefManager.getInstance(MainActivity.this).isLoggedIn()) {
                        isFromEditProduct = false;
                        fromPackage = false;
                        fragment = new MessageFragment();
                        fragmentManager = getSupportFragmentManager();
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.frame_container, fragment);
                        fragmentTransaction.commit();
                        mtoolbar.setText(getResources().getString(R.string.messages));
                        bottomNavigationView.setVisibility(View.VISIBLE);
                        return true;

                    } else {
                        ResourceUtil.showAlertLogin(MainActivity.this);
                        return false;
                    }

                case R.id.settings:
                    isFromEditProduct = false;
                    fromPackage = false;
                    fragment = new SettingFragment();
                    fragmentManager = getSupportFragmentManager();
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.frame_container, fragment);
                    fragmentTransaction.commit();
                    mtoolbar.setText(getResources().getString(R.string.settings));
                    bottomNavigationView.setVisibility(View.VISIBLE);
                    return true;
            }
            // Item ids with no case are reported as not handled, so they are not selected.
            return false;
        }

    };

    /**
     * Routes drawer items, header rows and the add button by id. Cases that build a fragment leave
     * it in the shared field for the commit after the switch. Home and the ad screen keep the
     * bottom bar and add button visible; the other drawer screens hide both.
     */
    private void displaySelectedScreen(int id) {
        switch (id) {
            case R.id.addAds_btn:
                // Only the title is set here; the fragment itself comes from the bottom listener
                // once the addAds tab is selected below.
                setTitel(getResources().getString(R.string.ads), R.id.addAds);
                bottomNavigationView.setVisibility(View.VISIBLE);
                // This runs the bottom listener, which builds the AddAdsFragment from
                // isFromEditProduct and editModel and then clears both flags, or only prompts for
                // login. isFromEditProduct must therefore still be set at this point.
                bottomNavigationView.setSelectedItemId(R.id.addAds);
                addAds_btn.setVisibility(View.VISIBLE);
                break;
            case R.id.homeFragment:
                fragment = new HomeFragment();
                setTitel(getResources().getString(R.string.home), R.id.homeFragment);
                bottomNavigationView.setVisibility(View.VISIBLE);
                // Also marks the home tab in the bottom bar, which runs that tab's listener.
                bottomNavigationView.setSelectedItemId(R.id.homeButton);
                addAds_btn.setVisibility(View.VISIBLE);
                break;
            case R.id.myAccount:
                // Account, favourites, packages and notifications need a session; signed out, only
                // the login dialog from ResourceUtil is shown and no new fragment is built in the
                // case.
                if (SharedPrefManager.getInstance(MainActivity.this).isLoggedIn()) {
                    fragment = new MyAccountFragment();
                    setTitel(getString(R.string.myAccount), R.id.myAccount);
                    bottomNavigationView.setVisibility(View.GONE);
                    addAds_btn.setVisibility(View.GONE);
                    break;
                } else {
                    ResourceUtil.showAlertLogin(this);
                    break;
                }
            case R.id.favourite:
                if (SharedPrefManager.getInstance(MainActivity.this).isLoggedIn()) {
                    fragment = new FavouriteFragment();
                    setTitel(getString(R.string.favourite), R.id.favourite);
                    bottomNavigationView.setVisibility(View.GONE);
                    addAds_btn.setVisibility(View.GONE);
                    break;
                } else {
                    ResourceUtil.showAlertLogin(this);
                    break;
                }
            // Also reached from init when the launch intent sets fromPackage.
            case R.id.packages:
                if (SharedPrefManager.getInstance(MainActivity.this).isLoggedIn()) {
                    fragment = new PackageFragment();
                    setTitel(getString(R.string.buyPackage), R.id.packages);
                    bottomNavigationView.setVisibility(View.GONE);
                    addAds_btn.setVisibility(View.GONE);
                    break;
                } else {
                    ResourceUtil.showAlertLogin(this);
                    break;
                }
            case R.id.notification:
                if (SharedPrefManager.getInstance(MainActivity.this).isLoggedIn()) {
                    fragment = new NotificationFragment();
                    setTitel(getString(R.string.notifcation), R.id.notification);
                    bottomNavigationView.setVisibility(View.GONE);
                    addAds_btn.setVisibility(View.GONE);
                    break;
                } else {
                    ResourceUtil.showAlertLogin(this);
                    break;
                }
            // Support, contact and about open without login and, like the other drawer screens,
            // hide the bottom bar and the add button.
            case R.id.support:
                fragment = new SupportFragment();
                setTitel(getString(R.string.support), R.id.support);
                bottomNavigationView.setVisibility(View.GONE);
                addAds_btn.setVisibility(View.GONE);
                break;
            case R.id.contactUs:
                fragment = new ContactUsFragment();
                setTitel(getString(R.string.contactUs), R.id.contactUs);
                bottomNavigationView.setVisibility(View.GONE);
                addAds_btn.setVisibility(View.GONE);
                break;
            case R.id.aboutApp:
                fragment = new AboutFragment();
                setTitel(getString(R.string.goldStore), R.id.aboutApp);

                bottomNavigationView.setVisibility(View.GONE);
                addAds_btn.setVisibility(View.GONE);
                break;
            // The same row logs out or logs in depending on the session. Signed in, it asks for
            // confirmation; signed out, it opens LoginActivity, and onResume refreshes the header
            // on return.
            case R.id.logout:
                if (SharedPrefManager.getInstance(MainActivity.this).isLoggedIn()) {
                    showAlertLogout();
                } else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }

        // Commits the fragment held in the shared field into frame_container; the field is null
        // only until the first screen has been built.
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.frame_container, fragment);
            fragmentTransaction.commit();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Closes the drawer whatever id was passed, including ids no case matches.
        drawer.closeDrawer(GravityCompat.START);
    }

    /**
     * Builds the drawer toggle with its default indicator turned off and a menu icon chosen by
     * language instead.
     */
    public void setUpToggle() {
        toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
        // With the indicator off, the toggle does not open the drawer on its own, so the
        // navigation click listener set below does it.
        toggle.setDrawerIndicatorEnabled(false);
        // The "en" language gets ic_menu_en, and every other language gets ic_menu.
        if (ResourceUtil.getCurrentLanguage(this).equals("en")) {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_en, getTheme());
            toggle.setHomeAsUpIndicator(drawable);
        } else {
            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu, getTheme());
            toggle.setHomeAsUpIndicator(drawable);
        }
        // Registering the toggle lets it receive the drawer's open and close events, which run the
        // menu invalidation above.
        drawer.addDrawerListener(toggle);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle the drawer from the custom menu icon
                if (drawer.isDrawerVisible(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else {
                    drawer.openDrawer(GravityCompat.START);
                }
            }
        });
        // Brings the toggle in line with the drawer's current open or closed state once it is
        // fully set up.
        toggle.syncState();
    }

    /**
     * Static login prompt that any BaseActivity can show. It is not cancelable, so Back or a tap
     * outside does not close it, and the user must pick one of the two buttons.
     */
    public static void showAlertLogin(BaseActivity context) {
        try {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.showlogin));

            builder.setTitle(context.getString(R.string.M_title));

            builder.setCancelable(false);
            builder.setPositiveButton(
                    context.getString(R.string.M_go),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            // Request code 1 lets the calling activity recognise LoginActivity's
                            // result in onActivityResult.
                            context.startActivityForResult(intent, 1);
                        }
                    });

            builder.setNegativeButton(
                    context.getString(R.string.M_no),
                    new DialogInterface.OnClickListener() {
                        // Empty handler: this button only dismisses the dialog.
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });

            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
            Log.v("ERROR", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only otherwise falls through to the default
        // behaviour.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false leaves the tapped drawer item unchecked; the navigation itself is done
        // by displaySelectedScreen.
        displaySelectedScreen(item.getItemId());
        return false;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.search_button) {
            // The search item is left to the shown fragment (Messages starts the search).
            return false;
        }

        // Other items, including the action bar's home button, go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu is inflated here; a fragment that asks for the options menu adds its items.
        return true;
    }

    /**
     * Writes the title into the mToolbar text view, since the action bar's own title is blank.
     */
    private void setTitel(String title, int resourceId) {
        mtoolbar.setText(title);
    }

    @Override
    public void onClick(View view) {
        // Click targets share their ids with the cases of displaySelectedScreen, so the add button
        // leads to the addAds tab and each row opens its own screen.
        displaySelectedScreen(view.getId());
    }
}
