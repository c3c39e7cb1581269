package ru.valvonex.tools.persisttask;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.valvonex.db.Database;
import ru.valvonex.logging.L;
import ru.valvonex.tools.NamedThreadFactory;

/**
 * Runs persist tasks one after another on a worker: each is kept in the database until it is done,
 * so a task that fails (or isn't reached before the process ends) runs again when the manager is
 * next made.
 */
public final class PersistTasksManager {
    private static volatile PersistTasksManager sInstance;

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new NamedThreadFactory("persist tasks"));
    private final PersistTaskStorage mStorage;

    private PersistTasksManager(PersistTaskStorage storage) {
        mStorage = storage;
        final Collection<PersistTask> kept = storage == null ? null : storage.loadPersistTasks();
        if (kept != null) {
            for (PersistTask task : kept) {
                mExecutor.execute(() -> run(task));
            }
        }
    }

    public static PersistTasksManager getInstance() {
        if (sInstance == null) {
            synchronized (PersistTasksManager.class) {
                if (sInstance == null) {
                    sInstance = new PersistTasksManager(Database.getInstance());
                }
            }
        }
        return sInstance;
    }

    /** Keeps the task and runs it. */
    public void execute(PersistTask task) {
        if (mStorage != null) {
            mStorage.savePersistTask(task);
        }
        mExecutor.execute(() -> run(task));
    }

    private void run(PersistTask task) {
        boolean done;
        try {
            done = task.execute();
        } catch (RuntimeException e) {
            L.e(e);
            done = false;
        }
        if (done && mStorage != null) {
            mStorage.deletePersistTask(task);
        }
    }
}
