package app.ads;

/**
 * The game level last set by the game; revenue events carry it as core_level.
 */
public class CoreLevelTracker {
    private static final CoreLevelTracker instance = new CoreLevelTracker();
    private volatile int level;

    public static CoreLevelTracker getInstance() {
        return instance;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
