/*
 * Holds the arguments of a poll popup: the poll id and flags passed to create, plus purchase,
 * slide, answer and campaign fields that create leaves untouched.
 */
package ru.valvonex.models.screen.initdata;

import ru.valvonex.constants.GupActions;
import ru.valvonex.processor.Value;

public class PollScreenInitData extends PopupScreenInitData {

    @Value
    public int         pollId;
    @Value
    public boolean     randomize;
    @Value
    public boolean     isGooglePlaySubscription;
    @Value
    public boolean     isPayWall;
    @Value
    public String      type;

    @Value
    public int         orderId;
    @Value
    public GupActions  gupAction;
    @Value
    public boolean     isRebilling;

    @Value
    public String      subscriptionFinishTime;

    @Value
    public int         slide;
    @Value
    public int         questionId;
    @Value
    public int[]       answerIds;
    @Value
    public String      otherAnswerText;
    @Value
    public int         campaignId;


    /**
     * Sets only pollId, randomize and isGooglePlaySubscription. Every other field keeps its
     * default of 0, false or null, so answerIds is null rather than empty, and callers assign
     * those public fields directly.
     */
    public static PollScreenInitData create(final int pollId,
                                            final boolean randomize,
                                            final boolean isGooglePlaySubscription) {
        PollScreenInitData pollScreenInitData = new PollScreenInitData();

        pollScreenInitData.pollId                    = pollId;
        pollScreenInitData.randomize                 = randomize;
        pollScreenInitData.isGooglePlaySubscription  = isGooglePlaySubscription;

        return pollScreenInitData;
    }
}
