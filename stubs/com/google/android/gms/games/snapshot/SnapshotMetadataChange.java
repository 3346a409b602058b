// Stand-in for Play Games Services' SnapshotMetadataChange (not served here).
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private final Long progressValue;

    private SnapshotMetadataChange(Long progressValue) {
        this.progressValue = progressValue;
    }

    /** The progress to set, or null to keep the snapshot's. */
    public Long getProgressValue() {
        return progressValue;
    }

    public static class Builder {
        private Long progressValue;

        public Builder setProgressValue(long value) {
            progressValue = value;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(progressValue);
        }
    }
}
