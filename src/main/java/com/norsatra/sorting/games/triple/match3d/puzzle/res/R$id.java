/*
 * Holds generated integer constants identifying three view id resources for lookup at runtime.
 */
package com.norsatra.sorting.games.triple.match3d.puzzle.res;

public final class R$id {
  public static final int anchor = 2131361948;

  public static final int loading = 2131362361;

  public static final int man = 2131362364;

  private R$id() {
  }
}
