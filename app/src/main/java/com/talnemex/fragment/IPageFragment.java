package com.talnemex.fragment;

import androidx.appcompat.widget.Toolbar;

/** A page of the app shown as a fragment: its id, toolbar and title for the hosting screen. */
public interface IPageFragment {
    /** The page's id (its fragment's tag). */
    String getTag();

    /** The page's own toolbar; null to use the screen's. */
    Toolbar getToolbar();

    boolean isBackButtonVisible();

    String getTitle();
}
