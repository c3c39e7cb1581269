/*
 * Lets callers address pages by real item index, which is shifted forward by the real count before
 * it reaches ViewPager; with InfinitePagerAdapter this leaves room to scroll back before the first
 * item. setAdapter jumps to item 0 through the same shift, and getRealCurrentPosition undoes it
 * with a modulo.
 */
package ru.valvonex.tools.view.infiniteviewpager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class InfiniteViewPager extends ViewPager {
    private static final int PAGES_OFFSET_FROM_LEFT = 100;

    public InfiniteViewPager(@NonNull Context context) {
        super(context);
    }

    public InfiniteViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(@Nullable PagerAdapter adapter) {
        super.setAdapter(adapter);
        setCurrentItem(0);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Both overloads translate the caller's index through the same offset before ViewPager
        // sees it.
        super.setCurrentItem(getOffsetPosition(item), smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(getOffsetPosition(item));
    }

    private int getOffsetPosition(int position) {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            // Without an adapter or pages, every request goes to position 0.
            return 0;
        }
        final int offset = getOffsetAmount();
        // Example: with 5 real items, a request for 2 gives 5 + 2 % 1000 = 7; the modulo uses the
        // padded count, not the real one.
        return offset + (position % adapter.getCount());
    }

    public void scrollToNext() {
        // Calls super directly because the override would shift an already shifted page a second
        // time.
        super.setCurrentItem(getCurrentItem() + 1, true);
    }

    public void scrollToPrev() {
        super.setCurrentItem(getCurrentItem() - 1, true);
    }

    /**
     * Возвращает настоящий номер запущенного итема.
     */
    public int getRealCurrentPosition() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infiniteAdapter = (InfinitePagerAdapter) adapter;
            // Page 7 with 5 real items gives 2; with no real items the raw page number is
            // returned.
            return infiniteAdapter.getRealCount() == 0 ? getCurrentItem() : getCurrentItem() % infiniteAdapter.getRealCount();
        } else {
            return getCurrentItem();
        }
    }

    private int getOffsetAmount() {
        PagerAdapter adapter = getAdapter();
        if (adapter instanceof InfinitePagerAdapter) {
            InfinitePagerAdapter infiniteAdapter = (InfinitePagerAdapter) adapter;
            return infiniteAdapter.getRealCount();
        } else {
            return 0;
        }
    }

}
