/*
 * Wraps Play Games saved games in one singleton that loads and saves a single named snapshot,
 * which holds a byte blob and a progress value. initialize creates the instance and checks whether
 * the player is authenticated. If they are not, it starts interactive sign-in, then stores the
 * outcome in signedIn and reports it. Load and save each keep at most one pending listener, and a
 * second request of the same kind is answered with BUSY. Results always reach the caller through
 * its listener, sometimes synchronously.
 */
package com.welsalin.pgs;

import android.app.Activity;

import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.IOException;

public class GoogleGameService {
    /**
     * Result codes for both data listeners. BUSY, NOT_INITIALIZED and NOT_SIGN_IN are decided from
     * this class's own state before any service call; the others come from how the snapshot calls
     * end.
     */
    public static class GameDataErrorCode
    {
        public static final int BUSY = -3;
        public static final int NOT_INITIALIZED = -2;
        public static final int UNKNOWN = -1;
        public static final int OK = 0;
        public static final int NETWORK = 1;
        public static final int CONFLICT = 2;
        public static final int NOT_SIGN_IN = 3;
    }


    /**
     * Load and save both open this one name, so each save overwrites the slot every load reads.
     */
    private static final String CURRENT_SAVE_NAME = "gamedata";

    /**
     * Only the first initialize call creates this; later calls keep it, with its first activity
     * and listener, and never call their own listener.
     */
    private static GoogleGameService instance;

    private final SnapshotsClient snapshotsClient;
    /**
     * Written only by onAuthChecked, and false until the authentication check ends, so loads and
     * saves made earlier fail with NOT_SIGN_IN.
     */
    private boolean signedIn;
    /**
     * Non-null while a load is in flight. A load started with a null listener leaves it null, so
     * that load does not block the next one.
     */
    private GameDataLoadedListener loadListener;
    /**
     * Works like loadListener, for saves. The two slots are independent, so one load and one save
     * can run at once.
     */
    private GameDataSavedListener saveListener;

    private static void log(String text)
    {
    }

    private GoogleGameService(final Activity activity, final SignInResultListener listener)
    {
        log("initialize");
        snapshotsClient = PlayGames.getSnapshotsClient(activity);

        // check sign in state
        final OnCompleteListener<AuthenticationResult> authListener = (task)->{
            onAuthChecked(listener, task);
        };

        // isAuthenticated runs first. handleAuthResult either chains signIn or passes this task
        // straight on, so authListener sees whichever task ends last.
        GamesSignInClient signInClient = PlayGames.getGamesSignInClient(activity);
        signInClient.isAuthenticated().addOnCompleteListener((task)->{
            handleAuthResult(signInClient, authListener, task);
        });
    }

    private void onAuthChecked(SignInResultListener listener, Task<AuthenticationResult> task)
    {
        // A failed task counts as not signed in, and getResult is only read once the task has
        // succeeded.
        signedIn = task.isSuccessful() && task.getResult().isAuthenticated();
        log("isAuthenticated => " + signedIn);
        if (listener != null)
            listener.onSignedInResult(signedIn);
    }

    private static void handleAuthResult(GamesSignInClient signInClient, OnCompleteListener<AuthenticationResult> authListener, Task<AuthenticationResult> task)
    {
        // Sign-in starts only when the check succeeded and said no. A failed check goes straight
        // to authListener and records false, and signIn is tried at most once.
        if (task.isSuccessful() && !task.getResult().isAuthenticated())
        {
            // not sign in, start sign in
            log("launch sign in flow");
            signInClient.signIn().addOnCompleteListener(authListener);
        } else {
            authListener.onComplete(task);
        }
    }

    /// <summary> initialize singleton instance, must be called before use other functions </summary>
    public static void initialize(final Activity activity, final SignInResultListener listener)
    {
        if (instance == null) {
            instance = new GoogleGameService(activity, listener);
        }
    }

    public static void loadGameData(GameDataLoadedListener listener)
    {
        if (instance == null) {
            if (listener != null)
                listener.onGameDataLoaded(GameDataErrorCode.NOT_INITIALIZED, -1, null);
        } else {
            instance.startLoad(listener);
        }
    }

    public static void saveGameData(int progress, byte[] data, GameDataSavedListener listener)
    {
        if (instance == null) {
            if (listener != null)
                listener.onGameDataSaved(GameDataErrorCode.NOT_INITIALIZED);
        } else {
            instance.startSave(progress, data, listener);
        }
    }

    private void notifyLoadFailed(final int result)
    {
        if (loadListener != null) {
            loadListener.onGameDataLoaded(result, -1, null);
            // The slot is cleared only after the callback, so a load started from inside the
            // callback still sees the old listener and gets BUSY.
            loadListener = null;
        }
    }

    private void notifyLoadSucceeded(final int progress, final byte[] data)
    {
        if (loadListener != null) {
            loadListener.onGameDataLoaded(GameDataErrorCode.OK, progress, data);
            loadListener = null;
        }
    }


