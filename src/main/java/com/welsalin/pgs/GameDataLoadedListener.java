package com.welsalin.pgs;

/**
 * Called at most once per load request; progress is -1 and data is null on every failure path,
 * including BUSY and NOT_INITIALIZED.
 */
public interface GameDataLoadedListener {
    /**
     * Callback of {@link GoogleGameService#loadGameData(GameDataLoadedListener)}
     * @param result Error code {see GoogleGameService.GameDataErrorCode}
     * @param progress progress of the game. -1 for undefined
     * @param data byte array of internal game data, null if result is not OK
     */
    void onGameDataLoaded(int result , int progress, byte[] data);
}
