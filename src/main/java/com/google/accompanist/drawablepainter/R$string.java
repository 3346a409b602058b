/*
 * Holds generated integer constants identifying string resources; each value is turned into text
 * through the platform's resources at runtime.
 */
package com.google.accompanist.drawablepainter;

public final class R$string {
  public static final int close_drawer = 2131886212;

  public static final int close_sheet = 2131886213;

  public static final int default_error_message = 2131886262;

  public static final int default_popup_window_title = 2131886263;

  public static final int dropdown_menu = 2131886266;

  public static final int in_progress = 2131886361;

  public static final int indeterminate = 2131886362;

  public static final int navigation_menu = 2131886476;

  public static final int not_selected = 2131886477;

  public static final int off = 2131886482;

  public static final int on = 2131886490;

  public static final int range_end = 2131886535;

  public static final int range_start = 2131886536;

  public static final int selected = 2131886545;

  public static final int tab = 2131886565;

  public static final int template_percent = 2131886566;

  /**
   * The private constructor keeps the class from being instantiated elsewhere, since it only
   * carries static constants.
   */
  private R$string() {
  }
}
