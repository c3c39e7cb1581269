/*
 * SQLite storage for the app's local data: ad impressions, a capped log of network requests, local
 * viewing history, countries, notifications, reports, persisted tasks, watch history and offline
 * files. Two lazily built singleton helpers, the main file and an offline file, share one schema.
 * Most writes are queued onto a single background thread and run inside doModifyOperations, which
 * commits only on a non-null result. Reads run on the caller's thread through doReadOperations,
 * which hands only non-empty cursors to the reader. Any version change, or certain errors routed
 * to handleSQLiteException, drops and recreates every table, and all stored rows are lost.
 */
package ru.valvonex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.valvonex.constants.AppConfiguration;
import ru.valvonex.logging.L;
import ru.valvonex.logging.applog.ExceptionManager;
import ru.valvonex.logging.applog.ILogDatabase;
import ru.valvonex.mapping.Jsoner;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.models.AppLog;
import ru.valvonex.models.IAdvDatabase;
import ru.valvonex.models.IOfflineFilesDatabase;
import ru.valvonex.models.IviAppLog;
import ru.valvonex.models.IviWatchHistory;
import ru.valvonex.models.NotificationData;
import ru.valvonex.models.OfflineFile;
import ru.valvonex.models.PreviousData;
import ru.valvonex.models.WatchHistory;
import ru.valvonex.models.adv.Adv;
import ru.valvonex.models.content.Country;
import ru.valvonex.models.content.UserlistContent;
import ru.valvonex.models.report.BaseReport;
import ru.valvonex.models.report.DatabaseReport;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.NamedThreadFactory;
import ru.valvonex.tools.persisttask.PersistTask;
import ru.valvonex.tools.persisttask.PersistTaskStorage;
import ru.valvonex.utils.ArrayUtils;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.DiskUtils;
import ru.valvonex.utils.GZIPUtils;
import ru.valvonex.utils.StringUtils;

/**
 * One instance per database file, reached through getInstance or getOfflineInstance. Each storage
 * interface it implements is backed by its own table, and every table is created by onCreate.
 */
