/*
 * Robolectric tests for GoogleGameService: sign-in and the saving and loading of game data as a
 * progress number plus bytes. Every callback is added to results as text, so each test checks the
 * whole order of sign-in, save and load outcomes in one list. setUp clears the singleton and the
 * scripted SnapshotsClient and GamesSignInClient switches, and idle runs the main looper so queued
 * task callbacks are delivered. Tests also check that no snapshot stays open afterwards.
 */
package com.welsalin.pgs;

import static com.welsalin.pgs.GoogleGameService.GameDataErrorCode.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.SnapshotContents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleGameServiceTest {
    private final List<Object> results = new ArrayList<>();
    /**
     * A load that delivers nothing shows up as progress -1 and data null in the text.
     */
    private final GameDataLoadedListener onLoad =
            (result, progress, data) -> results.add("load " + result + " " + progress + " " + Arrays.toString(data));
    private final GameDataSavedListener onSave = result -> results.add("save " + result);

    @Before
    public void setUp() throws Exception {
        // Clears the private singleton so each test starts uninitialized.
        Field instance = GoogleGameService.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SnapshotsClient.reset();
        // Each test starts signed out with sign-in set to succeed, unless the test changes these.
        GamesSignInClient.setSignedIn(false);
        GamesSignInClient.setSignInSucceeds(true);
    }

    private void initialize() {
        // Each call builds a new activity; the listener records whether sign-in succeeded.
        GoogleGameService.initialize(Robolectric.buildActivity(Activity.class).get(),
                signedIn -> results.add("signedIn " + signedIn));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInThenSaveThenLoad() {
        initialize();
        // A repeated initialize is answered by nothing: its listener never reports, and only
        // "signedIn true" appears.
        GoogleGameService.initialize(Robolectric.buildActivity(Activity.class).get(),
                signedIn -> results.add("second " + signedIn));
        idle();
        GoogleGameService.saveGameData(42, new byte[]{1, 2, 3}, onSave);
        idle();
        GoogleGameService.loadGameData(onLoad);
        idle();
        assertEquals(Arrays.asList("signedIn true", "save " + OK, "load " + OK + " 42 [1, 2, 3]"), results);
        // Every snapshot that was opened has been closed again.
        assertEquals(0, SnapshotsClient.openSnapshots());
    }

    @Test
    public void notInitializedThenNotSignedIn() {
        // These are answered at once with NOT_INITIALIZED, before any initialize.
        GoogleGameService.loadGameData(onLoad);
        GoogleGameService.saveGameData(1, new byte[]{1}, onSave);
        GamesSignInClient.setSignInSucceeds(false);
        // Sign-in fails, so the calls after it get NOT_SIGN_IN, delivered without idling the
        // looper.
        initialize();
        GoogleGameService.loadGameData(onLoad);
        GoogleGameService.saveGameData(1, new byte[]{1}, onSave);
        assertEquals(Arrays.asList("load " + NOT_INITIALIZED + " -1 null", "save " + NOT_INITIALIZED,
                "signedIn false", "load " + NOT_SIGN_IN + " -1 null", "save " + NOT_SIGN_IN), results);
    }

    @Test
    public void secondCallInFlightIsBusy() {
        GamesSignInClient.setSignedIn(true);
        initialize();
        GoogleGameService.loadGameData(onLoad);
        // The first load is still pending, so the second is answered BUSY at once. Loads and saves
        // are tracked apart: the first save still starts while a load is in flight.
        GoogleGameService.loadGameData(onLoad);
        GoogleGameService.saveGameData(5, new byte[]{9}, onSave);
        GoogleGameService.saveGameData(6, new byte[]{8}, onSave);
        assertEquals(Arrays.asList("signedIn true", "load " + BUSY + " -1 null", "save " + BUSY), results);
        idle();
        // Once idled, the two calls in flight finish: the load finds nothing saved (-1 and an
        // empty array) and the save succeeds.
        assertEquals(Arrays.asList("load " + OK + " -1 []", "save " + OK), results.subList(3, 5));
    }

    @Test
    public void failuresGiveTheirCodes() {
        GamesSignInClient.setSignedIn(true);
        initialize();
        // A baseline save of 3 and [7] that the later failing calls must not change.
        GoogleGameService.saveGameData(3, new byte[]{7}, onSave);
        idle();
        // A conflict fails both the load and the save with CONFLICT.
        SnapshotsClient.setConflict(true);
        GoogleGameService.loadGameData(onLoad);
        GoogleGameService.saveGameData(4, new byte[]{8}, onSave);
        idle();
        SnapshotsClient.setConflict(false);
        // A read failure fails the load, and a commit failure fails the save, both as NETWORK.
        SnapshotContents.setReadFails(true);
        GoogleGameService.loadGameData(onLoad);
        SnapshotsClient.setCommitFails(true);
        GoogleGameService.saveGameData(4, new byte[]{8}, onSave);
        idle();
        // An open failure gives NETWORK for both calls.
        SnapshotsClient.setOpenFails(true);
        GoogleGameService.loadGameData(onLoad);
        GoogleGameService.saveGameData(4, new byte[]{8}, onSave);
        idle();
        SnapshotsClient.setOpenFails(false);
        SnapshotContents.setReadFails(false);
        // The last load returns 3 and [7], so none of the failed saves changed the stored data.
        GoogleGameService.loadGameData(onLoad);
        idle();
        assertEquals(Arrays.asList("signedIn true", "save " + OK,
                "load " + CONFLICT + " -1 null", "save " + CONFLICT,
                "load " + NETWORK + " -1 null", "save " + NETWORK,
                "load " + NETWORK + " -1 null", "save " + NETWORK,
                "load " + OK + " 3 [7]"), results);
        // Snapshots are closed on every failure path as well.
        assertEquals(0, SnapshotsClient.openSnapshots());
    }
}
