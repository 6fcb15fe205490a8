package com.teldefen;

import android.content.Context;

/**
 * Created once by FPWidgetProvider on its first broadcast. It holds the application context, so
 * it does not keep the short-lived receiver context alive.
 */
final class WidgetHelper {

    final Context context;

    WidgetHelper(Context context) {
        this.context = context.getApplicationContext();
    }
}
