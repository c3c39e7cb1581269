package ru.valvonex.db;

import android.content.Context;
import android.os.Bundle;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;

import ru.valvonex.logging.L;
import ru.valvonex.mapping.Serializer;
import ru.valvonex.tools.EventBus;
import ru.valvonex.tools.ICache;
import ru.valvonex.utils.Assert;
import ru.valvonex.utils.IoUtils;
import ru.valvonex.utils.StringUtils;
import ru.valvonex.utils.ThreadUtils;

/**
 * Two-level cache: an LruCache in memory, plus one file per key under the app's files directory in
 * "mapi". Writes to disk happen on background pools. Reads from disk run on the caller's thread.
 */
public class PersistCache implements ICache {

    /**
     * LruCache with the default sizeOf counts entries, so this caps the number of objects, not
     * bytes.
     */
    private static final int LRU_CACHE_OBJECTS_COUNT_MAX = 1000;
    private static final ExecutorService CACHE_SERIALIZER_POOL = ThreadUtils.getSlowUnboundWorkerPool();
    /**
     * Serialization runs on one pool and the file write is then submitted to this one, so
     * saveObject returns before anything reaches disk.
     */
    private static final ExecutorService CACHE_DISK_WRITER_POOL = ThreadUtils.getSlowUnboundWorkerPool();
    private static final AtomicLong COUNTER = new AtomicLong();

    private final LruCache<String, Object> mLruMemCache = new LruCache<>(LRU_CACHE_OBJECTS_COUNT_MAX);

    private static final String DIR_NAME = "mapi";

    private static final int MAX_FILES_COUNT = 2000;

    private static final String STRING_BYTES_CHARSET_UTF_8 = "utf-8";

    /**
     * Volatile because the trim task swaps the directory on a pool thread while getFile reads it
     * on others.
     */
    private volatile File mCacheDir;

    private final Future<?> mTrimTask;

    public PersistCache() {
        mCacheDir = getCacheDirFile(DIR_NAME);
        // Trims off the constructor's thread. Above 2000 files, the whole directory is renamed
        // away and deleted instead of removing entries one by one.
        mTrimTask = CACHE_DISK_WRITER_POOL.submit(() -> {
            File[] files = mCacheDir.listFiles();
            if (files != null && files.length > MAX_FILES_COUNT) {
                File toDeleteDir = getCacheDirFile("to_delete");
                if (toDeleteDir.isDirectory()) {
                    // rename onto an existing directory only succeeds when it is empty, so
                    // leftovers from an earlier run are cleared first.
                    clearDir(toDeleteDir); //удаляем то, что осталось с прошлого раза
                } else {
                    toDeleteDir.mkdir();
                }
                mCacheDir.renameTo(toDeleteDir);
                // Recreates an empty "mapi" so writes after the swap go to a fresh directory.
                mCacheDir = getCacheDirFile(DIR_NAME);
                clearDir(toDeleteDir);
            }
        });
    }

    /**
     * Deletes only direct children, which is all the cache creates. Failures are ignored and the
     * directory itself stays.
     */
    private static void clearDir(File to_deleteDir) {
        final File[] filesToDelete = to_deleteDir.listFiles();
        if (filesToDelete != null) {
            for (File fileToDelete : filesToDelete) {
                try {
                    fileToDelete.delete();
                } catch (Exception e) {}
            }
        }
    }

    /**
     * Creates the directory when absent. The mkdirs result is not checked.
     */
    private static File getCacheDirFile(final String dirName) {
        final EventBus eventBusInstance = EventBus.getInst();
        final Context context = eventBusInstance != null ? eventBusInstance.getApplicationContext() : null;

        final String basePath = context != null ? context.getFilesDir().getPath() : null;
        final File dir = new File(basePath + File.separator + dirName + File.separator);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Holder idiom: the instance, and its trim task, are created once, on the first call.
     */
    public static ICache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public final static PersistCache INSTANCE = new PersistCache();
    }


    /**
     * Запись данных в Bundle - с последующим сохранением
     *
     * @param obj
     * @param bundle с записанным в него идентификатором объекта
     * @param clazz
     * @param keyName
     */
    public static void writeToArgs(Object obj, @Nullable final Bundle bundle, final Class clazz, final String keyName) {
        // The random suffix makes every key unique, also across processes, so repeated writes with
        // the same class and keyName never overwrite each other. Example: "a.B" + "item" + a UUID.
        final String key = clazz.getName() + keyName + UUID.randomUUID().toString();
        Assert.assertNotNull(keyName);
        Assert.assertNotNull(key);
        if (bundle != null) {
            bundle.putString(keyName, key);
        }
        getInstance().saveObject(key, obj, clazz);
    }


