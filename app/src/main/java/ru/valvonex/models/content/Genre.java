/*
 * Describes a genre read from JSON: id, title, catalogue count, priority, hru and icons. Equality
 * and hashing use only the id. Natural ordering is by title, and a separate comparator orders by
 * priority. Static helpers check ids against fixed genre ids, and there is a default "all genres"
 * entry with id 0.
 */
package ru.valvonex.models.content;

import androidx.annotation.NonNull;

import java.util.Comparator;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

public final class Genre extends BaseValue implements Comparable<Genre> {

    /**
     * Sorts by descending priority. Comparing lhs 3 with rhs 7 gives 7 - 3 = 4, which is positive,
     * so the priority-7 genre comes first.
     */
    public static final Comparator<Genre> PRIORITY_DESK_COMPARATOR = (lhs, rhs) -> rhs.priority - lhs.priority;

    private final static String ID = "id";
    private final static String TITLE = "title";
    private final static String CATALOGUE_COUNT = "catalogue_count";
    private final static String PRIORITY = "priority";
    private final static String HRU = "hru";
    private final static String ICONS = "icons";

    /**
     * These fixed ids are the only values that isEro and isForAdults test against.
     */
    private final static int ERO_GENRE_ID_1 = 162;
    private final static int ERO_GENRE_ID_2 = 169;
    private final static int FOR_ADULTS_GENRE_ID = 124;

    @Value(jsonKey = ID)
    public int id;
    @Value(jsonKey = TITLE)
    public String title = null;
    @Value(jsonKey = CATALOGUE_COUNT)
    public long catalogue_count = 0;
    @Value(jsonKey = PRIORITY)
    public int priority = 0;
    @Value(jsonKey = HRU)
    public String hru = null;
    @Value
    public Icons icons;

    @Value
    public int categoryId;

    public Genre() {
    }

    public Genre(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public boolean isForAdults() {
        return id == FOR_ADULTS_GENRE_ID;
    }

    /**
     * Returns true as soon as any given id matches one of the two fixed ids. A null or empty
     * argument gives false.
     */
    public static boolean isEro(int... ids) {
        if (!ArrayUtils.isEmpty(ids)) {
            for (int id : ids) {
                if (isEro(id)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isEro(int id) {
        return id == ERO_GENRE_ID_1 || id == ERO_GENRE_ID_2;
    }

    /**
     * Builds a fresh entry with id 0 each time, so callers can change it freely.
     */
    public static Genre getDefaultGenre() {
        final Genre genre = new Genre();
        genre.id = 0;
        genre.title = "Все жанры";
        return genre;
    }

    @Override
    public int hashCode() {
        // Hash and equality both use only the id, so two genres with the same id but different
        // titles are equal.
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Genre && ((Genre) obj).id == id;
    }

    @Override
    public int compareTo(@NonNull Genre another) {
        // Orders by title, not by id, and needs a non-null title on both sides.
        return title.compareTo(another.title);
    }
}
