/*
 * Holds generated integer constants identifying two drawable resources.
 */
package com.norsatra.sorting.games.triple.match3d.puzzle.res;

public final class R$drawable {
  public static final int ic_notify = 2131231147;

  public static final int loading = 2131231154;

  private R$drawable() {
  }
}
