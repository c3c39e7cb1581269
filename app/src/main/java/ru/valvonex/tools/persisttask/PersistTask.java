package ru.valvonex.tools.persisttask;

/** A task kept in the database until it is done; a task saved again under its key replaces the one kept. */
public interface PersistTask {
    String getKey();

    /** Does the task; false when it failed and is to be tried again later. */
    boolean execute();
}
