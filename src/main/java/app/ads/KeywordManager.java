package app.ads;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's daily value level (0 none, 1 or 2 as the LTV tiers set it); refresh before each ad
 * load drops the level on a new day. Inferred from its callers.
 */
public class KeywordManager {
    private static final KeywordManager instance = new KeywordManager();
    private int dailyLevel;
    private String day = today();

    public static KeywordManager getInstance() {
        return instance;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public synchronized void refresh() {
        String now = today();
        if (!now.equals(day)) {
            day = now;
            dailyLevel = 0;
        }
        SdkLog.logDebugWithTag("KeywordManager", "daily level " + dailyLevel);
    }

    public synchronized void setDailyLevel(int level) {
        refresh();
        dailyLevel = level;
    }
}
