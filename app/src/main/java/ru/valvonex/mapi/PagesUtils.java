/*
 * Splits totalItemsCount items into consecutive pages of pageSize items, each a Page given its
 * index, first item, inclusive last item and a pack type. The two-argument form passes pack type
 * 1, and the three-argument form does the work.
 */
package ru.valvonex.mapi;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;

public class PagesUtils {
    public static final int ITEMS_PER_REQUEST = 100;

    public static Collection<Page> cratePackCollection(int totalItemsCount, int pageSize) {
        return cratePackCollection(totalItemsCount, pageSize, 1);
    }

    public static Collection<Page> cratePackCollection(int totalItemsCount, int pageSize, int packType) {
        final Collection<Page> packCollection = new ArrayList<Page>();
        // A pageSize above ITEMS_PER_REQUEST gives an empty list.
        if (ITEMS_PER_REQUEST < pageSize) {
            Log.e("NavigationUtils", "minPackItemsCount can't be bigger then " + ITEMS_PER_REQUEST);
            return packCollection;
        }
        if (pageSize >= totalItemsCount) {
            // One page covers everything. With totalItemsCount 0 its end is -1.
            packCollection.add(new Page(0, 0, totalItemsCount - 1, packType));
            return packCollection;
        }
        int packsQty = 0;
        if (pageSize != 0) {
            packsQty = (int) Math.ceil(totalItemsCount / ((double) pageSize));
        }
        int endLast = 0, mod = 0;
        if (pageSize != 0)
            mod = totalItemsCount % pageSize;

        for (int i = 0; i < packsQty; i++) {
            int start = (i * pageSize);
            // For 250 items in pages of 100, packsQty is 3 and mod is 50. The pages come out as 0
            // to 99, 100 to 199, and then 200 to 249, because the last step adds mod instead of a
            // full page.
            if (endLast + pageSize <= totalItemsCount) {
                endLast += i == 0 ? pageSize - 1 : pageSize;
            } else {
                endLast += mod;
            }
            packCollection.add(new Page(i, start, endLast, packType));
        }
        return packCollection;
    }
}
