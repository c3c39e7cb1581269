package ru.valvonex.mapping;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import androidx.core.util.Pair;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.mapi.SdkApiSetUp;
import ru.valvonex.mapping.value.ResponseData;
import ru.valvonex.models.BlockType;
import ru.valvonex.models.billing.IviPurchase;
import ru.valvonex.models.billing.ObjectType;
import ru.valvonex.models.content.ContentPaidType;
import ru.valvonex.models.content.Image;
import ru.valvonex.models.content.Season;
import ru.valvonex.models.content.Video;
import ru.valvonex.models.content.WatchHistoryData;
import ru.valvonex.models.response.ErrorObject;
import ru.valvonex.models.screen.TabularLandingAdvantageType;
import ru.valvonex.models.screen.initdata.ContentScreenInitData;
import ru.valvonex.processor.UniqueFieldsMapFiller;
import ru.valvonex.processor.ValueMapFiller;

/** The mapping as IviSdk.init sets it up: JSON, Parcel and copies through the maps the processor writes. */
@RunWith(RobolectricTestRunner.class)
public class MappingTest {
    private static final String VIDEO = "{\"id\": 101, \"kind\": 1, \"title\": \"Film\", \"hru\": \"film\", \"season\": 2, \"episode\": 3,"
            + " \"genres\": [4, 5], \"content_paid_types\": [\"EST\", \"SVOD\"], \"poster_originals\": [{\"path\": \"http://img/p\"}],"
            + " \"rating\": {\"ready\": {\"main\": 8.5}}, \"not_a_field\": {\"x\": 1}}";

    /** The mapping part of IviSdk.init, which can't be built before the library core. */
    @Before
    public void setUpMappingAsIviSdkInitDoes() {
        SdkApiSetUp.initMapping();
    }

    @Test
    public void theSetUpGivesEachModelItsOwnMap() {
        final HashMap<Class<?>, ObjectMap<String, IFieldInfo>> maps = new HashMap<>();
        new ValueMapFiller().fill(maps);
        assertEquals(380, maps.size());
        for (Map.Entry<Class<?>, ObjectMap<String, IFieldInfo>> entry : maps.entrySet()) {
            final Object made = entry.getValue().create(entry.getKey());
            assertTrue(entry.getKey().getName(), made == null || made.getClass() == entry.getKey());
            assertEquals(entry.getKey(), entry.getValue().createArray(0).getClass().getComponentType());
        }
    }

    private static Video video() throws IOException {
        return JacksonJsoner.read(VIDEO, Video.class);
    }

    @Test
    public void readsAModelFromTheApisJson() throws IOException {
        final Pair<Video, ErrorObject> answer = JacksonJsoner.readResultObjectOrError(
                new ResponseData(("{\"result\": " + VIDEO + "}").getBytes(StandardCharsets.UTF_8), "url"), Video.class, ErrorObject.class);
        final Video video = answer.first;
        assertNull(answer.second);
        assertEquals("Film", video.title);
        assertEquals(101, video.id);
        assertEquals(2, video.season);
        assertArrayEquals(new int[]{4, 5}, video.genres);
        assertArrayEquals(new ContentPaidType[]{ContentPaidType.EST, ContentPaidType.SVOD}, video.content_paid_types);
        assertEquals("http://img/p", video.getPosterUrl(null));
        assertEquals(8.5f, video.getIviRating(), 0);
    }

    @Test
    public void writesAModelToAParcelAndReadsItBack() {
        final ContentScreenInitData data = new ContentScreenInitData();
        final Video video = new Video();
        video.title = "Episode";
        video.content_paid_types = new ContentPaidType[]{ContentPaidType.TVOD};
        data.content = video;
        data.isInFavourite = true;
        data.seasons = new Season[]{new Season()};
        data.seasons[0].episodes = new Video[]{video};

        final ContentScreenInitData read = Serializer.read(Serializer.toBytes(data, ContentScreenInitData.class), ContentScreenInitData.class);
        assertTrue(read.isInFavourite);
        assertEquals(Video.class, read.content.getClass());
        assertEquals("Episode", ((Video) read.content).title);
        assertArrayEquals(video.content_paid_types, ((Video) read.content).content_paid_types);
        assertEquals("Episode", read.seasons[0].episodes[0].title);
        assertNull(read.episode);
    }

