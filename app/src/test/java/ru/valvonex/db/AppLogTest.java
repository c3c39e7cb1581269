/*
 * Sets up the app log the way the library does: EventBus with a StatisticsLayer, AppLogger
 * switched on, and a DatabaseLogger as its custom logger. Each logged AppLog then lands in the
 * database's app log. Tests read entries back with Database.getAppLog, newest first, and as text
 * from L.buildAppLog and L.buildAppLogFromDate. Writes happen on the database's own thread, so
 * awaitNewest polls. tearDown removes the logger, the database and the EventBus, so no singleton
 * carries over to the next test.
 */
package ru.valvonex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.valvonex.logging.L;
import ru.valvonex.logging.applog.AppLogger;
import ru.valvonex.models.AppLog;
import ru.valvonex.models.LogMode;
import ru.valvonex.statistics.StatisticsLayer;
import ru.valvonex.tools.EventBus;

/** The app log as the library's init sets it up: AppLogger writes through DatabaseLogger into table_app_log. */
@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
    @Before
    public void setUp() {
        EventBus.initInstance(RuntimeEnvironment.getApplication(), new EventBus.ModelLayerInterface[]{new StatisticsLayer()});
        // sEnableLogging is static, and the second test turns it off, so setUp turns it back on
        // before each test.
        AppLogger.sEnableLogging = true;
        AppLogger.getInstance().setCustomLogger(new DatabaseLogger());
    }

    @After
    public void tearDown() {
        AppLogger.getInstance().setCustomLogger(null);
        Database.deInitialize();
        EventBus.deInitialize();
    }

    private static AppLog request(String url, long date) {
        final AppLog appLog = new AppLog();
        appLog.setRequestDate(date);
        appLog.setRequestType("mapi");
        appLog.setHttpMethod("GET");
        appLog.setRequestUrl(url);
        appLog.setResponseCode(200);
        // The request date, in milliseconds, is what the ordering and the from-date filter below
        // work on.
        return appLog;
    }

    /** The database writes on its own thread: waits until the newest entry is the given URL's. */
    private static AppLog[] awaitNewest(String url) throws InterruptedException {
        AppLog[] log = null;
        // The tab after the URL keeps a longer URL from matching, such as host/301 for host/30. It
        // polls up to 500 times at 10 ms and returns the last read even if the URL never showed
        // up.
        for (int i = 0; i < 500 && (log == null || !log[0].toString().contains(url + "\t")); i++) {
            Thread.sleep(10);
            log = Database.getInstance().getAppLog();
        }
        return log;
    }

    @Test
    public void aLoggedRequestIsReadBackInTheAppLog() throws InterruptedException {
        // A fresh database returns null for the app log, not an empty array.
        assertNull(Database.getInstance().getAppLog());
        AppLogger.getInstance().log(request("http://host/first", 1000));
        AppLogger.getInstance().log(request("http://host/second", 2000));

        assertEquals(2, awaitNewest("http://host/second").length);
        final String text = L.buildAppLog(Integer.MAX_VALUE, LogMode.MAPI, Database.getInstance());
        // The text lists the newest entry first, so the entry dated 2000 comes before the one
        // dated 1000.
        assertTrue(text.indexOf("http://host/second") < text.indexOf("http://host/first"));

        // From date 1500, only the entry dated 2000 qualifies.
        final String fromDate = L.buildAppLogFromDate(Integer.MAX_VALUE, LogMode.MAPI, Database.getInstance(), new Date(1500));
        assertTrue(fromDate.contains("http://host/second"));
        assertFalse(fromDate.contains("http://host/first"));
    }

    @Test
    public void theAppLogKeepsTheNewest300AndNothingWhileLoggingIsOff() throws InterruptedException {
        // Logs 301 entries dated 1 to 301. With a cap of 300, the oldest, host/1, is dropped, so
        // the last kept entry is host/2.
        for (int i = 1; i <= 301; i++) {
            AppLogger.getInstance().log(request("http://host/" + i, i));
        }
        final AppLog[] log = awaitNewest("http://host/301");
        assertEquals(300, log.length);
        assertTrue(log[0].toString().contains("http://host/301"));
        assertTrue(log[299].toString().contains("http://host/2\t"));

        AppLogger.sEnableLogging = false;
        AppLogger.getInstance().log(request("http://host/off", 5000));
        // Absence can't be polled for, so a fixed pause gives the database thread time to write
        // the entry if it had been logged.
        Thread.sleep(200);
        assertFalse(L.buildAppLog(Integer.MAX_VALUE, LogMode.MAPI, Database.getInstance()).contains("http://host/off"));
    }
}
