/*
 * Holds six per-day flags, one for each LTV tier event, with bean-style getters and setters so the
 * object can be saved and read back as JSON; a tier's flag is cleared once its event fires.
 */
package app.ads;

/**
 * The six daily LTV tier events still to fire today (true until fired); saved as JSON.
 */
public class IaaTierFlags {
    /**
     * A newly built object has every tier still waiting to fire.
     */
    private boolean top10 = true;
    private boolean top20 = true;
    private boolean top30 = true;
    private boolean top40 = true;
    private boolean top50 = true;
    private boolean top60 = true;

    public boolean getTop10() { return top10; }
    public void setTop10(boolean value) { top10 = value; }
    public boolean getTop20() { return top20; }
    public void setTop20(boolean value) { top20 = value; }
    public boolean getTop30() { return top30; }
    public void setTop30(boolean value) { top30 = value; }
    public boolean getTop40() { return top40; }
    public void setTop40(boolean value) { top40 = value; }
    public boolean getTop50() { return top50; }
    public void setTop50(boolean value) { top50 = value; }
    public boolean getTop60() { return top60; }
    public void setTop60(boolean value) { top60 = value; }
}
