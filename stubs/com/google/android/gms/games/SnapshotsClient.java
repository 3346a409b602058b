// Stand-in for Play Games Services' SnapshotsClient (saved games are not served here). Snapshots
// live in this process: what commitAndClose writes is what the next open reads. A conflict, a
// failed open, a failed commit and how long each call takes (no time, by default) are state that a
// test or the start's script sets.
package com.google.android.gms.games;

import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_HIGHEST_PROGRESS = 4;
    private static final String TAG = "PlayGames";
    private static final int NETWORK_ERROR = 7;
    private static final Map<String, Snapshot> committed = new HashMap<>();
    private static boolean conflict;
    private static boolean openFails;
    private static boolean commitFails;
    private static long latencyMillis;
    private static int openSnapshots;

    public static void setConflict(boolean value) {
        conflict = value;
    }

    public static void setOpenFails(boolean value) {
        openFails = value;
    }

    public static void setCommitFails(boolean value) {
        commitFails = value;
    }

    public static void setLatencyMillis(long value) {
        latencyMillis = value;
    }

    /** How many snapshots that open handed out are not closed yet. */
    public static int openSnapshots() {
        return openSnapshots;
    }

    /** Forgets the saved snapshots and the failures set. */
    public static void reset() {
        committed.clear();
        openSnapshots = 0;
        conflict = openFails = commitFails = false;
        latencyMillis = 0;
        SnapshotContents.setReadFails(false);
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        return opened(name, createIfNotFound).after(latencyMillis);
    }

    private Task<DataOrConflict<Snapshot>> opened(String name, boolean createIfNotFound) {
        Log.i(TAG, "open " + name + " conflict=" + conflict + " fails=" + openFails);
        if (openFails) {
            return Task.failed(new ApiException(NETWORK_ERROR, "open failed"));
        }
        if (conflict) {
            return Task.succeeded(new DataOrConflict<>(null, true));
        }
        Snapshot saved = committed.get(name);
        if (saved == null && !createIfNotFound) {
            return Task.failed(new ApiException(NETWORK_ERROR, "snapshot not found"));
        }
        // An open hands out its own copy: writes reach the store only through commitAndClose.
        Snapshot snapshot = saved == null
                ? new Snapshot(new SnapshotMetadata(name, -1), new SnapshotContents(new byte[0]))
                : new Snapshot(saved.getMetadata(), new SnapshotContents(saved.getSnapshotContents()));
        openSnapshots++;
        return Task.succeeded(new DataOrConflict<>(snapshot, false));
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        Log.i(TAG, "discardAndClose " + snapshot.getMetadata().getUniqueName());
        openSnapshots--;
        return Task.succeeded(null);
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        return committed(snapshot, change).after(latencyMillis);
    }

    private Task<SnapshotMetadata> committed(Snapshot snapshot, SnapshotMetadataChange change) {
        Log.i(TAG, "commitAndClose progress=" + change.getProgressValue() + " fails=" + commitFails);
        openSnapshots--;
        if (commitFails) {
            return Task.failed(new ApiException(NETWORK_ERROR, "commit failed"));
        }
        SnapshotMetadata old = snapshot.getMetadata();
        SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(),
                change.getProgressValue() == null ? old.getProgressValue() : change.getProgressValue());
        committed.put(old.getUniqueName(),
                new Snapshot(metadata, new SnapshotContents(snapshot.getSnapshotContents())));
        return Task.succeeded(metadata);
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final boolean isConflict;

        DataOrConflict(T data, boolean isConflict) {
            this.data = data;
            this.isConflict = isConflict;
        }

        public boolean isConflict() {
            return isConflict;
        }

        public T getData() {
            return data;
        }
    }
}
