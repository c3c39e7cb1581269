/*
 * Looks up URLs by an int orientation in a public map; getUrl returns null for an orientation that
 * was never put.
 */
package ru.valvonex.models;

import java.util.HashMap;
import java.util.Map;

/** Image URLs by screen orientation. */
public class ScreenOrientationUrls extends BaseValue {
    public final Map<Integer, String> Urls = new HashMap<>();

    public String getUrl(int orientation) {
        return Urls.get(orientation);
    }
}
