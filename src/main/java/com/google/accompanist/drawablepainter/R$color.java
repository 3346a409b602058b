/*
 * Holds generated integer constants identifying two color resources for lookup.
 */
package com.google.accompanist.drawablepainter;

public final class R$color {
  public static final int vector_tint_color = 2131100126;

  public static final int vector_tint_theme_color = 2131100127;

  private R$color() {
  }
}
