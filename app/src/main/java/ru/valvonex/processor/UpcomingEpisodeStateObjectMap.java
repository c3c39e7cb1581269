/*
 * Binds the four string fields of UpcomingEpisodeState (poster URL, title, upcoming title and
 * upcoming subtitle) to handlers keyed by their JSON names. Every handler reads the value as text
 * from a Jackson parser or a Parcel, interns it when it is not null, writes it back with
 * writeString, and on clone shares the reference. Because the Parcel form is a plain run of
 * strings, each field's read has to consume exactly what its write produced, or every later value
 * is misread. create and createArray supply the empty objects and arrays that these handlers fill.
 */
package ru.valvonex.processor;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import ru.valvonex.mapping.IFieldInfo;
import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.mapping.ObjectMap;
import ru.valvonex.mapping.Parcel;
import ru.valvonex.models.screen.state.UpcomingEpisodeState;

public final class UpcomingEpisodeStateObjectMap extends ObjectMap<String, IFieldInfo>
{
    @Override
    public void fill(Map map) {
        // getValueAsString gives a JSON string unchanged, turns a number or boolean into its text,
        // and returns null for JSON null.
        map.put("posterUrl", new JacksonJsoner.FieldInfo<UpcomingEpisodeState,String> (){
            @Override
            public void read(UpcomingEpisodeState object, JsonParser jp, JsonNode node) throws IOException {
                object.posterUrl = jp.getValueAsString();
                // Interning makes repeated URLs share one pooled instance; without the null check,
                // a missing value would make intern throw NullPointerException.
                if (object.posterUrl != null) {
                    object.posterUrl = object.posterUrl.intern();
                }
            }
            @Override
            public void read(UpcomingEpisodeState object, Parcel parcel) {
                // A null written by writeString is expected to come back as null here, which the
                // null check then passes through unchanged.
                object.posterUrl = parcel.readString();
                if (object.posterUrl != null) {
                    object.posterUrl = object.posterUrl.intern();
                }
            }
            public void write(UpcomingEpisodeState object, Parcel parcel) {
                parcel.writeString(object.posterUrl);
            }
            public void clone(UpcomingEpisodeState to, UpcomingEpisodeState from) {
                // Sharing the reference is enough because strings are immutable, so changing one
                // state's field cannot affect the other.
                to.posterUrl = from.posterUrl;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UpcomingEpisodeState.posterUrl";
            }
        });
        // title is handled the same way as posterUrl: read as text, interned when present, shared
        // on clone.
        map.put("title", new JacksonJsoner.FieldInfo<UpcomingEpisodeState,String> (){
            @Override
            public void read(UpcomingEpisodeState object, JsonParser jp, JsonNode node) throws IOException {
                object.title = jp.getValueAsString();
                if (object.title != null) {
                    object.title = object.title.intern();
                }
            }
            @Override
            public void read(UpcomingEpisodeState object, Parcel parcel) {
                object.title = parcel.readString();
                if (object.title != null) {
                    object.title = object.title.intern();
                }
            }
            public void write(UpcomingEpisodeState object, Parcel parcel) {
                parcel.writeString(object.title);
            }
            public void clone(UpcomingEpisodeState to, UpcomingEpisodeState from) {
                to.title = from.title;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UpcomingEpisodeState.title";
            }
        });
        // The JSON key, the Java field and the name reported by getName are all upcomingSubtitle;
        // renaming the field means changing all three together.
        map.put("upcomingSubtitle", new JacksonJsoner.FieldInfo<UpcomingEpisodeState,String> (){
            @Override
            public void read(UpcomingEpisodeState object, JsonParser jp, JsonNode node) throws IOException {
                object.upcomingSubtitle = jp.getValueAsString();
                if (object.upcomingSubtitle != null) {
                    object.upcomingSubtitle = object.upcomingSubtitle.intern();
                }
            }
            @Override
            public void read(UpcomingEpisodeState object, Parcel parcel) {
                object.upcomingSubtitle = parcel.readString();
                if (object.upcomingSubtitle != null) {
                    object.upcomingSubtitle = object.upcomingSubtitle.intern();
                }
            }
            public void write(UpcomingEpisodeState object, Parcel parcel) {
                parcel.writeString(object.upcomingSubtitle);
            }
            public void clone(UpcomingEpisodeState to, UpcomingEpisodeState from) {
                to.upcomingSubtitle = from.upcomingSubtitle;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UpcomingEpisodeState.upcomingSubtitle";
            }
        });
        // upcomingTitle follows the same read, intern and write sequence as the other text fields.
        map.put("upcomingTitle", new JacksonJsoner.FieldInfo<UpcomingEpisodeState,String> (){
            @Override
            public void read(UpcomingEpisodeState object, JsonParser jp, JsonNode node) throws IOException {
                object.upcomingTitle = jp.getValueAsString();
                if (object.upcomingTitle != null) {
                    object.upcomingTitle = object.upcomingTitle.intern();
                }
            }
            @Override
            public void read(UpcomingEpisodeState object, Parcel parcel) {
                object.upcomingTitle = parcel.readString();
                if (object.upcomingTitle != null) {
                    object.upcomingTitle = object.upcomingTitle.intern();
                }
            }
            public void write(UpcomingEpisodeState object, Parcel parcel) {
                parcel.writeString(object.upcomingTitle);
            }
            public void clone(UpcomingEpisodeState to, UpcomingEpisodeState from) {
                to.upcomingTitle = from.upcomingTitle;
            }
            @Override
            public String getName() {
                return "ru.valvonex.models.screen.state.UpcomingEpisodeState.upcomingTitle";
            }
        });
    }
    @Override
    public int getCurrentVersion() {
        return 1549557140;
    }
    @Override
    public <T> T create(Class<T> type) {
        return (T) new UpcomingEpisodeState();
    }
    @Override
    public <T> T[] createArray(int size) {
        return (T[]) new UpcomingEpisodeState[size];
    }
}
