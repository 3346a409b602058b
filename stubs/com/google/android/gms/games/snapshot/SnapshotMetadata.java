// Stand-in for Play Games Services' SnapshotMetadata (not served here).
package com.google.android.gms.games.snapshot;

/**
 * Unlike the real interface, this holds only name and progress.
 */
public class SnapshotMetadata {
    private final String uniqueName;
    private final long progressValue;

    public SnapshotMetadata(String uniqueName, long progressValue) {
        this.uniqueName = uniqueName;
        this.progressValue = progressValue;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getProgressValue() {
        return progressValue;
    }
}