public class Database extends SQLiteOpenHelper implements IDatabase, IAdvDatabase, ILogDatabase, PersistTaskStorage, IOfflineFilesDatabase {
	/**
	 * 30*24*60*60 = 2,592,000 still fits in an int, and the final 1000L makes the product a long:
	 * 2,592,000,000 ms. Moving the L leftwards keeps it a long; dropping it overflows int.
	 */
	public static final long MONTH = 30*24*60*60*1000L;
    /**
     * Prefix for this class's log lines in handleSQLiteException.
     */
    private static final String TAG = "DB";
    /**
     * Changing either file name makes the helper open a different, empty file.
     */
    private static final String DATABASE_NAME = "ivi_db";
    private static final String OFFLINE_DATABASE_NAME = "ivi_offline_db";
    /**
     * SQLiteOpenHelper compares this number with the one stored in the file. Any difference, up or
     * down, runs recreateTables and wipes the main database.
     */
    private static final int DATABASE_VERSION = 78;
	/**
	 * Pieces of the diagnostic text that handleSQLiteException puts together around the free
	 * space, path, existence flag and size of the database file.
	 */
	private static final String DB_ERROR_STRING_AVAILABLE_SPACE = "Available space: ";
    private static final String DB_ERROR_STRING_DB_SIZE = "; DB size: ";
    private static final String DB_ERROR_STRING_IS_DB_EXIST = "; is DB exist: ";
    private static final String DB_ERROR_STRING_KB = " KB";
    private static final String DB_ERROR_STRING_KB_DB_PATH = " KB; DB path: ";
    /**
     * Divisor that turns the file length in bytes into the KB figure of that message, e.g.
     * 2,097,152 bytes becomes 2048.
     */
    private static final int KILO_BYTES = 1024;
	/**
	 * Version check for the offline file only. Changing it recreates every table in that file,
	 * offline_files included.
	 */
	private static final int OFFLINE_DATABASE_VERSION = 5;
	/**
	 * The leading space matters, because it is appended straight onto a column name, e.g. "_id"
	 * becomes "_id DESC".
	 */
	private static final String ORDER_BY_DESC = " DESC";
	/**
	 * Both singleton fields are volatile, so a thread that skips the lock in the double-checked
	 * getters still sees a fully built helper.
	 */
	private static volatile Database sInstance;
	private static volatile Database sOfflineInstance;
	private static final String TABLE_LOCAL_HISTORY = "local_history";
	private static final String COLUMN_LOCAL_HISTORY_DATA = "data";
	private static final String COLUMN_LOCAL_HISTORY_TIME = "time";
	private static final String COLUMN_LOCAL_HISTORY_URL = "url";
    private static final String TABLE_OFFLINE_FILES = "offline_files";
    /**
     * UNIQUE on this column makes insertWithOnConflict with CONFLICT_IGNORE return -1 for a known
     * key, which putOrUpdateOfflineFile then turns into an update.
     */
    private static final String COLUMN_OFFLINE_FILE_KEY = "offline_file_key";
    private static final String COLUMN_OFFLINE_FILE_OBJECT_TYPE = "offline_file_object_type";
    /**
     * Stored as 1 or 0 by putOrUpdateOfflineFile.
     */
    private static final String COLUMN_OFFLINE_FILE_IS_FOR_VERIMATRIX_USER = "offline_file_is_for_verimatrix_user";
    private static final String COLUMN_OFFLINE_FILE = "offline_file";
	private static final String TABLE_TASKS = "tasks";
    private static final String TABLE_VK_AVATARS = "vk_avatars";
	/**
	 * UNIQUE key that savePersistTask relies on for its insert-or-update.
	 */
	private static final String COLUMN_TASKS_KEY = "key";
	private static final String COLUMN_TASKS_DATA = "data";
    private static final String COLUMN_VK_AVATARS_UID = "uid";
    private static final String COLUMN_VK_AVATARS_URL = "url";
	@SuppressWarnings("SpellCheckingInspection")
	private static final String SQL_CREATE_LOCAL_HISTORY = "CREATE TABLE " + TABLE_LOCAL_HISTORY + " " +
            "(" +
            COLUMN_LOCAL_HISTORY_URL + " TEXT," +
            COLUMN_LOCAL_HISTORY_DATA + " BLOB," +
            COLUMN_LOCAL_HISTORY_TIME + " INTEGER" +
            ");";
    @SuppressWarnings("SpellCheckingInspection")
    private static final String SQL_CREATE_OFFLINE_FILES = "CREATE TABLE " + TABLE_OFFLINE_FILES + " " +
            "(" +
            COLUMN_OFFLINE_FILE_KEY + " TEXT UNIQUE," +
            COLUMN_OFFLINE_FILE_OBJECT_TYPE + " TEXT," +
            COLUMN_OFFLINE_FILE_IS_FOR_VERIMATRIX_USER + " INTEGER," +
            COLUMN_OFFLINE_FILE + " TEXT" +
            ");";
	@SuppressWarnings("SpellCheckingInspection")
	private static final String SQL_CREATE_TASKS = "CREATE TABLE " + TABLE_TASKS + " " +
			"(" +
			COLUMN_TASKS_KEY + " TEXT UNIQUE," +
			COLUMN_TASKS_DATA + " BLOB " +
			");";
	@SuppressWarnings("SpellCheckingInspection")
	private static final String SQL_CREATE_VK_AVATARS = "CREATE TABLE vk_avatars (uid TEXT,url TEXT);";
	/**
	 * Reads every column of every task row; loadPersistTasks looks the data column up by name.
	 */
	private static final String TASKS_SELECT = "SELECT * FROM " + TABLE_TASKS;
	/**
	 * Non-null marker returned by SimpleModifyOperations. doModifyOperations commits only when the
	 * result is non-null.
	 */
	private static final Boolean TRANSACTION_SUCCESSFUL = true;
	/**
	 * Non-null marker returned by SimpleReadOperations, so doReadOperations gives a non-null
	 * result after any read that completes.
	 */
	@SuppressWarnings("SpellCheckingInspection")
	private static final Boolean READ_SUCCESSFUL = true;
	/**
	 * One thread runs every queued write in submission order. Reads in this class run on the
	 * caller's thread instead, so a read issued right after a queued write may not see that write
	 * yet.
	 */
	private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("db executor").slow());
	/**
	 * Separate locks let the main and offline helpers initialise independently of each other.
	 */
	private static final Object sInstanceLock = new Object();
	private static final Object sOfflineInstanceLock = new Object();
	/**
	 * Plain field with no synchronisation, set and read by callers through the accessors below.
	 */
	private String mCountryName;
	/**
	 * Used by handleSQLiteException to find the database file for error reports; deInitialize and
	 * deInitializeOffline set it to null.
	 */
	private Context mContext;

	public static Database getInstance() {
		// Uses the application context held by EventBus.
		return getInstance(EventBus.getInst().getApplicationContext());
	}

	/**
	 * Double-checked locking on a volatile field. Only the first caller's context is kept;
	 * contexts passed on later calls are ignored.
	 */
	public static Database getInstance(final Context context) {
		if (sInstance == null) {
			synchronized (sInstanceLock) {
				if (sInstance == null) {
					// The helper does not open the file here. The version check and onCreate or
					// onUpgrade run on the first getReadableDatabase or getWritableDatabase call.
					sInstance = new Database(context, DATABASE_NAME, DATABASE_VERSION);
				}
			}
		}
		return sInstance;
	}

	/**
	 * A separate helper and file, but it shares onCreate and recreateTables, so the offline file
	 * gets the same full set of tables.
	 */
	public static Database getOfflineInstance(final Context context) {
        if (sOfflineInstance == null) {
            synchronized (sOfflineInstanceLock) {
                if (sOfflineInstance == null) {
                    sOfflineInstance = new Database(context, OFFLINE_DATABASE_NAME, OFFLINE_DATABASE_VERSION);
                }
            }
        }
        return sOfflineInstance;
	}

	/**
	 * The next getInstance call builds a new helper.
	 */
	public static void deInitialize() {
		if (sInstance != null) {
			// Only the context reference is dropped. The old helper is not closed, and callers
			// that still hold it keep using it.
			sInstance.mContext = null;
		}
		sInstance = null;
	}

	/**
	 * Offline counterpart of deInitialize; the next getOfflineInstance call builds a new helper.
	 */
	public static void deInitializeOffline() {
        if (sOfflineInstance != null) {
            sOfflineInstance.mContext = null;
        }
        sOfflineInstance = null;
    }

	/**
	 * Private, so the two factory methods are the only way to get an instance. A null
	 * CursorFactory gives the default cursors.
	 */
	private Database(final Context context, final String databaseName, final int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
        mContext = context;
	}

	public void setCountryName(final String countryName) {
		mCountryName = countryName;
	}

	public String getCountryName() {
		return mCountryName;
	}

	// Reads the cursor only when the query returned rows; any failure goes to handleSQLiteException
	@Nullable
	private <T> T doReadOperations(final ReadOperations<T> read) {
		// Declared outside the try so the finally block can close the cursor even when query or
		// read throws.
		Cursor cursor = null;
		T result = null;
		try {
			// This call may open the file and so run onCreate or onUpgrade first.
			final SQLiteDatabase db = getReadableDatabase();
			if (db != null) {
				cursor = read.query(db);
				// The getCount check plus moveToFirst means read always starts on the first row,
				// which is why every reader here uses do-while. An empty result skips read and
				// returns null, so callers map null to their own defaults.
				if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst()) {
					result = read.read(cursor);
				}
			}
		} catch (Exception e) {
            handleSQLiteException(e);
        } finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	// The transaction is committed only when the operation returns a non-null result
	@Nullable
	private <T> T doModifyOperations(final ModifyOperations<T> operations) {
		T result = null;
		// Kept outside the try so the finally block can end any transaction that was begun.
		SQLiteDatabase db = null;
		try {
			db = getWritableDatabase();
			if (db != null) {
				// Each call gets its own transaction. Queued writes therefore commit one by one,
				// in executor order.
				db.beginTransaction();
				result = operations.modify(db);
				// Without setTransactionSuccessful, endTransaction rolls back. So a null result,
				// or an exception thrown before this line, undoes every statement in the
				// operation.
				if (result != null) {
					db.setTransactionSuccessful();
				}
			}
		} catch (Exception e) {
            handleSQLiteException(e);
        } finally {
            if (db != null) {
                try {
                    // Every beginTransaction needs a matching endTransaction. If beginTransaction
                    // itself threw, this call fails as well and is only passed to
                    // handleSQLiteException.
                    db.endTransaction();
                } catch (Exception e) {
                    handleSQLiteException(e);
                }
            }
		}
		return result;
	}

	public void insertAppLog(final AppLog appLog) {
		// db.insert returns a boxed long, never null, so this insert is always committed.
		DB_EXECUTOR.execute(() -> doModifyOperations(db -> db.insert("table_app_log", null, appLog.getContentValues())));
	}


	@Override
	public void saveLastAdvBlockTime(final Adv adv, final long lastAdvLinuxTime) {
		// The null and zero checks run on the executor thread, so the Adv fields are read when the
		// task runs, not when it is queued.
		DB_EXECUTOR.execute(() -> {
            if (adv == null || adv.id == 0 || adv.type == null){
                return;
            }
            // The format specs are positional with a minimum width of 2. Shorter values would get
            // a leading space, which SQL ignores.
            Integer id = doReadOperations(new ReadOperations<Integer>() {
                @Override
                public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                    // Only type is bound as an argument. The id is formatted into the SQL text,
                    // e.g. id 7 gives "id =  7".
                    return db.rawQuery(String.format(
                            "SELECT * FROM %1$2s WHERE %2$2s = %3$2s AND %4$2s = ?",
                            "avd",
                            "id", adv.id,
                            "type"
                    ), new String[]{adv.type});
                }

                @Nullable
                @Override
                public Integer read(@NonNull final Cursor c) throws Exception {
                    // getColumnIndex returns -1 when the column is missing. read then returns
                    // null, and no update follows.
                    int indId = c.getColumnIndex("id");
                    if (indId >= 0) {
                        return c.getInt(indId);
                    }
                    return null;
                }
            });
            // The read and the update are two separate transactions. The update matches on id
            // only, so it touches every row with that id whatever its type.
            if (id != null)
                doModifyOperations(new SimpleModifyOperations() {
                    @Override
                    public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                        db.update("avd", Adv.getContentValues(lastAdvLinuxTime), String.format(
                                "%1$2s =?",
                                "id"
                        ), new String[]{String.valueOf(id)});
                    }
                });
        });
	}

	@Override
	public AppLog[] getAppLog() {
		// Newest _id first. Returns null when the log is empty or the read fails; the trigger in
		// onCreate keeps at most 300 rows.
		return doReadOperations(new ReadOperations<AppLog[]>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query("table_app_log", null, null, null, null, null, "_id" + ORDER_BY_DESC);
			}
			@Override
			public AppLog[] read(@NonNull final Cursor c) throws Exception {
				final List<AppLog> out = new ArrayList<>(c.getCount());
				// The cursor is already on the first row, so do-while reads that row before it
				// advances.
				do {
					out.add(new IviAppLog(c));
				} while (c.moveToNext());
				return out.toArray(new AppLog[out.size()]);
			}
		});
	}
	
	@Override
	public AppLog[] getAppLogFromDate(final Date date) {
		// Only entries whose request_date is strictly later than date.getTime() in milliseconds.
		// Returns null when none match.
		return doReadOperations(new ReadOperations<AppLog[]>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                // A null date throws here. doReadOperations catches that, and the method returns
                // null.
                return db.query("table_app_log", null, "request_date> ?", new String[] { String.valueOf(date.getTime()) }, null, null, "_id" + ORDER_BY_DESC);
			}
			@Override
			public AppLog[] read(@NonNull final Cursor c) throws Exception {
				final List<AppLog> out = new ArrayList<>(c.getCount());
				do {
					out.add(new IviAppLog(c));
				} while (c.moveToNext());
				return out.toArray(new AppLog[out.size()]);
			}
		});
	}


    /**
     * A null content returns before anything is queued.
     */
    public void saveLocalHistory(final UserlistContent content) {
        if (content == null) return;
        DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                // Putting the compilation flag before the id keeps a compilation entry and a plain
                // entry with the same id apart, e.g. "true123" and "false123" hash to different
                // keys.
                final String uri = hashKey(!content.isVideoFromCompilation() + String.valueOf(content.id));
                // Deleting first keeps one row per key. The new row's time is now, so it moves to
                // the top of the time-descending list.
                db.delete(TABLE_LOCAL_HISTORY, COLUMN_LOCAL_HISTORY_URL + "='" + uri + "'", null);
                final ContentValues cv = new ContentValues();
                {
                    cv.put(COLUMN_LOCAL_HISTORY_URL, uri);
					// Stored as a blob that getLocalHistory turns back into UserlistContent with
					// Serializer.read.
					cv.put(COLUMN_LOCAL_HISTORY_DATA, Serializer.toBytes(content, UserlistContent.class));
                    // This timestamp is taken on the executor thread, when the task runs.
                    cv.put(COLUMN_LOCAL_HISTORY_TIME, System.currentTimeMillis());
                }
                // The insert's return value is ignored. SimpleModifyOperations commits whatever it
                // returns.
                db.insert(TABLE_LOCAL_HISTORY, null, cv);
            }
        }));
    }

    /**
     * Runs on the caller's thread, so history saves still waiting on the executor are not yet
     * visible.
     */
    public UserlistContent[] getLocalHistory() {
        final long start = System.currentTimeMillis();
        UserlistContent[] localHistory = doReadOperations(new ReadOperations<UserlistContent[]>() {
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query(TABLE_LOCAL_HISTORY, null, null, null, null, null, COLUMN_LOCAL_HISTORY_TIME + ORDER_BY_DESC);
            }

            @Nullable
            @Override
			public UserlistContent[] read(@NonNull final Cursor cursor) throws Exception {
                final Collection<UserlistContent> contents = new ArrayList<>();
                do {
					final byte[] bytes = cursor.getBlob(cursor.getColumnIndex(COLUMN_LOCAL_HISTORY_DATA));
                    // Null or empty blobs are skipped instead of being deserialised.
                    if (bytes != null && bytes.length > 0) {
						try {
							contents.add(Serializer.read(bytes, UserlistContent.class));
						} catch (Serializer.VersionChangedException e) {
							e.printStackTrace();
						}
                    }
                } while (cursor.moveToNext());
				return contents.toArray(new UserlistContent[contents.size()]);
            }
        });
        // Logs how long the read took, in milliseconds.
        L.ee("getLocalHistoryTime:" + (System.currentTimeMillis() - start));
		// Never null: an empty table or a failed read gives an empty array.
		return localHistory == null? new UserlistContent[0] : localHistory;
    }

	/**
	 * No ORDER BY is given, so rows come back in whatever order SQLite returns them.
	 */
	public Country[] getCountries() {
		Country[] countries = doReadOperations(new ReadOperations<Country[]>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query("country", null, null, null, null, null, null);
			}

			@Nullable
			@Override
			public Country[] read(@NonNull final Cursor cursor) throws Exception {
				final Collection<Country> contents = new ArrayList<>(cursor.getCount());
				do {
					contents.add(new Country(cursor));
				} while (cursor.moveToNext());
				return contents.toArray(new Country[contents.size()]);
			}
		});
		return countries == null? new Country[0] : countries;
	}

    @Override
	public void addAdv(final Adv adv, final String watchedId, final String site) {
		// The id check runs on the caller's thread before queuing. A zero id is logged nowhere and
		// never stored.
		if (adv.id != 0) {
			L.d("AdvBlockType id:", adv.id, ", type:", adv.type);
			DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
                @Override
                public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                    // linux_time is the moment the executor runs the insert, not the moment addAdv
                    // was called.
                    db.insert("avd", null, adv.getContentValues(watchedId, System.currentTimeMillis(), site, adv.type));
                }
            }));
		}
	}

	@Override
	public long lastAdv() {
		final Long l = doReadOperations(new ReadOperations<Long>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                // Once any row exists, MAX returns a single row even if every value is NULL.
                // Android's cursor reads a NULL as 0, so this returns 0 when no block time was
                // ever stored.
                return db.query("avd", new String[]{"max(last_adv_block_linux_time)"}, null, null, null, null, null);
			}

			@Nullable
			@Override
			public Long read(@NonNull final Cursor c) throws Exception {
				// Column 0 is the single MAX column of the query.
				return c.getLong(0);
			}
		});
		// Null comes from a failed read or an empty cursor, and both become 0.
		return (l == null) ? 0 : l;
	}

	@Override
	public long lastAdv(final String type) {
		final Long l = doReadOperations(new ReadOperations<Long>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                // String.valueOf turns a null type into the text "null", which is matched
                // literally.
                return db.rawQuery(String.format(
						"SELECT MAX(%1$2s) FROM %2$2s WHERE %3$2s = ?",
                        "last_adv_block_linux_time",
                        "avd",
						"type"
                ), new String[]{String.valueOf(type)});
			}

			@Nullable
			@Override
			public Long read(@NonNull final Cursor c) throws Exception {
				return c.getLong(0);
			}
		});
		return (l == null) ? 0 : l;
	}

	@Override
	public PreviousData getPrevious(final String column) {
		// now is read once, so all nine windows end at the same instant.
		long now = System.currentTimeMillis();
		PreviousData pd = new PreviousData();
		// Each window runs its own grouped query in getMap, nine queries in all. The windows
		// overlap: a row two hours old is counted in day and every longer window, but not in hour.
		pd.hour = getMap(now - 1000L * 60 * 60, column);
		pd.day = getMap(now - 1000L * 60 * 60 * 24, column);
		pd.week = getMap(now - 1000L * 60 * 60 * 24 * 7, column);
		// MONTH is 30 days, so month2 to month6 use 60 to 180 days on the same 30-day scale.
		pd.month = getMap(now - MONTH, column);
		pd.month2 = getMap(now - 1000L * 60 * 60 * 24 * 60, column);
		pd.month3 = getMap(now - 1000L * 60 * 60 * 24 * 90, column);
		// The long multiplier is needed. 120 days is 10,368,000,000 ms, beyond int range.
		pd.month4 = getMap(now - 1000L * 60 * 60 * 24 * 120, column);
		pd.month5 = getMap(now - 1000L * 60 * 60 * 24 * 150, column);
		pd.month6 = getMap(now - 1000L * 60 * 60 * 24 * 180, column);
		return pd;
	}

	/**
	 * Counts avd rows per distinct value of column that are newer than startTime. Rows whose
	 * column is NULL are grouped under a null key.
	 */
	private Map<String, Integer> getMap(final long startTime, final String column) {
        final Map<String, Integer> map = new HashMap<>();
		// The map is filled as a side effect and the read's return value is discarded. On failure
		// the map is returned empty or partly filled.
		doReadOperations(new SimpleReadOperations() {
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                // The alias-less aggregate is read back by its literal name "count(id)".
                return db.query("avd", new String[]{"count(id)", column}, "linux_time>" + startTime, null, column, null, null);
            }

            @Override
            public void doReadOperations(@NonNull final Cursor c) throws Exception {
                int indColumn = c.getColumnIndex(column);
                int indCount = c.getColumnIndex("count(id)");
                // If either column is missing from the result, the map stays empty.
                if (indColumn >= 0 && indCount >= 0) {
                    do {
                        map.put(c.getString(indColumn), c.getInt(indCount));
                    } while (c.moveToNext());
                }
            }
        });
        return map;
	}

	@Override
	public int[] getIds(final String watchedId, final String column) {
		final int[] ids = doReadOperations(new ReadOperations<int[]>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                // Ordered by linux_time, so the oldest entries come first.
                return db.query("avd", new String[]{column}, "watched_id=?", new String[]{String.valueOf(watchedId)}, null, null, "linux_time ASC");
			}

			@Nullable
			@Override
			public int[] read(@NonNull final Cursor cursor) throws Exception {
				// A missing column makes read return null, which the method turns into an empty
				// array.
				final int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					final List<Integer> ids = new ArrayList<>();
					do {
						ids.add(cursor.getInt(index));
					} while (cursor.moveToNext());
					return ArrayUtils.toPrimitive(ids);
				}
				return null;
			}
		});
        return (ids == null) ? new int[0] : ids;
	}

	/**
	 * A null countries array throws inside modify, so the delete is rolled back too.
	 */
	public void saveCountries(final Country[] countries) {
		// Delete and inserts share one transaction, so the whole list is replaced or, on any
		// failure, left as it was.
		DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
	        @Override
	        public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
				db.delete("country", null, null);
				for (Country country : countries) {
                    // _id is AUTOINCREMENT, so ids come from getContentValues if it sets them, and
                    // from SQLite otherwise.
                    db.insert("country", null, country.getContentValues());
				}
	        }
        }));
	}

	/**
	 * Returns null when no row has this id, or when the read fails.
	 */
	public Country getCountryById(final long id) {
		return doReadOperations(new ReadOperations<Country>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                // The quoted id is compared against the integer _id column.
                return db.query("country", new String[]{"_id"}, "_id='" + id + "'", null, null, null, null);
			}

			@Nullable
			@Override
			public Country read(@NonNull final Cursor cursor) throws Exception {
				return new Country(cursor);
			}
		});
	}

	/**
	 * Reads every row just to count them; an empty table gives 0. A table name that does not exist
	 * fails with "no such table", and handleSQLiteException then drops and recreates every table.
	 */
	public int getCountTable(final String table) {
		// The table name is put straight into the query. The whole result is fetched only to call
		// getCount.
		final Integer count = doReadOperations(new ReadOperations<Integer>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
				return db.query(table, null, null, null, null, null, null);
			}

			@Nullable
			@Override
			public Integer read(@NonNull final Cursor cursor) throws Exception {
				return cursor.getCount();
			}
		});
		return (count == null) ? 0 : count;
	}

	/**
	 * timestamp is UNIQUE. A repeated timestamp makes insert return -1 without throwing, so the
	 * transaction commits with no new row.
	 */
	public void addNotification(@NonNull final NotificationData data) {
		DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
			public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
				db.insert("notification_data", null, data.getContentValues());
			}
		}));
	}

	public void removeNotification(@NonNull final NotificationData data) {
		DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                // timestamp is UNIQUE in notification_data, so this removes at most one row.
                db.delete("notification_data", "timestamp = ? ", new String[]{String.valueOf(data.mTimestamp)});
            }
        }));
	}

	public NotificationData[] getNotifications() {
		// Returns null, not an empty array, when there are no notifications.
		return doReadOperations(new ReadOperations<NotificationData[]>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                // Oldest timestamp first.
                return db.rawQuery("SELECT * FROM notification_data ORDER BY timestamp", null);
			}

			@Nullable
			@Override
			public NotificationData[] read(@NonNull final Cursor cursor) throws Exception {
				final int count = cursor.getCount();
				final Collection<NotificationData> contents = new ArrayList<>(count);
				do {
					contents.add(new NotificationData(cursor));
				} while (cursor.moveToNext());
				return contents.toArray(new NotificationData[contents.size()]);
			}
		});
	}

	/**
	 * Runs synchronously on the caller's thread. Returns the new row id, or -1 when the insert or
	 * the transaction fails.
	 */
	public long addReport(final BaseReport report) {
		// Runs on the caller's thread, not on DB_EXECUTOR. insert returns -1 on failure, which is
		// still non-null, so the transaction commits even then.
		final Long result = doModifyOperations(new ModifyOperations<Long>() {
			@Nullable
			@Override
			public Long modify(@NonNull final SQLiteDatabase db) throws Exception {
                return db.insert("report", null, DatabaseReport.getContentValues(report));
			}
		});
		return (result == null) ? -1 : result;
	}

	/**
	 * Returns every stored report in no set order, or an empty array.
	 */
	public DatabaseReport[] getReports() {
		final DatabaseReport[] reports = doReadOperations(new ReadOperations<DatabaseReport[]>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
				return db.rawQuery("SELECT * FROM report", null);
			}

			@Nullable
			@Override
			public DatabaseReport[] read(@NonNull final Cursor cursor) throws Exception {
				final int count = cursor.getCount();
				final Collection<DatabaseReport> contents = new ArrayList<>(count);
				do {
					contents.add(new DatabaseReport(cursor));
				} while (cursor.moveToNext());
				return contents.toArray(new DatabaseReport[contents.size()]);
			}
		});
		return reports == null? new DatabaseReport[0] : reports;
	}

	/**
	 * Queued on DB_EXECUTOR. It removes only the row whose id equals report.id.
	 */
	public void deleteReport(final DatabaseReport report) {
		DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                db.delete("report", "id = ? ", new String[]{String.valueOf(report.id)});
            }
        }));
	}

	@Override
	public Collection<PersistTask> loadPersistTasks() {
		// Returns null, not an empty collection, when the table is empty. Blobs are
		// gzip-compressed JSON, the reverse of savePersistTask. Objects that do not read back as a
		// PersistTask are dropped.
		return doReadOperations(new ReadOperations<Collection<PersistTask>>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
				return db.rawQuery(TASKS_SELECT, null);
			}
			@Override
			public Collection<PersistTask> read(@NonNull final Cursor cursor) throws Exception {
				final int count = cursor.getCount();
				final Collection<PersistTask> tasks = new ArrayList<>(count);
				do {
					// Looked up on every row. A missing data column skips the row.
					final int index = cursor.getColumnIndex(COLUMN_TASKS_DATA);
					if (index >= 0) {
						final byte[] bytes = cursor.getBlob(index);
						if (bytes != null) {
							// new String uses the platform default charset, the same one getBytes
							// uses in savePersistTask, so the JSON text comes back unchanged.
							final Object task = Jsoner.read(new String(GZIPUtils.decompressBytes(bytes)));
							if (task instanceof PersistTask) {
								tasks.add((PersistTask)task);
							}
						}
					}
				} while (cursor.moveToNext());
				return tasks;
			}
		});
	}

	@Override
	public void savePersistTask(final PersistTask task) {
		DB_EXECUTOR.execute(() -> doModifyOperations(new ModifyOperations<Long>() {
            @Nullable
            @Override
            public Long modify(@NonNull final SQLiteDatabase db) throws Exception {
                final ContentValues values = new ContentValues();
                final String key = task.getKey();
                values.put(COLUMN_TASKS_KEY, key);
                // The task is written as JSON, turned into bytes in the default charset and
                // gzip-compressed before it is stored.
                values.put(COLUMN_TASKS_DATA, GZIPUtils.compressBytes(Jsoner.toString(task).getBytes()));
                // key is UNIQUE in the tasks table, so an existing key makes this return -1
                // instead of throwing. The update below then overwrites that row's data.
                final long id = db.insertWithOnConflict(TABLE_TASKS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
                if (id == -1) {
                    L.e("Task updated, key=", key);
                    // On a key conflict the whole row is overwritten with the new key and data.
                    db.update(TABLE_TASKS, values, COLUMN_TASKS_KEY + "=?", new String[]{ key });
                }
                // Even -1 is a non-null Long, so the transaction is still committed.
                return id;
            }
        }));
	}

	@Override
	public void deletePersistTask(final PersistTask task) {
		DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                // Zero deleted rows is only logged; the transaction still commits.
                if (db.delete(TABLE_TASKS, COLUMN_TASKS_KEY + "=?", new String[]{task.getKey()}) <= 0) {
                    // Logged only; the transaction still commits.
                    L.e("failed to remove task from database");
                }
            }
        }));
	}

    @Override
	public IviWatchHistory[] getWatchHistories() {
		// No filter and no order, so every row comes back in storage order.
		return getWatchHistories(null, null, null);
	}

	public IviWatchHistory[] getCompilationWatchHistories(final int compilationId) {
		// Only this compilation's entries, newest watch_date first.
		return getWatchHistories(String.format("%1$2s = ?", "compilation_id"), new String[] {String.valueOf(compilationId)}, "watch_date" + ORDER_BY_DESC);
	}

	/**
	 * Counts by reading the matching _ID rows; no match gives 0.
	 */
	public int getWatchHistoryCount(final String whereClause, final String[] whereArgs) {
		Integer count = doReadOperations(new ReadOperations<Integer>() {
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                // A null whereClause counts every row of watch_history.
                return db.query("watch_history", new String[] {"_ID"}, whereClause, whereArgs, null, null, null);
            }

            @Nullable
            @Override
            public Integer read(@NonNull final Cursor cursor) throws Exception {
                return cursor.getCount();
            }
        });
        return count == null ? 0 : count;
	}

	/**
	 * Shared reader for the public getters. An empty result or a failure gives an empty array,
	 * never null.
	 */
	private IviWatchHistory[] getWatchHistories(final String whereClause, final String[] whereArgs, final String orderBy) {
		IviWatchHistory[] result = doReadOperations(new ReadOperations<IviWatchHistory[]>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
				return db.query("watch_history", null, whereClause, whereArgs, null, null, orderBy);
			}
			@Nullable
			@Override
			public IviWatchHistory[] read(@NonNull final Cursor cursor) throws Exception {
				final int count = cursor.getCount();
				Collection<IviWatchHistory> histories = new ArrayList<>(count);
				do {
					// IviWatchHistory is built from the cursor's current row.
					histories.add(new IviWatchHistory(cursor));
				} while (cursor.moveToNext());
				return histories.toArray(new IviWatchHistory[histories.size()]);
			}
		});
		return result == null? new IviWatchHistory[0] : result;
	}

	@Override
	public void addWatchHistories(final WatchHistory[] watchHistories) {
		// All inserts share one transaction, so either every entry is stored or none is.
		// watch_history has no unique key, so repeated calls add duplicate rows.
		DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                // A null array throws inside modify, and nothing is inserted.
                for (WatchHistory wh : watchHistories) {
                    db.insert("watch_history", null, wh.getContentValues());
                }
            }
        }));
	}

	@Override
	public void updateWatchHistory(final WatchHistory watchHistory) {
		DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
            @SuppressWarnings("SpellCheckingInspection")
            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                // _ID is not unique in watch_history, so every row carrying this id gets the same
                // new values.
                db.update("watch_history", watchHistory.getContentValues(), "_ID=?", new String[]{String.valueOf(watchHistory.id)});
            }
        }));
	}

	@Override
	public void clearWatchHistory() {
		DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                // Runs after any history writes queued before it, so those rows are deleted too.
                db.execSQL("DELETE FROM watch_history");
                L.d("clear table");
            }
        }));
	}

	@Override
	public IviWatchHistory getWatchHistory(final int contentId) {
		// contentId is matched against _ID. Returns null when no row matches.
		return doReadOperations(new ReadOperations<IviWatchHistory>() {
			@Override
			public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                // contentId is formatted into the SQL text. If several rows share the _ID, only
                // the first becomes the result.
                return db.rawQuery(String.format(
                        "SELECT * FROM %1$2s WHERE %2$2s = %3$2s",
                        "watch_history",
                        "_ID",
                        contentId
                ), null);
            }

			@Nullable
			@Override
			public IviWatchHistory read(@NonNull final Cursor c) throws Exception {
				return new IviWatchHistory(c);
			}
		});
	}

	@SuppressWarnings("SpellCheckingInspection")
	@Override
	public void onCreate(final SQLiteDatabase db) {
		L.d();
		db.execSQL("CREATE TABLE country (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,priority INTEGER);");
		// No primary key. TIME is not a standard SQLite type, so these two columns get NUMERIC
		// affinity and keep the millisecond values as numbers.
		db.execSQL("CREATE TABLE avd (id INTEGER,campaign_id INTEGER,order_id INTEGER,watched_id TEXT,site TEXT,linux_time TIME,last_adv_block_linux_time TIME,type TEXT);");
		db.execSQL(SQL_CREATE_TASKS);
		db.execSQL(SQL_CREATE_LOCAL_HISTORY);
        db.execSQL(SQL_CREATE_VK_AVATARS);
        // The UNIQUE timestamp lets removeNotification identify a row and blocks duplicates in
        // addNotification.
        db.execSQL("CREATE TABLE notification_data (id INTEGER PRIMARY KEY AUTOINCREMENT,timestamp INTEGER UNIQUE, content_id INTEGER, type INTEGER, attempt INTEGER, delivery_id TEXT, g_campaign TEXT );");
		db.execSQL("CREATE TABLE report (id INTEGER PRIMARY KEY AUTOINCREMENT,app_version INTEGER,name TEXT,email TEXT,subject TEXT,body TEXT,uid TEXT);");
        db.execSQL("CREATE TABLE Payment (product_id TEXT, inapp_signed_data TEXT, inapp_signature TEXT, date_time INTEGER, delivery INTEGER );");
        // _ID has no key or index here, so updates and lookups by _ID act on every matching row.
        db.execSQL("CREATE TABLE watch_history (_ID INTEGER, compilation_id INTEGER, season INTEGER, episode INTEGER, watch_time INTEGER, duration INTEGER,watch_date INTEGER, watch_duration INTEGER);");
        // The trigger below picks the newest rows by request_date, not by _id. When a 301st row is
        // inserted, the row with the oldest request_date is deleted.
        db.execSQL("CREATE TABLE table_app_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, request_date INTEGER, request_type TEXT, http_method TEXT, request_url TEXT, request_params TEXT, response_code INTEGER, response_message TEXT, response_date INTEGER);");
        // Keeps only the 300 newest app log entries
        db.execSQL("CREATE TRIGGER trigger_limit AFTER INSERT ON table_app_log WHEN (SELECT COUNT(*) FROM table_app_log)>300 BEGIN DELETE FROM table_app_log WHERE _id NOT IN (SELECT _id FROM table_app_log ORDER BY request_date DESC LIMIT 300); END;");
        // Last statement. Its table must also be dropped in recreateTables, or onCreate's CREATE
        // TABLE would fail on an existing table.
        db.execSQL(SQL_CREATE_OFFLINE_FILES);
    }

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        L.d("New version: ", newVersion, " VERSION: ", DATABASE_VERSION, " Old version: ", oldVersion);
		// There is no step-by-step migration. Every version change wipes all rows, persisted tasks
		// and offline files included.
		recreateTables(db);
	}

	/**
	 * The trigger is dropped explicitly so that onCreate can create it again.
	 */
	private void recreateTables(final SQLiteDatabase db) {
		db.execSQL("DROP TABLE IF EXISTS country");
		db.execSQL("DROP TABLE IF EXISTS avd");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOCAL_HISTORY);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VK_AVATARS);
        db.execSQL("DROP TABLE IF EXISTS notification_data");
        db.execSQL("DROP TABLE IF EXISTS report");
        db.execSQL("DROP TABLE IF EXISTS Payment");
        db.execSQL("DROP TABLE IF EXISTS watch_history");
        db.execSQL("DROP TABLE IF EXISTS table_app_log");
        // Dropping table_app_log already removes its trigger, so IF EXISTS lets this line pass
        // when the trigger is already gone.
        db.execSQL("DROP TRIGGER IF EXISTS trigger_limit");
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OFFLINE_FILES);
		// Runs the full schema again on the same connection, inside whatever transaction the
		// caller holds.
		onCreate(db);
	}

	@Override
	public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
		// Without this override SQLiteOpenHelper would throw on a downgrade. Here a downgrade
		// wipes and rebuilds the tables like an upgrade.
		onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * Runs on the caller's thread, not through doModifyOperations, since SQLite rejects VACUUM
	 * inside a transaction.
	 */
	public void compressDb() {
		try {
			getWritableDatabase().execSQL("VACUUM");
		} catch (Exception e) {
			handleSQLiteException(e);
		}
	}

	// Recreates the tables when storage is nearly full or a table is missing, otherwise reports the error
	private void handleSQLiteException(final Throwable e) {
		final EventBus eventBus = EventBus.getInst();
        // -1 stands for "unknown" and keeps the free-space test below from firing.
        long dbAvailable = -1;
        try {
            final Context context = eventBus != null ? eventBus.getApplicationContext() : null;
            if (context != null) {
            	// A failure here is only logged; dbAvailable then stays -1.
            	dbAvailable = DiskUtils.getDbAvailableSpace(context);
            }
        }catch (final Exception e1) {
            L.e(TAG, e1);
        }

        // This method is called from inside doModifyOperations' catch, so a transaction may still
        // be open while the tables are recreated.
        if ((0 <= dbAvailable && dbAvailable < 5000) || (e.getMessage() != null && e.getMessage().contains("no such table"))) {
			// Recreation happens either when 0 <= dbAvailable < 5000, e.g. 4000, or when the
			// message contains "no such table". With dbAvailable = -1, only the message test can
			// trigger it.
			try {
				// Recreation drops every table in this helper's file, so all stored data there is
				// lost.
				recreateTables(getWritableDatabase());
			} catch (final Exception e1) {
				L.e(e1);
				if (eventBus != null) {
					// Recreation itself failed, so the view layer is notified through the event
					// bus.
					eventBus.sendViewMessage(2150);
				}
			}
		} else {
            L.e(TAG, e);
            // getDatabaseName returns this helper's own file name, so the main and the offline
            // helper each report their own file.
            final File databasePath = mContext.getDatabasePath(getDatabaseName());
            // The original exception is the cause of the new one, so its stack trace is kept in
            // the report.
            ExceptionManager.getInstance().handleException(new Exception(DB_ERROR_STRING_AVAILABLE_SPACE
                    + dbAvailable
                    + DB_ERROR_STRING_KB_DB_PATH
                    + databasePath.getAbsolutePath()
                    + DB_ERROR_STRING_IS_DB_EXIST
                    + databasePath.exists()
                    + DB_ERROR_STRING_DB_SIZE
                    + (databasePath.length() / KILO_BYTES)
                    + DB_ERROR_STRING_KB, e),
                    AppConfiguration.getBaseAppVersion(), AppConfiguration.getActualOrBaseSubsite(), "SQLiteException");
        }
    }

	@SuppressWarnings("SameParameterValue")
	static String hashKey(final String uri) {
		return StringUtils.getMd5Hash(uri);
	}

    @Override
    public void putOrUpdateOfflineFile(final OfflineFile offlineFile) {
        // Same insert-or-update pattern as savePersistTask, keyed on offline_file_key.
        DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
            @Override
            public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                final ContentValues values = new ContentValues();
                final String key;
                {
                    Assert.assertNotNull(offlineFile);
                    key = offlineFile.getKey();
                    Assert.assertNotNull(key);
                    values.put(COLUMN_OFFLINE_FILE_KEY, key);
                    final String objectType = offlineFile.getPurchaseType();
                    Assert.assertNotNull(objectType);
                    values.put(COLUMN_OFFLINE_FILE_OBJECT_TYPE, objectType);
                    // The boolean is stored as 1 or 0 in an INTEGER column.
                    values.put(COLUMN_OFFLINE_FILE_IS_FOR_VERIMATRIX_USER, offlineFile.isVerimatrixUser ? 1 : 0);
                    final String offlineFileString = Jsoner.toString(offlineFile);
                    Assert.assertNotNull(offlineFileString);
                    values.put(COLUMN_OFFLINE_FILE, offlineFileString);
                }
                // -1 means the key already exists, since conflicts are ignored instead of raising
                // an error.
                final boolean inserted = db.insertWithOnConflict(TABLE_OFFLINE_FILES, null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1L;
                if (!inserted) {
                    // The update overwrites the type, flag and JSON of the existing row.
                    Assert.assertTrue(db.update(TABLE_OFFLINE_FILES, values, COLUMN_OFFLINE_FILE_KEY + "=?", new String[] { key }) >= 0);
                }
            }
        }));
    }

    @Override
    public void removeOfflineFile(final String id) {
        // A null or empty id is ignored without touching the database.
        if (!TextUtils.isEmpty(id)) {
            // Removes the row whose offline_file_key equals id.
            DB_EXECUTOR.execute(() -> doModifyOperations(new SimpleModifyOperations() {
                @Override
                public void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception {
                    db.delete(TABLE_OFFLINE_FILES, COLUMN_OFFLINE_FILE_KEY + "=?", new String[]{id});
                }
            }));
        }
    }

    @Override
    public List<OfflineFile> getAllOfflineFiles() {
        // Returns null, not an empty list, when there are no offline files.
        return doReadOperations(new ReadOperations<List<OfflineFile>>() {
            @Override
            public Cursor query(@NonNull final SQLiteDatabase db) throws Exception {
                return db.query(TABLE_OFFLINE_FILES, null, null, null, null, null, null);
            }
            @Override
            public List<OfflineFile> read(@NonNull final Cursor cursor) throws Exception {
                final int count = cursor.getCount();
                final List<OfflineFile> out = new ArrayList<>(count);
                do {
                    // The full object is read back from the JSON column; the other columns are not
                    // used here.
                    final String offlineFileString = cursor.getString(cursor.getColumnIndex(COLUMN_OFFLINE_FILE));
                    // A row that fails to parse is not added to the list.
                    try {
                        // The cast expects Jsoner to rebuild the stored JSON as an OfflineFile.
                        out.add((OfflineFile) Jsoner.read(offlineFileString));
                    } catch (final Exception e) {
                        Assert.assertTrue(e.getMessage(), false);
                    }
                } while (cursor.moveToNext());
                return out;
            }
        });
    }

	/**
	 * Always returns a non-null marker, so doReadOperations treats any completed read as a result.
	 * getMap relies only on the side effect.
	 */
	private abstract static class SimpleReadOperations implements ReadOperations<Boolean> {
        @Nullable
        @Override
        public Boolean read(@NonNull final Cursor c) throws Exception {
            // Delegates to the subclass, which reads the positioned cursor.
            doReadOperations(c);
            return READ_SUCCESSFUL;
        }

        public abstract void doReadOperations(@NonNull final Cursor c) throws Exception;
    }

    /**
     * Always returns a non-null value, so the transaction commits unless doModifyOperations
     * throws.
     */
    abstract static class SimpleModifyOperations implements ModifyOperations<Boolean> {
        @Nullable
        @Override
        public Boolean modify(@NonNull final SQLiteDatabase db) throws Exception {
            // Any exception thrown here skips the marker, and the transaction rolls back.
            doModifyOperations(db);
            return TRANSACTION_SUCCESSFUL;
        }

        public abstract void doModifyOperations(@NonNull final SQLiteDatabase db) throws Exception;
    }

    /**
     * modify runs inside an open transaction. Its return value decides commit (non-null) or
     * rollback (null).
     */
    private interface ModifyOperations<T> {
        @Nullable
        T modify(@NonNull final SQLiteDatabase db) throws Exception;
    }

    /**
     * query runs first; read is called only with a non-empty cursor positioned on its first row.
     * doReadOperations closes the cursor afterwards.
     */
    interface ReadOperations<T> {
        Cursor query(@NonNull final SQLiteDatabase db) throws Exception;

        @Nullable
        T read(@NonNull final Cursor c) throws Exception;
    }
}
