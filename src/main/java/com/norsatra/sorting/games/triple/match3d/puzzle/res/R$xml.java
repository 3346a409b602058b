/*
 * Holds one generated integer constant identifying an XML resource.
 */
package com.norsatra.sorting.games.triple.match3d.puzzle.res;

public final class R$xml {
  public static final int network_security_config = 2132082690;

  private R$xml() {
  }
}
