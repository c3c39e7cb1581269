/*
 * Tracks the range of completely visible items in a horizontally scrolling list and calls the
 * listener when that range shifts at the edge the scroll moves toward. Each onScrolled reads both
 * end positions from the layout manager, compares one of them with its stored value, then stores
 * both.
 */
package ru.valvonex.tools;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class VisibilityHorizontalScrollListener extends RecyclerView.OnScrollListener {
    @NonNull
    private final LinearLayoutManager mLayoutManager;
    @NonNull
    private final VisibleItemListener mVisibleItemListener;

    /**
     * Both start at -1, so the first scroll that shows a complete item always differs from them
     * and reports.
     */
    private int mFirstVisibleItemPosition = -1;
    private int mLastVisibleItemPosition = -1;

    @Deprecated
    public VisibilityHorizontalScrollListener(
            @NonNull LinearLayoutManager layoutManager,
            @NonNull VisibleItemListener visibleItemListener
    ) {
        mLayoutManager = layoutManager;
        mVisibleItemListener = visibleItemListener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        final int firstFullyVisibleItemPosition = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        final int lastFullyVisibleItemPosition = mLayoutManager.findLastCompletelyVisibleItemPosition();

        // A negative position means no item is completely visible; nothing is reported then,
        // though the values are still stored.
        if (firstFullyVisibleItemPosition >= 0 && lastFullyVisibleItemPosition >= 0) {
            // A positive dx, toward later items, checks the right edge; any other dx, including 0,
            // checks the left edge.
            if (dx > 0) {
                if (mLastVisibleItemPosition != lastFullyVisibleItemPosition) {
                    mVisibleItemListener.newVisibility(firstFullyVisibleItemPosition, lastFullyVisibleItemPosition);
                }
            } else {
                if (mFirstVisibleItemPosition != firstFullyVisibleItemPosition) {
                    mVisibleItemListener.newVisibility(firstFullyVisibleItemPosition, lastFullyVisibleItemPosition);
                }
            }
        }

        mFirstVisibleItemPosition = firstFullyVisibleItemPosition;
        mLastVisibleItemPosition = lastFullyVisibleItemPosition;
    }

    public interface VisibleItemListener {
        void newVisibility(int leftCompletelyVisibleItemPosition, int rightCompletelyVisibleItemPosition);
    }
}
