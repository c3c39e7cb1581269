/*
 * Presents a fixed, large page count to ViewPager and folds each requested page back onto a
 * subclass's real item count, so a short list appears to repeat. Subclasses supply the item views
 * and the real count, and each page's key object is its own view.
 */
package ru.valvonex.tools.view.infiniteviewpager;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

public abstract class InfinitePagerAdapter extends PagerAdapter {
    // для реализации endless scrolling, отдаем адаптеру (через instantiateItem) 0..N позиции, которые можно
    // daльше переводить в валидные позиции
    public static final int COUNT = 1_000;

    protected InfinitePagerAdapter() {
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager drop and re-create every page on
        // notifyDataSetChanged.
        return POSITION_NONE;
    }

    @Override
    public final boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public final int getCount() {
        return COUNT;
    }

    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        final Context context = container.getContext();
        final Resources resources = context.getResources();
        final View view = getView(LayoutInflater.from(context), resources, getRealPosition(position));
        if (view != null) {
            // Removing first means a view that is already in this container is moved to index 0
            // instead of being added twice.
            container.removeView(view);
            container.addView(view, 0);
        }
        return view;
    }

    protected abstract View getView(LayoutInflater inflater, Resources resources, int position);

    protected abstract int getRealCount();

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    private int getRealPosition(int position) {
        int realCount = getRealCount();
        // E.g. page 7 with 3 real items maps to item 1; with no real items every page maps to 0.
        return realCount == 0 ? 0 : position % realCount;
    }
}
