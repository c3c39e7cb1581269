/*
 * Fakes an endless pager: the wrapper adapter reports the real page count times LOOPS_COUNT, the
 * pager starts in the middle, and each fake position maps to a real one by modulo. The overridden
 * getCurrentItem, setCurrentItem and getAdapter work in real positions, while the fake ones are
 * reached through super. An internal page-change listener registered with super drops positions
 * too far from the middle, turns the rest into real positions and passes them on to the outer
 * listener. With caching on, destroyed page views go into a pool for reuse.
 */
package ru.valvonex.tools.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * ViewPager which can loop its content endlessly.
 * <p/>
 * Usage: Set or bind an adapter like you would for vanilla ViewPager and
 * voilà you have a endless loop
 */
@Deprecated
public class LoopViewPager extends ViewPager {

    /**
     * Receives translated events; the overridden setOnPageChangeListener only stores it, so super
     * keeps the internal listener.
     */
    private ViewPager.OnPageChangeListener mOuterPageChangeListener;

    /**
     * Helper class which wraps the provided adapter to provide endless loop
     * functionality by pretending there are more pages then actually are in the
     * data set.
     */
    private class LoopPagerAdapterWrapper extends PagerAdapter {
        private final PagerAdapter mInnerAdapter;

        /**
         * Positions 10000 or more pages from the middle are neither built nor reported.
         */
        private static final int VALID_POS_THRESHOLD = 10000;
        /**
         * For example, 5 real pages give 5000 fake pages with the middle at 2500.
         */
        private static final int LOOPS_COUNT = 1000;

        private final Queue<RecycledView> mViewPool = new ConcurrentLinkedQueue<RecycledView>();

        /**
         * Any change in the inner adapter runs this wrapper's notifyDataSetChanged, which centres
         * the pager again.
         */
        private final DataSetObserver mDataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        private LoopPagerAdapterWrapper(PagerAdapter adapter) {
            mInnerAdapter = adapter;
            mInnerAdapter.registerDataSetObserver(mDataSetObserver);
        }

        @Override
        public int getCount() {
            // An empty inner adapter gives a count of 0.
            return getRealCount() * LOOPS_COUNT;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Jumps without animation to the middle plus the current real position; with 5 pages,
            // real page 3 becomes fake 2503.
            if (getRealCount() > 0) {
                final int fakeFirstPage = getFakeFirstPage();
                final int currentItem = getCurrentItem();
                setInnerCurrentItem(fakeFirstPage + currentItem);
            }
        }

        private PagerAdapter getRealAdapter() {
            return mInnerAdapter;
        }

        private int getRealCount() {
            return mInnerAdapter.getCount();
        }

        /**
         * The middle is realCount times 500, so it is a multiple of the count and maps to real
         * page 0.
         */
        private int getFakeFirstPage() {
            return getCount() / 2;
        }

        /**
         * Counts the offset from the middle, so real page 2 of 5 becomes 2502.
         */
        private int toFakePosition(int pos) {
            return getFakeFirstPage() + pos;
        }

        /**
         * Uses modulo, so 2503 with 5 pages gives 3; with no real pages the position is returned
         * unchanged.
         */
        public int toRealPosition(final int position) {
            int outPosition = position;
            int realCount = getRealCount();
            if (realCount > 0) {
                outPosition = position % realCount;
            }
            if (outPosition < 0) {
                outPosition = --realCount + outPosition;
            }
            return outPosition;
        }