    private void startLoad(final GameDataLoadedListener listener)
    {
        if (loadListener != null)
        {
            // Only the new caller is told BUSY; the pending request and its listener are left as
            // they are.
            if (listener != null)
                listener.onGameDataLoaded(GameDataErrorCode.BUSY, -1, null);
        } else {
            loadListener = listener;
            // Without sign-in the load fails synchronously and frees the slot. Otherwise open
            // creates the snapshot if absent, and conflicts are resolved by keeping the version
            // with the higher progress value.
            if (!signedIn)
                notifyLoadFailed(GameDataErrorCode.NOT_SIGN_IN);
            else
                snapshotsClient.open(CURRENT_SAVE_NAME, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS).addOnCompleteListener((task) -> {
                    onLoadSnapshotOpened(task);
            });
        }
    }

    private void onLoadSnapshotOpened(Task<SnapshotsClient.DataOrConflict<Snapshot>> task)
    {
        if (task.isSuccessful())
        {
            SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
            // A null result also takes the else branch, so it is reported as CONFLICT like a real
            // unresolved conflict.
            if (result != null && !result.isConflict())
            {
                Snapshot snapshot = result.getData();
                if (snapshot == null)
                {
                    notifyLoadFailed(GameDataErrorCode.UNKNOWN);
                }
                else
                {
                    try {
                        // Progress is stored as a long in the metadata and narrowed to int here.
                        int progress = (int) snapshot.getMetadata().getProgressValue();
                        byte[] data = snapshot.getSnapshotContents().readFully();
                        notifyLoadSucceeded(progress, data);
                    } catch (IOException ex)
                    {
                        log("read data error:" + ex.getMessage());
                        notifyLoadFailed(GameDataErrorCode.NETWORK);
                    }
                    // A load changes nothing, so the opened snapshot is closed unchanged.
                    snapshotsClient.discardAndClose(snapshot);
                }
            }
            else
            {
                // conflict occurred
                log("data conflict");
                notifyLoadFailed(GameDataErrorCode.CONFLICT);
            }
        }
        else
        {
            // error
            notifyLoadFailed(GameDataErrorCode.NETWORK);
        }
    }

    /**
     * Follows startLoad's rules for BUSY and NOT_SIGN_IN. Open failures go to onSnapshotOpenFailed
     * and successes to onSaveSnapshotOpened.
     */
    private void startSave(final int progress, final byte[] currentData, final GameDataSavedListener listener)
    {
        if (saveListener != null)
        {
            if (listener != null)
                listener.onGameDataSaved(GameDataErrorCode.BUSY);
        }
        else
        {
            saveListener = listener;
            if (!signedIn)
                notifySaveResult(GameDataErrorCode.NOT_SIGN_IN);
            else
                snapshotsClient.open(CURRENT_SAVE_NAME, true, SnapshotsClient.RESOLUTION_POLICY_HIGHEST_PROGRESS)
                        .addOnSuccessListener((dataOrConflict) ->{
                            onSaveSnapshotOpened(currentData, progress, dataOrConflict);
                        })
                        .addOnFailureListener((ex) ->{
                            onSnapshotOpenFailed(ex);
                        });
        }
    }

    private void notifySaveResult(final int result)
    {
        if (saveListener != null) {
            saveListener.onGameDataSaved(result);
            saveListener = null;
        }
    }

    private void onSaveSnapshotOpened(byte[] currentData, final int progressValue, SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict)
    {
        // A conflicting open carries no data, so a null snapshot is reported as CONFLICT and
        // nothing is written.
        Snapshot snapshot = dataOrConflict.getData();
        if (snapshot == null)
        {
            notifySaveResult(GameDataErrorCode.CONFLICT);
        }
        else
        {
            snapshot.getSnapshotContents().writeBytes(currentData);
            // The progress stored here is what HIGHEST_PROGRESS compares and what a later load
            // returns: saveGameData(12, data) makes the next load report 12.
            SnapshotMetadataChange metadata = new SnapshotMetadataChange.Builder().setProgressValue(progressValue).build();
            snapshotsClient.commitAndClose(snapshot, metadata).addOnCompleteListener((task) -> {
                onSaveCommitted(task);
            });
        }
    }

    private void onSaveCommitted(Task<SnapshotMetadata> task)
    {
        // OK is reported only after the commit task succeeds; any commit failure maps to NETWORK.
        notifySaveResult(task.isSuccessful() ? GameDataErrorCode.OK : GameDataErrorCode.NETWORK);
    }


    /**
     * Only the save path uses this, so it frees the save slot and never the load slot.
     */
    private void onSnapshotOpenFailed(Exception ex) {
        log("Failed to open snapshot: " + ex.getMessage());
        notifySaveResult(GameDataErrorCode.NETWORK);
    }

}
