package core;

/**
 * A full-screen ad that shows the helper activity under itself (see HelperActivityController).
 */
public interface ShowableAd {
}
