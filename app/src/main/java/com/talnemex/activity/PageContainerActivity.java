/*
 * Hosts one content page fragment in page_container and switches pages by id. Intents and
 * PageManager requests go through showPage, which fills in a missing id or arguments. It then
 * either asks for the main page by local broadcast, or builds the fragment from
 * SupportFragmentPageRegistry and replaces the current one, keeping non-main pages on a back stack
 * named MAIN_STACK. Intents that arrive while paused wait until onResume, onPageResumed pushes a
 * page's toolbar, title and drawer indicator into the toolbar base class, and orientation changes
 * rebuild the page's views.
 */
package com.talnemex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talnemex.app.Page;
import com.talnemex.cache.ApiDefinedPagesCache;
import com.talnemex.fragment.IPageFragment;
import com.talnemex.mvp.CustomMvpLifecycleOwner;
import com.talnemex.pagemanager.PageManager;
import com.talnemex.pagemanager.SupportFragmentPageRegistry;
import com.talnemex.smartphone.R;
import com.talnemex.utils.BundleUtils;
import com.talnemex.utils.LogTv;
import com.talnemex.utils.PageIdHelper;
import com.talnemex.utils.TvLocalBroadcastManager;
import com.talnemex.v3.entities.CurrentPageManager;

public class PageContainerActivity extends BaseToolbarActivity implements PageManager.PageViewer {
    protected static final String MAIN_STACK = "main_stack";

    private boolean mIsContentPageVisible = true;
    /**
     * Only the latest intent received while paused is kept; onResume replays it and clears it.
     */
    private Intent mIntentToHandleOnResume;
    private int mContentPageOrientation;
    private boolean mIsPaused;

    public boolean isContentPageVisible() {
        return mIsContentPageVisible;
    }