    @Test
    public void copiesAModelWithItsNestedValues() throws IOException {
        final Video video = video();
        final Video copy = Copier.cloneObject(video, Video.class);
        assertEquals("Film", copy.title);
        assertArrayEquals(video.genres, copy.genres);
        assertNotSame(video.genres, copy.genres);
        assertNotSame(video.poster_originals[0], copy.poster_originals[0]);
        assertEquals("http://img/p", copy.getPosterUrl(null));
    }

    @Test
    public void uniqueFieldsKeepOneElementPerIdentity() throws IOException {
        final WatchHistoryData[] history = JacksonJsoner.read("[{\"id\": 5}, {\"id\": 5}, {\"id\": 6}]", WatchHistoryData[].class);
        assertEquals(2, history.length);
        // A class whose fields make no identity keeps every element.
        assertEquals(2, JacksonJsoner.read("[{\"path\": \"a\"}, {\"path\": \"a\"}]", Image[].class).length);
        // A video is told apart by its episode and season (added up), then by the content's and BaseValue's fields.
        assertEquals("5Video" + "film1011FilmContent" + "0BaseValue", new UniqueFieldsMapFiller().getUniqueKey(video()));
    }

    @Test
    public void enumTokensResolveThroughTheFiller() {
        assertSame(BlockType.GENRES, JacksonJsoner.readEnum("categories", BlockType.class));
        assertSame(ObjectType.SUBSCRIPTION, JacksonJsoner.readEnum("subscription", ObjectType.class));
        assertSame(TabularLandingAdvantageType.values()[0],
                JacksonJsoner.readEnum(TabularLandingAdvantageType.values()[0].name(), TabularLandingAdvantageType.class));
    }

    @Test
    public void jsonerKeepsAModelUnderItsClassAndWritesTheServersForm() throws Exception {
        final IviPurchase purchase = new IviPurchase();
        purchase.finish_time = 1_700_000_000_000L;
        purchase.object_info = "{\"id\":7}";
        purchase.object_type = ObjectType.CONTENT;

        final IviPurchase read = (IviPurchase) Jsoner.read(Jsoner.toString(purchase));
        assertEquals(purchase.finish_time, read.finish_time);
        assertSame(ObjectType.CONTENT, read.object_type);

        final JSONObject server = Jsoner.toArray(new Object[]{purchase}, false).getJSONObject(0);
        assertEquals("2023-11-14T22:13:20Z", server.getString("finish_time"));
        assertEquals(7, server.getJSONObject("object_info").getInt("id"));
        assertEquals("content", server.getString("object_type"));
    }

    @Test
    public void mappingErrorPaths() throws IOException {
        // An unknown key is skipped; null reads as null, and as 0 for a number.
        final Video video = JacksonJsoner.read("{\"nope\": 1, \"title\": null, \"id\": null, \"rating\": null}", Video.class);
        assertNull(video.title);
        assertEquals(0, video.id);
        assertNull(video.rating);
        assertNull(JacksonJsoner.read("null", Video.class));
        // A token nobody knows reads as the enum's default, or null for an enum without one.
        assertSame(BlockType.PROMO, JacksonJsoner.readEnum("no-such-block", BlockType.class));
        assertNull(JacksonJsoner.readEnum("no-such-type", TabularLandingAdvantageType.class));
        assertArrayEquals(new ContentPaidType[]{ContentPaidType.AVOD},
                JacksonJsoner.read("{\"content_paid_types\": [\"bad\"]}", Video.class).content_paid_types);
        // A server error comes as the error object.
        final Pair<Video, ErrorObject> error = JacksonJsoner.readResultObjectOrError(
                new ResponseData("{\"error\": {\"code\": 404, \"message\": \"gone\"}}".getBytes(StandardCharsets.UTF_8), "url"),
                Video.class, ErrorObject.class);
        assertNull(error.first);
        assertEquals(404, error.second.code);
        assertEquals("gone", error.second.message);
        try {
            JacksonJsoner.read("{\"title\": ", Video.class);
            fail("broken JSON");
        } catch (IOException expected) {
        }
        // Stored bytes of other fields than the models have now.
        final byte[] bytes = Serializer.toBytes(video, Video.class);
        bytes[2] ^= 1;
        try {
            Serializer.read(bytes, Video.class);
            fail("changed version");
        } catch (Serializer.VersionChangedException expected) {
        }
    }
}
