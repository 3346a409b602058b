package com.welsalin.pgs;

/**
 * Also receives the immediate BUSY and NOT_INITIALIZED results, which arrive synchronously on the
 * caller's thread.
 */
public interface GameDataSavedListener {
    /**
     * Callback of {@link GoogleGameService#saveGameData(int, byte[], GameDataSavedListener)}
     * @param result error code {see GoogleGameService.GameDataErrorCode}
     */
    void onGameDataSaved(int result);
}