    /**
     * Чтение объекта
     *
     * @param bundle
     * @param keyName
     * @param clazz
     * @param <R>
     * @return
     */
    public static <R> R readFromArgs(final Bundle bundle, final String keyName, final Class<R> clazz) {
        // The Bundle carries only the key; the object itself comes from memory or from disk.
        final String key = bundle.getString(keyName);
        return key != null ? getInstance().getCachedObject(key, clazz) : null;
    }


    /**
     * Чтение массива
     *
     * @param bundle
     * @param keyName
     * @param clazz
     * @param <R>
     * @return
     */
    public static <R> R[] readArrFromArgs(final Bundle bundle, final String keyName, final Class<R> clazz) {
        final String key = bundle.getString(keyName);
        return key != null ? getInstance().getCachedArray(key, clazz) : null;
    }

    public static void clearFromArgs(final Bundle args, final String keyName) {
        final String key = args.getString(keyName);
        if (key != null) {
            // Drops the memory entry only. The file stays, so a later read with this key can still
            // restore it from disk.
            getInstance().saveObjectToMemCache(key, null);
        }
    }


    @Override
    public void clearMemCache() {
        mLruMemCache.evictAll();
    }

    @Override
    public boolean hasMemCache(@NonNull String key) {
        // An entry of the wrong type still counts as present here.
        return mLruMemCache.get(key) != null;
    }

    /**
     * Кладем в кэш, если доступен Bundle - сериализуем его
     *
     * @param key key
     * @param obj объект для сохранения
     */
    @Override
    public void saveObject(@NonNull final String key, final Object obj, final Class<?> clazz) {
        // Memory is filled first, so a read right after this call finds the object before the
        // background write finishes.
        saveObjectToMemCache(key, obj);
        CACHE_SERIALIZER_POOL.execute(() -> {
            try {
                if (obj instanceof Bundle) {
                    byte[] data = Serializer.bundleToBytes((Bundle) obj);
                    writeBytes(data, fileName(key));
                } else if (obj instanceof String) {
                    byte[] data = ((String) obj).getBytes(STRING_BYTES_CHARSET_UTF_8);
                    writeBytes(data, fileName(key));
                } else if (obj instanceof Object[]) {
                    final Object[] objectArray = (Object[]) obj;
                    // Empty arrays stay in memory only. After eviction, getCachedArray finds no
                    // file and returns null.
                    if (objectArray.length > 0) {
                        byte[] data = Serializer.arrayToBytes(objectArray, clazz);
                        writeBytes(data, fileName(key));
                    }
                } else if (obj != null) {
                    byte[] data = Serializer.toBytes(obj, clazz);
                    writeBytes(data, fileName(key));
                }
            } catch (UnsupportedEncodingException e) {
                L.e(e);
            } catch (Throwable th) {
                L.e(new Object[]{th});
                Assert.nonFatal(th);
            }
        });
    }

    /**
     * Кладем в кэш в памяти, если переданный объект null - удаляем из кэша
     *
     * @param key key
     * @param obj объект для сохранения
     */
    @Override
    public void saveObjectToMemCache(@NonNull final String key, final Object obj) {
        // LruCache rejects null values, so null here means removal.
        if (obj != null) {
            mLruMemCache.put(key, obj);
        } else {
            mLruMemCache.remove(key);
        }
    }

    /**
     * Получаем из кэша, возвращаем null, если данных по этому ключу нет в кэше
     * Восстанавливаем из бандла, если в кэше не найдено - значит возвращаем все ещё null
     *
     * @param key   ключ объекта
     * @param clazz
     * @return объект или null если не удалось восстановить
     */
    @Override
    public <T> T getCachedObject(@NonNull final String key, final Class<T> clazz) {
        Object obj = getMemCachedObject(key, clazz);
        if (obj == null) {
            final byte[] byteBuffer = readBytesFromStorage(key);
            if (byteBuffer != null) {
                // The decoder is chosen by the requested class, not by what was stored. The bytes
                // must come from the matching saveObject branch.
                if (clazz == Bundle.class) {
                    try {
                        obj = Serializer.bundleFromBytes(byteBuffer);
                    } catch (Throwable e) {
                        L.e(new Object[]{e});
                        Assert.nonFatal(e);
                        return null;
                    }
                } else if (clazz == String.class) {
                    try {
                        obj = new String(byteBuffer, STRING_BYTES_CHARSET_UTF_8);
                    } catch (UnsupportedEncodingException e) {
                        L.e(e);
                    }
                } else {
                    try {
                        obj = Serializer.read(byteBuffer, clazz);
                    } catch (Serializer.VersionChangedException e) {
                        e.printStackTrace();
                        return null;
                    } catch (Throwable t) {
                        L.e(new Object[]{t});
                        Assert.nonFatal(t);
                        return null;
                    }
                }
                // A successful decode is promoted to memory, so the next call skips the disk.
                saveObjectToMemCache(key, obj);
            }
            // Drops a decoded object whose type does not match the requested class.
            if (obj != null && !clazz.isAssignableFrom(obj.getClass())) {
                mLruMemCache.remove(key);
                return null;
            }
        }
        return (T) obj;
    }

