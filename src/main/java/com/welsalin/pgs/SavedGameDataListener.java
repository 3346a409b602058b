/*
 * Callback taking a result code, a progress value and byte data.
 */
package com.welsalin.pgs;

public interface SavedGameDataListener {
    void onSavedGameDataLoaded(int result , int progress, byte[] data);
}
