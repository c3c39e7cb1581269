/*
 * Checks a channel's program guide in two ways: the events grouped into days by
 * ObserveChannelEventsByDaysInteractor, and the flat event list from
 * LastLoadedChannelProgramEventsCache. Both tests block on the schedule served under the
 * ApiStandIn rule. They check each event's type (PAST, CATCHUP, CURRENT or FUTURE) against today's
 * clock. Event ids are looked up as the channel, a date from day() and a slot suffix, so the
 * expected ids move with the current date.
 */
package com.talnemex.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talnemex.cache.LastLoadedChannelProgramEventsCache;
import com.talnemex.host.ApiStandIn;
import com.talnemex.v3.interactors.events.ObserveChannelEventsByDaysInteractor;
import com.talnemex.v3.items.Day;
import com.talnemex.v3.items.EventType;
import com.talnemex.v3.items.EventsByDay;
import com.talnemex.v3.items.ProgramEventItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/** A channel's program guide, against the API stand-in's schedules (data/schedule.json). */
@RunWith(RobolectricTestRunner.class)
public class ProgramGuideTest {

    @Rule
    public final ApiStandIn standIn = new ApiStandIn();

    @Test
    public void channelEventsAreListedByDay() {
        List<EventsByDay> days = new ObserveChannelEventsByDaysInteractor().observe("ch1", null, null).toBlocking().value();

        // The channel's catchup reaches 7 days back; the config's guide 3 days forward.
        assertEquals(11, days.size());
        // Index 7 is today because seven catchup days come first: indices 0 to 6 are past days, 7
        // is today and 8 to 10 are the three forward days, 7 + 1 + 3 = 11.
        assertEquals(Day.Companion.fromTime(new Date()), days.get(7).getDay());
        for (EventsByDay day : days) {
            for (ProgramEventItem event : day.getEvents()) {
                // An event counts for a day if it overlaps the day at all, not only if it fits
                // inside it, so an event crossing midnight passes under both days.
                assertTrue(event.getStartAt().before(day.getDay().getEndAt()) && event.getEndAt().after(day.getDay().getStartAt()));
            }
        }
        // Today holds exactly one CURRENT event. Yesterday (index 6) may hold only CATCHUP events
        // and tomorrow (index 8) only FUTURE ones.
        assertEquals(1, types(days.get(7).getEvents()).stream().filter(EventType.CURRENT::equals).count());
        assertTrue(types(days.get(6).getEvents()).stream().allMatch(EventType.CATCHUP::equals));
        assertTrue(types(days.get(8).getEvents()).stream().allMatch(EventType.FUTURE::equals));
    }

    @Test
    public void programEventsAreZippedByTimeAgainstCatchupAndBlackouts() {
        List<? extends ProgramEventItem> events = LastLoadedChannelProgramEventsCache.INSTANCE
                .get(new LastLoadedChannelProgramEventsCache.Id("ch1", "steppe")).toBlocking().value();

        for (int i = 1; i < events.size(); i++) {
            // The comparison is strict, so two events with the same start time would fail the
            // ordering check.
            assertTrue(events.get(i - 1).getStartAt().before(events.get(i).getStartAt()));
        }
        // Yesterday 00:00-06:00 overlaps the channel's 02:00-04:00 blackout; 10:00-14:00 doesn't.
        assertEquals(EventType.PAST, typeOf(events, "ch1_" + day(-1) + "_0"));
        assertEquals(EventType.CATCHUP, typeOf(events, "ch1_" + day(-1) + "_2"));
        // Past the channel's 7 days of catchup.
        assertEquals(EventType.PAST, typeOf(events, "ch1_" + day(-8) + "_2"));
        // Tomorrow's first slot has not started yet, so it is FUTURE whatever the catchup and
        // blackout rules say.
        assertEquals(EventType.FUTURE, typeOf(events, "ch1_" + day(1) + "_0"));
    }

    private static EventType typeOf(List<? extends ProgramEventItem> events, String id) {
        // If no event has the id, orElseThrow raises NoSuchElementException and the test fails
        // there rather than on a null type.
        return events.stream().filter(event -> event.getId().equals(id)).findFirst().orElseThrow().getType();
    }

    private static String day(int offset) {
        // BASIC_ISO_DATE writes the date as eight digits with no separators. LocalDate.now() uses
        // the default time zone, so the ids follow the local date.
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    private static List<EventType> types(List<ProgramEventItem> events) {
        // Keeps the events' order, so an index into the result matches the same index in the day's
        // event list.
        return events.stream().map(ProgramEventItem::getType).collect(Collectors.toList());
    }
}
