/*
 * Keeps OfflineFile entries in the database from Database.getOfflineInstance. The JacksonJsoner
 * maps are registered first, because each file is stored as JSON. Writes are queued to the
 * database's own thread, so awaitFiles polls until the catalogue shows the expected state. A put
 * with an existing key replaces that row, and a removal deletes by key. tearDown drops the offline
 * instance, so each test opens a new one.
 */
package ru.valvonex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.valvonex.mapping.JacksonJsoner;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.processor.EnumTokensMapFiller;
import ru.valvonex.processor.UniqueFieldsMapFiller;
import ru.valvonex.processor.ValueMapFiller;

/** The offline database keeps the offline catalogue: one row per offline key, the file as JSON. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDatabaseTest {
    private Database mDatabase;

    @Before
    public void setUp() {
        // The maps are registered before the database is opened and before any file is read or
        // written.
        JacksonJsoner.setValueMap(new ValueMapFiller());
        JacksonJsoner.setEnumTokenMap(new EnumTokensMapFiller());
        JacksonJsoner.setUniqueFieldsMap(new UniqueFieldsMapFiller());
        mDatabase = Database.getOfflineInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        Database.deInitializeOffline();
    }

    private static OfflineFile file(int id, String title) {
        final OfflineFile file = new OfflineFile();
        file.id = id;
        // Season and episode both appear in the key, so file(5, ...) is stored as key_5_0_-1_-1.
        file.season = -1;
        file.episode = -1;
        file.title = title;
        return file;
    }

    /** Writes go through the database's own thread: waits until the catalogue has the given titles. */
    private List<OfflineFile> awaitFiles(int count, String firstTitle) throws InterruptedException {
        List<OfflineFile> files = null;
        // The loop stops when both the count and the first title match, or after 500 tries at 10
        // ms. The asserts after it then fail with the last values read.
        for (int i = 0; i < 500 && (files == null || files.size() != count || !files.get(0).title.equals(firstTitle)); i++) {
            Thread.sleep(10);
            files = mDatabase.getAllOfflineFiles();
        }
        assertEquals(count, files.size());
        assertEquals(firstTitle, files.get(0).title);
        return files;
    }

    @Test
    public void aFileIsStoredUnderItsKeyReplacedByANewerOneAndRemoved() throws InterruptedException {
        // An empty catalogue returns null, not an empty list.
        assertNull(mDatabase.getAllOfflineFiles());
        mDatabase.putOrUpdateOfflineFile(file(5, "Film"));
        assertEquals("key_5_0_-1_-1", awaitFiles(1, "Film").get(0).getKey());

        mDatabase.putOrUpdateOfflineFile(file(5, "Film, restored"));
        mDatabase.putOrUpdateOfflineFile(file(6, "Other"));
        // The second put for id 5 replaced its row instead of adding one: two files, not three,
        // with the restored title first.
        awaitFiles(2, "Film, restored");

        mDatabase.removeOfflineFile("key_5_0_-1_-1");
        assertEquals(6, awaitFiles(1, "Other").get(0).id);
    }
}
