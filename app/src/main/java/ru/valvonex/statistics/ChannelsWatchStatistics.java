/*
 * Sends TV channel viewing statistics through ExtStatisticMethods. Each public method takes the
 * event-specific values from its caller and adds the shared ones, such as site, user ids and app
 * version, from the ParamsProvider. It then hands all of them, with the StatSender, to the
 * matching logger call. Provider values are read anew on every call, so changes to them show up in
 * the next event.
 */
package ru.valvonex.statistics;

/**
 * Отправка статистики просмотра каналов.
 */

public class ChannelsWatchStatistics {
    private final ParamsProvider mParamsProvider;
    private final ExtStatisticMethods.StatSender mStatSender;

    public ChannelsWatchStatistics(ParamsProvider paramsProvider, ExtStatisticMethods.StatSender statSender) {
        mParamsProvider = paramsProvider;
        mStatSender = statSender;
    }

    public void contentTime(int contentId, String contentHru, int startTime, int endTime, int secondaryActions) {
        ExtStatisticMethods.loggerContentTimeTv(mStatSender, contentId, contentHru, startTime, endTime, mParamsProvider.getSite(), mParamsProvider.getUid(), mParamsProvider.getIviUid(), mParamsProvider.getAppVersion(), secondaryActions);
    }

    public void buffering(int typeId, String contentHru, int sessionNum, int time, int bufferSize, String buffType, int bufferNum, int bufferTime) {
        // Only type ids 1, 2 and 3 are accepted; 0 or 4 throws before anything is sent. The other
        // methods do no such check.
        if (typeId != 1 && typeId != 2 && typeId != 3) {
            throw new IllegalArgumentException("type_id must be one of 1, 2, 3");
        }

        ExtStatisticMethods.loggerLoadingTimeTv(mStatSender, contentHru, sessionNum, time, bufferSize, buffType, bufferNum, mParamsProvider.getSite(), mParamsProvider.getDevice(), mParamsProvider.getUid(), typeId, mParamsProvider.getAppVersion(), bufferTime, mParamsProvider.getIviUid());
    }

    public void problems(int typeId, String uuidWithVersion, String problem, int duration, int videoDuration, String codec, int width, String errorText, String player, String content) {
        // Unlike contentTime, this event also carries the session and device from the provider.
        ExtStatisticMethods.loggerProblemPlayTv(mStatSender, typeId, uuidWithVersion, problem, mParamsProvider.getAppVersion(), mParamsProvider.getIviUid(), duration, videoDuration, mParamsProvider.getSite(), mParamsProvider.getUid(), codec, width, errorText, player, content, mParamsProvider.getSession(), mParamsProvider.getDevice());
    }

    public interface ParamsProvider {
        String getSite();

        String getUid();

        String getIviUid();

        int getAppVersion();

        String getSession();

        String getDevice();
    }
}
