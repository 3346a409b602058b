/*
 * Holds one generated integer constant identifying a layout resource.
 */
package com.norsatra.sorting.games.triple.match3d.puzzle.res;

public final class R$layout {
  public static final int open_ad_loading = 2131558643;

  private R$layout() {
  }
}
