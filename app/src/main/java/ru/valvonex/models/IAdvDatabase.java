package ru.valvonex.models;

import ru.valvonex.models.adv.Adv;

/** Where the shown ads are kept. */
public interface IAdvDatabase {
    void saveLastAdvBlockTime(Adv adv, long lastAdvLinuxTime);

    void addAdv(Adv adv, String watchedId, String site);

    /** The time of the last ad block shown, 0 for none. */
    long lastAdv();

    long lastAdv(String type);

    PreviousData getPrevious(String column);

    int[] getIds(String watchedId, String column);

    interface Factory {
        IAdvDatabase create();
    }
}
