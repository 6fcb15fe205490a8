/*
 * Holds peek state for a WearableDrawerLayout: a Handler on the main Looper, a peeking flag
 * starting false, a runnable built with this helper, and peek height and view slots.
 */
package app.drawer;

import android.os.Handler;
import android.os.Looper;
import android.support.wearable.view.drawer.WearableDrawerLayout;
import android.support.wearable.view.o_2;
import android.view.View;

public final class DrawerPeekHelper {
  public final Handler handler = new Handler(Looper.getMainLooper());
  public boolean isPeeking = false;
  public final o_2 peekRunnable = new o_2(18, this);
  public final WearableDrawerLayout drawer;
  public int peekHeight;
  public View peekView;

  public DrawerPeekHelper(WearableDrawerLayout drawer) {
    this.drawer = drawer;
  }
}
