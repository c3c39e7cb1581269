/*
 * Tests PersistCache round trips: one instance saves an object, and a new instance reads it back,
 * which has to come from the file on disk. The file is written in the background, so
 * readAfterRestart polls. setUp registers the Serializer maps and starts EventBus, and tearDown
 * shuts EventBus down so it doesn't carry into other tests.
 */
package ru.valvonex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.content.Country;
import ru.valvonex.processor.UniqueFieldsMapFiller;
import ru.valvonex.processor.ValueMapFiller;
import ru.valvonex.statistics.StatisticsLayer;
import ru.valvonex.tools.EventBus;

/** PersistCache keeps objects in memory and in files under the app's files directory. */
@RunWith(RobolectricTestRunner.class)
public class PersistCacheTest {
    @Before
    public void setUp() {
        EventBus.initInstance(RuntimeEnvironment.getApplication(), new EventBus.ModelLayerInterface[]{new StatisticsLayer()});
        Serializer.setValueMap(new ValueMapFiller());
        Serializer.setUniqueFieldsMap(new UniqueFieldsMapFiller());
    }

    @After
    public void tearDown() {
        EventBus.deInitialize();
    }

    /** The file is written on background threads: a new cache reads it once it is there. */
    private static <T> T readAfterRestart(String key, Class<T> type) throws InterruptedException {
        T read = null;
        // Each try builds a new cache, so the value can only come from the file, not from the
        // saving instance's memory. After 500 tries at 10 ms it gives up and returns null.
        for (int i = 0; i < 500 && read == null; i++) {
            Thread.sleep(10);
            read = new PersistCache().getCachedObject(key, type);
        }
        return read;
    }

    @Test
    public void anObjectIsReadBackFromDiskByANewCache() throws InterruptedException {
        // The cache key is a path-like string, and the object's class is passed alongside it for
        // serialising.
        new PersistCache().saveObject("countries/7", new Country(7, "Ruritania", 3), Country.class);

        final Country read = readAfterRestart("countries/7", Country.class);
        assertEquals(7, read.id);
        assertEquals("Ruritania", read.name);
        assertEquals(3, read.priority);
    }

    @Test
    public void aStoredObjectAskedForAsAnotherTypeIsNotGiven() throws InterruptedException {
        final PersistCache cache = new PersistCache();
        cache.saveObject("title", "Film", String.class);
        assertEquals("Film", readAfterRestart("title", String.class));

        // A memory lookup with the wrong class returns null instead of throwing a cast error.
        assertNull(cache.getMemCachedObject("title", Country.class));
        // An unknown key also gives null on a new cache.
        assertNull(new PersistCache().getCachedObject("absent", Country.class));
    }
}
