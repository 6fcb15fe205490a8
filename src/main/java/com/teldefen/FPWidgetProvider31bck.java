package com.teldefen;

/**
 * The 3x1 widget with skip-back, play and skip buttons only (layout fpwidget31bck).
 * FPWidgetProvider41reg does the work: whichever of the four providers gets an update redraws all
 * four widget types, and its START_FP actions open the app.
 */
public class FPWidgetProvider31bck extends FPWidgetProvider41reg {
}
