package ru.valvonex.download;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.db.Database;
import ru.valvonex.logging.L;
import ru.valvonex.statistics.tasks.OfflineContentWatchedSendAction;
import ru.valvonex.tools.persisttask.PersistTask;
import ru.valvonex.utils.Assert;

/**
 * Keeps one OfflineContentWatchedSendAction per watchid (the "watchid" of its statistics block's
 * context): the one with the largest "seconds". The rest are deleted from the database and removed
 * from the given collection. Other task types pass through untouched.
 */
public class PersistTasksFilter {
    public static void filterOfflineContentWatchedForSend(Collection<PersistTask> tasks) {
        HashMap<String,OfflineContentWatchedSendAction> watchidTasks = new HashMap<>();
        Collection<PersistTask> toDelete = new ArrayList<>();
        Collection<PersistTask> tasksFinalDelete = new ArrayList<>();
        for (PersistTask task : tasks) {
            if (task instanceof OfflineContentWatchedSendAction) {
                OfflineContentWatchedSendAction watchedTask = (OfflineContentWatchedSendAction)task;
                try {
                    Assert.assertNotNull(watchedTask.mStatisticsBlock);
                    String watchid = new JSONObject(watchedTask.mStatisticsBlock.JsonContext).optString("watchid");
                    if (watchidTasks.containsKey(watchid)) {
                        OfflineContentWatchedSendAction beforeTask = watchidTasks.get(watchid);
                        JSONObject jsonOfAfter =  new JSONObject(watchedTask.mStatisticsBlock.JsonContext);
                        JSONObject jsonOfBefore = new JSONObject(beforeTask.mStatisticsBlock.JsonContext);
                        // On equal seconds the task seen first is kept.
                        if  (jsonOfAfter.getInt("seconds") > jsonOfBefore.getInt("seconds")) {
                            toDelete.add(beforeTask);//удаляем предыдущий
                            tasksFinalDelete.add(beforeTask);//удаляем предыдущий
                            watchidTasks.put(watchid,watchedTask);//кладем более новый кандидат для отправки
                        } else {
                            toDelete.add(watchedTask); //удаляем текущий
                            tasksFinalDelete.add(watchedTask); //удаляем текущий
                        }
                    } else {
                        new JSONObject(watchedTask.mStatisticsBlock.JsonContext).getInt("seconds");
                        watchidTasks.put(watchid, watchedTask);
                    }
                } catch (JSONException | NullPointerException ex) {
                    L.e(ex);
                    toDelete.add(watchedTask);
                    tasksFinalDelete.add(watchedTask);
                }
            }
        }

        //удаляет задачи которые не надо слать
        for (PersistTask task : tasksFinalDelete) {
            Database.getInstance().deletePersistTask(task);
        }
        //удаляет из списка на отправку
        tasks.removeAll(toDelete);
    }
}
