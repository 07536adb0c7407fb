/*
 * Checks under Robolectric that getTracker returns one Tracker per TrackerName: the same object
 * when asked twice, and a distinct one for each name.
 */
package com.prilelio.mp4videoconvertertomp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GlobaleStateTest {
    @Test
    public void eachTrackerIsMadeOnce() {
        GlobaleState application = (GlobaleState) RuntimeEnvironment.getApplication();
        Set<Tracker> trackers = new HashSet<Tracker>();
        for (GlobaleState.TrackerName name : GlobaleState.TrackerName.values()) {
            Tracker tracker = application.getTracker(name);
            assertSame(tracker, application.getTracker(name));
            trackers.add(tracker);
        }
        // The stub Tracker defines no equals, so the set counts distinct objects and matches the
        // number of names only if no two names share a tracker.
        assertEquals(GlobaleState.TrackerName.values().length, trackers.size());
    }
}
