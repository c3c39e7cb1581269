/*
 * Describes a language with an id and a name, filled through @Value or the constructor. Equality
 * and hashing use only the id, natural ordering uses the name, and a default "all languages" entry
 * has id 0.
 */
package ru.valvonex.models.content;

import androidx.annotation.NonNull;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;

public class Language extends BaseValue implements Comparable<Language> {
    @Value
    public int id;
    @Value
    public String name;

    public Language() {
    }

    public Language(int id, String name) {
        this.id = id;
        this.name = name;
    }

    @Override
    public int compareTo(@NonNull Language another) {
        // Orders by name and needs a non-null name on both sides.
        return name.compareTo(another.name);
    }

    /**
     * Builds a new id 0 entry on each call, so changing it affects no other caller.
     */
    public static Language getDefaultLocalization() {
        final Language loc = new Language();
        loc.id = 0;
        loc.name = "Все языки";
        return loc;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares ids only, so entries with different names but the same id are equal.
        return obj instanceof Language && ((Language) obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