    /**
     * Получаем из кэша, возвращаем null, если данных по этому ключу нет в кэше
     *
     * @param key ключ объекта
     * @return объект или null если не удалось восстановить
     */
    @Override
    public <T> T getMemCachedObject(@NonNull final String key, final Class<T> clazz) {
        Object result = mLruMemCache.get(key);

        // A wrong-typed entry is dropped, so getCachedObject falls through to the disk copy and
        // decodes it as the requested class.
        if (result != null && !clazz.isAssignableFrom(result.getClass())) {
            mLruMemCache.remove(key);
            result = null;
        }
        return (T) result;
    }

    /**
     * Получаем из кэша, возвращаем null, если данных по этому ключу нет в кэше
     * Восстанавливаем из бандла, если в кэше не найдено - значит возвращаем все ещё null
     *
     * @param key   ключ объекта
     * @param clazz
     * @return массив или null, если не удалось восстановить
     */
    @Override
    public <T> T[] getCachedArray(@NonNull final String key, final Class<T> clazz) {
        Object[] result = getMemCachedArray(key);
        if (result == null) {
            final byte[] byteBuffer = readBytesFromStorage(key);
            if (byteBuffer != null) {
                try {
                    result = Serializer.readArray(byteBuffer, clazz);
                } catch (Serializer.VersionChangedException e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    L.e(new Object[]{t});
                    Assert.nonFatal(t);
                }
                // After a decode failure result is null, which removes the key from memory.
                saveObjectToMemCache(key, result);
            }
        }
        return (T[]) result;
    }

    /**
     * Получаем из кэша, возвращаем null, если данных по этому ключу нет в кэше
     *
     * @param key ключ объекта
     * @return массив или null если не удалось восстановить
     */
    @Override
    public <T> T[] getMemCachedArray(@NonNull final String key) {
        // No type check here; a mismatch shows up as a ClassCastException at the caller.
        return (T[]) mLruMemCache.get(key);
    }

    private void writeBytes(final byte[] bytes, final String fileName) {
        CACHE_DISK_WRITER_POOL.submit(() -> {
            try {
                mTrimTask.get();
            } catch (Exception e) {
                e.printStackTrace();
            }
            final File file = getFile(fileName);

            if (file.exists()) {
                file.delete();
            }

            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                IoUtils.writeBytes(bytes, new FileOutputStream(file), true);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable th) {
                L.e(new Object[]{th});
                Assert.nonFatal(th);
            }
        });
    }

    private File getFile(String fileName) {
        // Recovers the directory reference when it is not yet set.
        if (mCacheDir == null) {
            mCacheDir = getCacheDirFile(DIR_NAME);
        }
        return new File(mCacheDir, fileName);
    }


    /**
     * Returns null when there is no file (the normal miss) or when reading fails.
     */
    private byte[] readBytesFromStorage(final String key) {
        byte[] bytes = null;
        final String fileName = fileName(key);
        try {
            final File file = getFile(fileName);
            ByteArrayOutputStream os = IoUtils.readByteStream(new FileInputStream(file), true);
            byte[] ba = os.toByteArray();
            if (ba != null) {
                bytes = ba;
            } else {
                L.d(new Object[]{"Cache absent ", key});
                return null;
            }
        } catch (FileNotFoundException e) {
            L.d(new Object[]{"Cache absent ", key});
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            L.e(new Object[]{th});
            Assert.nonFatal(th);
        }
        return bytes;
    }

    /**
     * Hashing makes the file name independent of the characters in the key. Keys with the same
     * hash would share one file.
     */
    private static String fileName(final String key) {
        return StringUtils.getMd5Hash(key);
    }
}
