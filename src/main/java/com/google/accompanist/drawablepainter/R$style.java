/*
 * Holds one generated integer constant identifying a style resource.
 */
package com.google.accompanist.drawablepainter;

public final class R$style {
  public static final int DialogWindowTheme = 2131951882;

  private R$style() {
  }
}
