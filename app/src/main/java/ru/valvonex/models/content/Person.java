/*
 * Holds a person record whose annotated fields are filled from the JSON keys named by the
 * constants, along with nested images, types and a video count. Helpers derive an avatar path from
 * the nested images and pick or join the type titles. Other helpers split the full name at its
 * first space into first and last names, and cache each one in its own field on the first call.
 * Equality and hash use only the id, so two records with the same id count as one in sets and
 * maps, whatever their other fields hold.
 */
package ru.valvonex.models.content;

import android.text.TextUtils;

import ru.valvonex.models.BaseValue;
import ru.valvonex.processor.Value;
import ru.valvonex.utils.ArrayUtils;

public class Person extends BaseValue {

    private static final String ID = "id";

    private static final String NAME = "name";

    private static final String ENG_TITLE = "eng_title";

    private static final String BIO = "bio";

    private static final String IMAGES = "images";

    private static final String VIDEO_COUNT = "video_count";

    private static final String PERSON_TYPES = "person_types";

    @Value(jsonKey = ID)
    public int id = 0;

    @Value(jsonKey = NAME)
    public String name = null;

    @Value(jsonKey = ENG_TITLE)
    public String eng_title = null;

    @Value(jsonKey = BIO)
    public String bio = null;

    @Value(jsonKey = IMAGES)
    public PersonImages images;

    @Value(jsonKey = VIDEO_COUNT)
    public int video_count;

    /**
     * Unlike the fields above, this has no jsonKey, and getFirstName fills it lazily while it is
     * still null.
     */
    @Value
    public String firstName;

    /**
     * Like firstName, this has no jsonKey, and getLastName fills it lazily while it is still null.
     */
    @Value
    public String lastName;

    @Value(jsonKey = PERSON_TYPES)
    public PersonType[] person_types;

    @Value
    public String[] videos;

    /**
     * Returns the portrait image path when it is non-empty, otherwise the other image's path,
     * otherwise null. A missing images object or an empty path falls through to the next choice.
     */
    public String getAvatar() {
        String avatar = null;
        if (images != null && images.imagePortrait != null && !TextUtils.isEmpty(images.imagePortrait.path)) {
            // используем картинку в вертикальной ориентации
            avatar = images.imagePortrait.path;
        } else if (images != null && images.image != null && !TextUtils.isEmpty(images.image.path)) {
            avatar = images.image.path;
        }

        return avatar;
    }

    /**
     * Appends the argument to the avatar path as a suffix, e.g. path "/p/1.jpg" with "/s" gives
     * "/p/1.jpg/s". When there is no avatar it returns null rather than "null/s".
     */
    public String getAvatar(String imageUrl) {
        String imgUrl = getAvatar();

        return imgUrl != null ? imgUrl + imageUrl : null;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, which matches hashCode returning the id itself.
        return o instanceof Person
                && ((Person) o).id == this.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /**
     * Returns the id of the first type, or -1 when ArrayUtils reports the array as empty.
     */
    public int getFirstPersonType(){
        if(!ArrayUtils.isEmpty(person_types)){
            return person_types[0].id;
        }
        return -1;
    }

    public String getFirstPersonTypeString(){
        if(!ArrayUtils.isEmpty(person_types)){
            return person_types[0].title;
        } else {
            return null;
        }
    }

    /**
     * Returns the title of the first non-null type whose id equals the argument, or null when none
     * matches or the array is null.
     */
    public String getPersonType(int personType) {
        final StringBuilder builder = new StringBuilder();
        if (person_types != null) {
            for (final PersonType type : person_types) {
                if (type != null
                        && type.id == personType) {
                        builder.append(type.title);
                        return builder.toString();
                }
            }
        }
        return null;
    }

    /**
     * Joins non-null titles with ", " and adds no stray separator for skipped nulls, e.g. titles
     * A, null, B give "A, B". A null array gives an empty string.
     */
    public String personTypes() {
        StringBuilder types = new StringBuilder();
        if (person_types != null) {
            boolean first = true;
            for (int i = 0; i < person_types.length; i++) {
                PersonType personType = person_types[i];
                if (personType != null) {
                    if (!first) {
                        types.append(", ");
                    }
                    types.append(personType.title);
                    first = false;
                }
            }
        }
        return types.toString();
    }


    /**
     * Takes the text before the first space, so "Ann Lee" gives "Ann". A name with no space, or
     * one starting with a space, is used whole, and a null or empty name gives "". The result is
     * stored, so later changes to name are not reflected.
     */
    public String getFirstName() {
        if (firstName == null) {
            if (!TextUtils.isEmpty(name)) {
                int index = name.indexOf(" ");
                if (index > 0 && name.length() > index) {
                    firstName = name.substring(0, index);
                } else {
                    firstName = name;
                }
            } else {
                firstName = "";
            }
        }
        return firstName;
    }

    /**
     * Takes everything after the first space, so "Ann Marie Lee" gives "Marie Lee". No space, a
     * leading space, or a null or empty name gives "", and the result is cached in lastName.
     */
    public String getLastName() {
        if (lastName == null) {
            if (!TextUtils.isEmpty(name)) {
                int index = name.indexOf(" ");

                if (index > 0 && name.length() > index) {
                    lastName = name.substring(index + 1);
                } else {
                    lastName = "";
                }

            } else {
                lastName = "";
            }
        }
        return lastName;
    }

}
