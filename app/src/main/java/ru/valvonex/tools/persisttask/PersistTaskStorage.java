package ru.valvonex.tools.persisttask;

import java.util.Collection;

/** Where persist tasks are kept. */
public interface PersistTaskStorage {
    /** Null when none are kept. */
    Collection<PersistTask> loadPersistTasks();

    void savePersistTask(PersistTask task);

    void deletePersistTask(PersistTask task);
}
