package ru.valvonex.models;

/** Two accounts to merge: the session of the one that stays and the session of the one merged into it. */
public class Merge {
    private final String mSession;
    private final String mRightSession;

    public Merge(String session, String rightSession) {
        mSession = session;
        mRightSession = rightSession;
    }

    public String getSession() {
        return mSession;
    }

    public String getRightSession() {
        return mRightSession;
    }
}
