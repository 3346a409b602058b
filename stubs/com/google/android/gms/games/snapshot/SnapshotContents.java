// Stand-in for Play Games Services' SnapshotContents (not served here). A failed read is state
// that a test or the start's script sets.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private static boolean readFails;
    private byte[] bytes;

    public static void setReadFails(boolean value) {
        readFails = value;
    }

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public SnapshotContents(SnapshotContents other) {
        this(other.bytes);
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        if (readFails) {
            throw new IOException("read failed");
        }
        return bytes.clone();
    }
}
