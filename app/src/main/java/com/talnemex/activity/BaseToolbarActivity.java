/*
 * Base activity that wires an app-bar Toolbar and an optional navigation drawer found in the
 * content layout. After setContentView, onContentChanged picks up the layout's own toolbar and
 * drawer. setToolbar can later swap in another toolbar, such as one owned by a page, and each swap
 * rebuilds the drawer toggle so the hamburger or up arrow follows the current toolbar. It also
 * collapses an expanded search item, closes the drawer on back, and gives null-tolerant access to
 * intent extras.
 */
package com.talnemex.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talnemex.smartphone.R;

public class BaseToolbarActivity extends WrapBaseContextActivity {
    /**
     * Drawer toggle that also hides the soft keyboard when the drawer opens, so a focused text
     * field does not keep it on screen over the drawer.
     */
    public static class ActionBarDrawer extends ActionBarDrawerToggle {

        private final BaseToolbarActivity mActivity;
        private final Drawable mDefaultIcon;

        public ActionBarDrawer(BaseToolbarActivity activity, DrawerLayout drawer, Toolbar toolbar) {
            super(activity, drawer, toolbar, R.string.open_link, R.string.close);
            mActivity = activity;
            mDefaultIcon = toolbar.getNavigationIcon();
        }

        private Drawable getDefaultIcon() {
            return mDefaultIcon;
        }

        @Override
        public void onDrawerOpened(View drawerView) {
            super.onDrawerOpened(drawerView);
            InputMethodManager inputMethodManager = (InputMethodManager)  mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            View v = mActivity.getCurrentFocus();
            if(v != null) {
                // Flag 0 asks for a plain hide; with no focused view there is no window token to
                // pass, so nothing is done.
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    private Toolbar mToolbar;
    private Toolbar mActivityToolbar;
    private DrawerLayout mDrawer;
    private ActionBarDrawer mActionBarDrawerToggle;
    protected Handler mHandler;

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        initActivityToolbar();
        initDrawerMenu();
    }

    public void hideDrawer(){
        if(mDrawer!=null)
            mDrawer.closeDrawer(Gravity.START);
    }
    public void lockDrawer(){
        if(mDrawer!=null)
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
    }
    public void unlockDrawer(){
        if(mDrawer!=null)
            mDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
    }

    private void initDrawerMenu() {
        final View layout = findViewById(R.id.drawer);
        // Only a view with id drawer that really is a DrawerLayout enables drawer behaviour;
        // otherwise mDrawer is left unchanged, and while it is null the drawer methods do nothing.
        if (layout != null && layout instanceof DrawerLayout) {
            mDrawer = (DrawerLayout) layout;
            bindToolbarToDrawer();
        }
    }

    @NonNull
    protected ActionBarDrawer createDrawerToggle(final DrawerLayout drawer, final Toolbar toolbar) {
        return  new ActionBarDrawer(this, drawer, toolbar);
    }

    protected final void initActivityToolbar() {
        mActivityToolbar = findViewById(R.id.toolbar);
        // Falls back to the layout toolbar only when no toolbar has been set yet, so a toolbar set
        // earlier is kept.
        if(mToolbar == null) {
            setToolbar(null);
        }
    }

    public void setToolbar(Toolbar toolbar) {
        // A null argument means use the layout toolbar and show it; a non-null one hides the
        // layout toolbar so only one app bar is visible.
        if(mActivityToolbar != null) {
            if(toolbar == null) {
                mActivityToolbar.setVisibility(View.VISIBLE);
                toolbar = mActivityToolbar;
            }
            else {
                mActivityToolbar.setVisibility(View.GONE);
            }
        }
        // Skips re-registration when this toolbar is already the support action bar, which avoids
        // rebuilding the drawer toggle each time a page resumes with the same toolbar.
        if(toolbar != null && (getSupportActionBar() == null || mToolbar != toolbar)) {
            mToolbar = toolbar;
            setSupportActionBar(mToolbar);
            onToolbarInitialized(mToolbar);
            bindToolbarToDrawer();
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if(mToolbar != null) {
            mToolbar.setTitle(title);
        }
    }

    private void bindToolbarToDrawer() {
        if(mDrawer == null || mToolbar == null) {
            return;
        }
        // The new toggle is registered before the old one is removed. The old toggle's indicator
        // state is copied, so swapping toolbars does not flip between hamburger and up arrow; the
        // first toggle starts with the indicator off.
        final ActionBarDrawer oldToggle = mActionBarDrawerToggle;
        mActionBarDrawerToggle = createDrawerToggle(mDrawer, mToolbar);
        mDrawer.addDrawerListener(mActionBarDrawerToggle);

        // The toggle uses this listener while its drawer indicator is disabled, so the toolbar
        // arrow then acts as up navigation instead of opening the drawer.
        mActionBarDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateUp();
            }
        });

