/*
 * Holds generated integer constants identifying two string resources.
 */
package com.norsatra.sorting.games.triple.match3d.puzzle.res;

public final class R$string {
  public static final int app_id = 2131886168;

  public static final int package_name = 2131886526;

  private R$string() {
  }
}