    public boolean isActivityPaused() {
        return mIsPaused;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    @Override
    protected void onResume() {
        // Cleared before the pending intent below is replayed, since showPage ignores requests
        // while paused.
        mIsPaused = false;
        super.onResume();

        if (mIntentToHandleOnResume != null) {
            showPage(mIntentToHandleOnResume.getAction(), mIntentToHandleOnResume.getExtras());
            mIntentToHandleOnResume = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogTv.d(this, "onNewIntent: ", intent.getAction());
        if (isActivityPaused()) {
            mIntentToHandleOnResume = intent;
        } else {
            handleIntent(intent);
        }
    }

    @Override
    public final void showPage(String pageId, Bundle args) {
        if (isActivityPaused() && !needKeepMvpActiveOnPause()) { // If activity is paused, we mustn't perform any transactions
            return;
        }
        if (pageId == null) {
            pageId = Page.RESUME_MAIN;
        }
        if (args == null) {
            args = new Bundle();
        }
        showPageInternal(pageId, args);
    }

    public void onPageResumed(IPageFragment page) {
        CurrentPageManager.INSTANCE.setCurrentPage(page.getTag());
        setToolbar(page.getToolbar());
        final int backStackEntries = getSupportFragmentManager().getBackStackEntryCount();
        // The drawer indicator shows when the page has no back button or the back stack is empty.
        // A pushed page with a back button and one stack entry gets the up arrow instead, which
        // the base class wires to navigateUp.
        final boolean showDrawerIndicator = !page.isBackButtonVisible() || backStackEntries == 0;
        setDrawerIndicatorEnabled(showDrawerIndicator);
        final String pageTitle = page.getTitle();
        if (!TextUtils.isEmpty(pageTitle)) {
            setTitle(pageTitle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        recreateContentPageIfNeeded();
    }

    protected void handleIntent(Intent intent) {
        showPage(intent.getAction(), intent.getExtras());
    }

    protected void showPageInternal(@NonNull String pageId, @NonNull Bundle args) {
        // All four ids mean the main screen. If a page already sits in the container nothing
        // changes; otherwise loading is left to whoever receives LOAD_AND_SHOW_MAIN.
        if (Page.RESUME_MAIN.equals(pageId)
                || Intent.ACTION_MAIN.equals(pageId)
                || Page.HOME.equals(pageId)
                || Page.RESUME_PLAYBACK.equals(pageId)) {
            showMainIfNotExists();
        } else {
            showContentPage(pageId, args);
        }
    }

    @Override
    public void navigateUp() {
        if (!isFinishing() && !isChangingConfigurations()) {
            // Pops one pushed page first; the base up behaviour runs only when the back stack is
            // empty. Nothing happens while finishing or during a configuration change.
            if (!getSupportFragmentManager().popBackStackImmediate()) {
                super.navigateUp();
            }
        }
    }

    protected void showMainIfNotExists() {
        if (!hasContentPage()) {
            TvLocalBroadcastManager.getInstance().sendBroadcast(new Intent(Page.LOAD_AND_SHOW_MAIN));
        }
    }

    protected boolean hasContentPage() {
        return getSupportFragmentManager().findFragmentById(R.id.page_container) != null;
    }

    @SuppressLint("CommitTransaction")
    protected void showContentPage(@NonNull String pageId, @NonNull Bundle args) {
        LogTv.d(this, "showContentPage ", pageId);

        final Fragment newFragment = SupportFragmentPageRegistry.getInstance().createFragment(pageId, args);
        // The tag is derived from the id and arguments and identifies the page in the duplicate
        // check and the main-page lookup below.
        final String tag = PageIdHelper.INSTANCE.getPageId(pageId, args);

        if (newFragment == null || isActivityPaused()) {
            return;
        }
        final Fragment oldContentFragment = getSupportFragmentManager().findFragmentById(R.id.page_container);
        // Showing the same tag again with equal arguments is ignored, so repeated intents do not
        // stack copies of the current page.
        if (oldContentFragment != null
                && TextUtils.equals(oldContentFragment.getTag(), tag)
                && BundleUtils.equals(oldContentFragment.getArguments(), args)
                ) {
            return;
        }

        collapseSearchView();

        final FragmentManager manager = getSupportFragmentManager();

        final boolean isMainPage = TextUtils.equals(tag, ApiDefinedPagesCache.INSTANCE.getCachedMainPageId());
        // Going to the main page while another page is shown pops the MAIN_STACK entries,
        // returning toward the main page instead of pushing on top.
        if (isMainPage && oldContentFragment != null) {
            LogTv.d(this, "pop back stack, main ", pageId);
            manager.popBackStack(MAIN_STACK, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // If the manager still holds the main page fragment it is reused, unless the arguments
        // carry clean set to true, which forces a fresh replace.
        if (isMainPage && manager.findFragmentByTag(tag) != null && !args.getBoolean("clean")) {
            return;
        }
        FragmentTransaction transaction = manager
                .beginTransaction()
                .replace(R.id.page_container, newFragment, tag);
        prepareContentPage(newFragment, transaction);
        // Only non-main pages shown over an existing page become back-stack entries; the first
        // page and the main page are never pushed.
        if (oldContentFragment != null && !isMainPage) {
            LogTv.d(this, "replace & add to back stack transaction ", pageId);
            transaction.addToBackStack(MAIN_STACK);
        }
        LogTv.d(this, "commit transaction ", pageId);
        transaction.commit();
        // Recorded so recreateContentPageIfNeeded can tell whether a later configuration change
        // actually rotated the screen.
        mContentPageOrientation = getResources().getConfiguration().orientation;
        onPageShown();
    }

    protected void onPageShown() {
    }

    protected void prepareContentPage(Fragment contentPage, FragmentTransaction transaction) {
    }

    private final boolean needKeepMvpActiveOnPause() {
        return this instanceof CustomMvpLifecycleOwner
                ? ((CustomMvpLifecycleOwner) this).needKeepMvpActiveOnPause()
                : false;
    }

    @SuppressLint("CommitTransaction")
    protected void recreateContentPageIfNeeded() {
        int newOrientation = getResources().getConfiguration().orientation;
        // Configuration changes that keep the orientation, such as a keyboard change, leave the
        // page as it is.
        if (newOrientation == mContentPageOrientation) {
            return;
        }
        final Fragment oldContentPage = getSupportFragmentManager().findFragmentById(R.id.page_container);
        if (oldContentPage == null) {
            return;
        }

        LogTv.d(this, "recreateContentPageIfNeeded() - detach and attach old fragment ", oldContentPage);

        // Detaching and reattaching with commitNow rebuilds the fragment's view in the new
        // orientation without creating a new fragment. State loss is allowed because this can run
        // after state has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .detach(oldContentPage)
                .commitNowAllowingStateLoss();
        FragmentTransaction attach = getSupportFragmentManager().beginTransaction().attach(oldContentPage);
        // Subclasses get the same prepareContentPage hook as for a new page before the reattach
        // commits.
        prepareContentPage(oldContentPage, attach);
        attach.commitNowAllowingStateLoss();
        mContentPageOrientation = newOrientation;
    }

    public void setContentPageVisible(boolean isVisible) {
        if (isFinishing()) return;
        final Fragment oldContentPage = getSupportFragmentManager().findFragmentById(R.id.page_container);
        if (oldContentPage == null || isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The transaction is filled only when the fragment's visibility or the stored flag differs
        // from the request; otherwise an empty transaction is committed and only the flag is
        // written.
        if (isVisible != oldContentPage.isVisible() || isVisible != mIsContentPageVisible) {
            if (isVisible) {
                LogTv.d(this, "setContentPageVisible - show old fragment ", oldContentPage);
                transaction = transaction.show(oldContentPage);
            } else {
                LogTv.d(this, "setContentPageVisible - hide old fragment ", oldContentPage);
                transaction = transaction.hide(oldContentPage);
                // Hiding also collapses an expanded search view, so it does not stay open over a
                // hidden page.
                collapseSearchView();
            }
        }
        transaction.commitNowAllowingStateLoss();
        mIsContentPageVisible = isVisible;
    }
}