        if (oldToggle != null) {
            mDrawer.removeDrawerListener(oldToggle);
            setDrawerIndicatorEnabled(oldToggle.isDrawerIndicatorEnabled());
        } else {
            setDrawerIndicatorEnabled(false);
        }

        // Aligns the new toggle's icon with the drawer's current open or closed state.
        mActionBarDrawerToggle.syncState();
    }

    protected void onToolbarInitialized(Toolbar toolbar) {
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            onInitActionBar(actionBar);
        }
    }



    protected void onInitActionBar(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
    }

    private Menu mOptionMenu;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mOptionMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.menu_search);
        if (item != null) {

            // While search is expanded, every other item is hidden to leave the bar to the search
            // view. Collapsing invalidates the menu so it is rebuilt with its normal items.
            MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem actionToExpand) {
                    for (int i = 0; i < mOptionMenu.size(); ++i) {
                        MenuItem item = mOptionMenu.getItem(i);
                        if (item != actionToExpand) {
                            item.setVisible(false);
                        }
                    }
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    supportInvalidateOptionsMenu();
                    return true;
                }
            });
        }
        return super.onPrepareOptionsMenu(menu);
    }

    protected void collapseSearchView() {
        if (mOptionMenu != null) {
            MenuItem item = mOptionMenu.findItem(R.id.menu_search);
            if (item != null) {
                MenuItemCompat.collapseActionView(item);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the drawer when one exists; otherwise it acts as up navigation.
        if (item.getItemId() == android.R.id.home) {
            if(mDrawer != null) {
                mDrawer.openDrawer(Gravity.START);
            } else {
                navigateUp();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void navigateUp() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        // navigateUpTo runs only when a parent intent exists and NavUtils says the task must be
        // recreated; in every other case the activity simply finishes.
        if (upIntent != null && NavUtils.shouldUpRecreateTask(this, upIntent)) {
            NavUtils.navigateUpTo(this, upIntent);
        } else {
            finish();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing again after restore makes the indicator match a drawer that was left open before
        // recreation.
        if(mActionBarDrawerToggle != null) {
            mActionBarDrawerToggle.syncState();
        }
    }

    @Override
    public void onBackPressed() {

        // Back first closes an open drawer and leaves the screen only when the drawer is already
        // closed.
        if(mDrawer != null && mDrawer.isDrawerOpen(Gravity.START))
            mDrawer.closeDrawer(Gravity.START);
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate on the main thread, so subclasses post work to the UI thread through
        // it.
        mHandler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        if(mActionBarDrawerToggle != null) {
            mActionBarDrawerToggle.setDrawerIndicatorEnabled(enable);
        }
    }

    protected final String getSafeStringExtra(String name) {
        if (getIntent() != null) return getIntent().getStringExtra(name);
        return null;
    }

    protected final Bundle getArgumentsSafe() {
        // Returns a new empty Bundle instead of null, so callers can read extras without null
        // checks.
        if (getIntent() != null && getIntent().getExtras() != null) return getIntent().getExtras();
        return new Bundle();
    }
}
