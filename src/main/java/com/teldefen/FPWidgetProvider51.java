package com.teldefen;

/**
 * The older 5x1 widget with song text, play and skip buttons (layout fpwidget51).
 * FPWidgetProvider does the work: an update redraws both older widget types.
 */
public class FPWidgetProvider51 extends FPWidgetProvider {
}
