package com.teldefen;

/**
 * The 5x1 widget with song text, skip-back, play and skip buttons (layout fpwidget51bck).
 * FPWidgetProvider41reg does the work: whichever of the four providers gets an update redraws all
 * four widget types, and its START_FP actions open the app.
 */
public class FPWidgetProvider51bck extends FPWidgetProvider41reg {
}