        /**
         * With 5 pages (5000 fake pages) every position passes; with 100 pages the middle is
         * 50000, so only 40001 to 59999 pass.
         */
        private boolean isValidPosition(int position) {
            final int realPosition = getFakeFirstPage() - position;
            return -VALID_POS_THRESHOLD < realPosition && realPosition < VALID_POS_THRESHOLD;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final int realPosition = toRealPosition(position);
            if (isValidPosition(position)) {
                // A pooled view is added back to the container and passed to the View overload of
                // the inner instantiateItem, whose result is returned.
                if (doCaching) {
                    final RecycledView rv = mViewPool.poll();
                    if (rv != null) {
                        final View view = (View) rv.mObject;
                        container.addView(view);
                        return mInnerAdapter.instantiateItem(view, realPosition);
                    }
                }

                // Without a pooled view, the inner adapter builds the page for the container, this
                // code adds it, then the View overload is called with the new page.
                final View v = (View) mInnerAdapter.instantiateItem(container, realPosition);
                container.addView(v);
                mInnerAdapter.instantiateItem(v, realPosition);
                return v;
            } else {
                // An invalid position returns null; with caching on it still builds a page for
                // real position 0 and pools it without adding it anywhere.
                if (doCaching) {
                    final View v = (View) mInnerAdapter.instantiateItem(container, 0);
                    mViewPool.add(new RecycledView(v));
                }
                return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Null objects from invalid positions are skipped. With caching on, the view is
            // removed, the inner adapter is told with a null object, and the view is pooled.
            if (isValidPosition(position) && object != null) {
                final int realPosition = toRealPosition(position);
                if (doCaching) {
                    final View view = (View) object;
                    container.removeView(view);
                    mInnerAdapter.destroyItem(view, realPosition, null);
                    mViewPool.add(new RecycledView(object));
                } else {
                    mInnerAdapter.destroyItem(container, realPosition, object);
                }
            }
        }

        /**
         * These lifecycle and state calls pass straight to the inner adapter with no position
         * mapping.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            mInnerAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mInnerAdapter.isViewFromObject(view, object);
        }

        @Override
        public void restoreState(Parcelable bundle, ClassLoader classLoader) {
            mInnerAdapter.restoreState(bundle, classLoader);
        }

        @Override
        public Parcelable saveState() {
            return mInnerAdapter.saveState();
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mInnerAdapter.startUpdate(container);
        }
    }

    /**
     * The wrapper around the current adapter, or null when none is set.
     */
    private LoopPagerAdapterWrapper mAdapter;

    /**
     * Read on every instantiate and destroy call, so it affects the pages handled after it
     * changes.
     */
    private boolean doCaching = false;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Calls super directly, because this class's override would only store the listener as the
        // outer one.
        super.setOnPageChangeListener(onPageChangeListener);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Detaches the old wrapper's observer, so the old adapter can no longer re-centre this
        // pager.
        if (mAdapter != null) {
            mAdapter.getRealAdapter().unregisterDataSetObserver(mAdapter.mDataSetObserver);
        }
        if (adapter != null) {
            mAdapter = new LoopPagerAdapterWrapper(adapter);
        } else {
            mAdapter = null;
        }
        super.setAdapter(mAdapter);
        if (mAdapter != null) {
            // Starts at the middle, which is real page 0, without animation.
            setInnerCurrentItem(mAdapter.getFakeFirstPage());
        }
    }

    public void setCaching(boolean caching) {
        doCaching = caching;
    }

    @Override
    public int getCurrentItem() {
        // Maps the fake position to a real one, for example 2503 to 3 with 5 pages.
        return mAdapter == null ? 0 : mAdapter.toRealPosition(super.getCurrentItem());
    }

    /**
     * Takes a fake position and skips the real-to-fake mapping.
     */
    private void setInnerCurrentItem(int item) {
        super.setCurrentItem(item, false);
    }

    @Override
    public void setCurrentItem(int item) {
        this.setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter != null) {
            // A real item is offset from the middle, so 1 becomes 2501 with 5 pages; the call is
            // ignored when no adapter is set.
            item = mAdapter.toFakePosition(item);
            super.setCurrentItem(item, smoothScroll);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        // Callers get the inner adapter, never the wrapper, or null when there is none.
        return mAdapter != null ? mAdapter.getRealAdapter() : mAdapter;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mOuterPageChangeListener = listener;
    }

    private final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

        // Starts at -1, so the first selection is always reported. After that, fake pages with the
        // same real position, such as 2503 and 2508 with 5 pages, are reported only once.
        private float mPreviousPosition = -1;

        @Override
        public void onPageSelected(int position) {
            if (mAdapter == null) {
                return;
            }
            if (!mAdapter.isValidPosition(position)) {
                return;
            }

            final int realPosition = mAdapter.toRealPosition(position);

            if (mPreviousPosition != realPosition) {
                mPreviousPosition = realPosition;

                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mAdapter == null || mAdapter.getCount() <= 0) {
                return;
            }

            if (!mAdapter.isValidPosition(position)) {
                return;
            }

            final int realPosition = mAdapter.toRealPosition(position);

            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrolled(realPosition,
                        positionOffset,
                        positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    public void scrollToNext() {
        if (mAdapter == null) {
            return;
        }
        int curPosition = getCurrentItem();
        // Compares the real position with the fake count. The target is the middle plus the real
        // position plus one, so real page 4 of 5 goes to 2505, which shows real page 0.
        int count = mAdapter.getCount();
        if (curPosition + 1 < count) {
            setCurrentItem(curPosition + 1, true);
        }
    }

    public void scrollToPrevious() {
        // The guard checks the fake position, but the target is the middle plus the real position
        // minus one; real page 0 of 5 goes to 2499, which shows real page 4.
        int fakePosition = super.getCurrentItem();
        int curPosition = getCurrentItem();
        if (fakePosition - 1 > 0) {
            setCurrentItem(curPosition - 1, true);
        }
    }

    /**
     * Holds a page object while it waits in the pool.
     */
    private static class RecycledView {
        public final Object mObject;

        public RecycledView(final Object obj) {
            mObject = obj;
        }
    }

}
