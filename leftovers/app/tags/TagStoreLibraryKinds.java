// Library code moved out of src/main/java/app/tags/TagStore.java and kept out of the build: the kinds and members
// that came into TagStore from AndroidX, Material, emoji2, Wear and support-media classes (kind 3 is
// MediaControllerCompat, kind 10 MediaBrowserServiceCompat.BrowserRoot, kind 22 documentfile's TreeDocumentFile;
// the program now uses those library classes). Lines are unchanged; this file does not compile on its own.
package app.tags;

import android.animation.ValueAnimator;
import android.content.ContentResolver;
import android.graphics.Rect;
import android.media.session.MediaController;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.DocumentsContract;
import android.support.v4.media.h_2;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.j_2;
import android.support.wearable.complications.ComplicationData;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsetsAnimation;
import android.widget.EditText;

import androidx.cardview.widget.CardView;
import androidx.emoji2.text.m_2;
import androidx.emoji2.text.w_2;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.n;
import androidx.preference.v_2;
import androidx.recyclerview.widget.d2_2;
import androidx.recyclerview.widget.e2_2;
import androidx.recyclerview.widget.f2_2;
import androidx.recyclerview.widget.u1_2;
import androidx.recyclerview.widget.w0_2;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.p_2;

import graphics.InsetsValue;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.internal.g0_2;
import com.google.android.material.internal.h0_2;

import collection.ArrayMarkers;
import collection.IndexedMap;
import collection.LongIndexedArray;

import insets.InsetsListener;
import insets.ViewInsets;
import insets.WindowInsetsValue;

import fab.FabSize;
import fab.WrapContentSize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.teldefen.ui.MediaSessionWatcher;

import compat.SharedCallback;

import text.EditTextWatcher;
import text.WatchingEditableFactory;

import anim.AnimatorCallbacks;
import concurrent.CallbackExecutor;
import font.FontLoadResult;
import solver.SolverTerm;
import range.Bound;

/**
 * kind selects the role an instance plays, and primary and secondary hold that role's two objects.
 * Most methods cast them without checking kind, so each method must only be called on an instance
 * built for the matching kind.
 */
public class TagStore
   implements m_2, n, InsetsListener, FabSize
{
   public static volatile boolean initialized = false;

   /**
    * Kind 18 keeps the lower bound in primary and the upper bound in secondary, each converted to
    * InsetsValue; toString prints them for this kind.
    */
   public TagStore(WindowInsetsAnimation.Bounds bounds) {
      this.kind = 18;
      this.primary = InsetsValue.fromPlatform(bounds.getLowerBound());
      this.secondary = InsetsValue.fromPlatform(bounds.getUpperBound());
   }

   @Override
   public boolean d(CharSequence sequence, int start, int end, androidx.emoji2.text.v_2 rasterizer) {
      // When bit 4 of c is set no span is added, but true is still returned.
      if ((rasterizer.c & 4) > 0) {
         return true;
      } else {
         // primary stays null until the first span is added, and a() returns it, so a() returns
         // null before any span.
         if (this.primary == null) {
            // Created on the first span. A Spannable input is used directly; any other text is
            // copied into a SpannableString.
            this.primary = new androidx.emoji2.text.y_2(sequence instanceof Spannable ? (Spannable)sequence : new SpannableString(sequence));
         }
         ((SharedCallback)this.secondary).getClass();
         // Each span wraps the rasterizer that was passed in and covers start to end.
         w_2 span = new w_2(rasterizer);
         ((androidx.emoji2.text.y_2)this.primary).setSpan(span, start, end, 33);
         return true;
      }
   }

   /**
    * Two colors get evenly spaced stops at 0 and 1.
    */
   public TagStore(int first, int second) {
      // Every kind-1 constructor builds colors in primary and stops in secondary with equal
      // lengths, pairing index for index.
      this.kind = 1;
      this.primary = new int[] {first, second};
      this.secondary = new float[] {0.0F, 1.0F};
   }

   public TagStore(e2_2 layoutManager) {
      // Kind 7 uses primary as the bounds callback and secondary as the scratch d2_2 that
      // findFocusable and isViewInBounds fill in.
      this.kind = 7;
      this.primary = layoutManager;

      d2_2 d2 = new d2_2();
      d2.a = 0;
      this.secondary = d2;
   }

   /**
    * lower.value must not exceed upper.value, or construction fails.
    */
   public TagStore(Bound lower, Bound upper) {
      // Equal values pass the check, so lower and upper may hold the same value.
      this.kind = 11;
      if (!(lower.value <= upper.value)) {
         android.support.v4.media.session.a_2.p();
         throw null;
      }
      this.primary = lower;
      this.secondary = upper;
   }

   /**
    * 17 is Gravity.CENTER.
    */
   public int getTextGravity() {
      return 17;
   }

   public void clearOffsets(Rect rect) {
      rect.setEmpty();
   }

   public void clearInsets(Rect rect) {
      rect.setEmpty();
   }

   public TagStore(int first, int second, int third) {
      this.kind = 1;
      this.primary = new int[] {first, second, third};
      // The middle color sits at the halfway stop, 0.5.
      this.secondary = new float[] {0.0F, 0.5F, 1.0F};
   }

   public TagStore(Context context, MediaSessionCompat$Token token) {
      // Kind 3 keeps the controller implementation in primary and the set of registered callbacks
      // in secondary.
      this.kind = 3;
      if (token == null) {
         android.support.v4.media.session.a_2.w("sessionToken must not be null");
         throw null;
      }
      // The set is synchronized so that register and unregister calls from different threads
      // update it one at a time; add and remove on it decide duplicates.
      this.secondary = Collections.synchronizedSet(new HashSet<>());
      // API 29 and up gets j_2, and lower levels get i_2.
      if (Build.VERSION.SDK_INT >= 29) {
         this.primary = new j_2(context, token);
      } else {
         this.primary = new android.support.v4.media.session.i_2(context, token);
      }
   }

   /**
    * Returns the same 17 as getTextGravity.
    */
   public int getLineGravity() {
      return 17;
   }

   /**
    * Returns the same 17 as getTextGravity.
    */
   public int getGravity() {
      return 17;
   }

   /**
    * Only the primary SparseIntArray is emptied; the secondary one keeps its entries.
    */
   public void clearIndices() {
      ((SparseIntArray)this.primary).clear();
   }

   public void clearBounds(Rect rect) {
      rect.setEmpty();
   }

   public void clearMargin(Rect rect) {
      rect.setEmpty();
   }

   /**
    * Sets the group's S to Integer.MAX_VALUE and then requeues the adapter's i on its handler h;
    * it always returns true.
    */
   @Override
   public boolean b(Preference preference) {
      ((PreferenceGroup)this.primary).S = Integer.MAX_VALUE;
      v_2 adapter = (v_2)this.secondary;
      // The pending run is removed before posting, so repeated calls leave one queued run.
      adapter.h.removeCallbacks(adapter.i);
      adapter.h.post(adapter.i);
      return true;
   }

   /**
    * Returns null when the provider cannot create the directory; the exception is swallowed.
    */
   public TagStore createDirectory(String name) {
      // Kind 22 holds a Context in primary and a document Uri in secondary.
      Context context = (Context)this.primary;
      Uri parent = (Uri)this.secondary;
      Uri uri = null;
      try {
         // The MIME type asks the provider for a directory rather than a file.
         uri = DocumentsContract.createDocument(context.getContentResolver(), parent, "vnd.android.document/directory", name);
      }
      catch(Exception ignored){
      }
      if (uri != null) {
         // The new directory is wrapped as another kind-22 instance that shares this Context.
         return new TagStore(context, 22, uri);
      }
      return null;
   }

   @Override
   public int getFabTranslationX() {
      return ((ExtendedFloatingActionButton)this.secondary).x;
   }

   public void copyBounds(Rect rect) {
      rect.set((Rect)this.primary);
   }

   /**
    * Example: parent 1080 wide, padding 16+16, margins 24+24 gives 1000. A non-View parent or a
    * wrap-content parent (-2) defers to the wrap size.
    */
   @Override
   public int getAvailableWidth() {
      // primary is the WrapContentSize fallback and secondary is the ExtendedFloatingActionButton
      // being measured.
      WrapContentSize wrapSize = (WrapContentSize)this.primary;
      ExtendedFloatingActionButton extendedFab = (ExtendedFloatingActionButton) this.secondary;

      if (!(extendedFab.getParent() instanceof View)) {
         return wrapSize.getAvailableWidth();
      }

      View parent = (View)extendedFab.getParent();
      ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
      if (parentParams != null && parentParams.width == -2) {
         return wrapSize.getAvailableWidth();
      }

      int paddingLeft = parent.getPaddingLeft();
      int hor = parent.getPaddingRight() + paddingLeft;
      int horizontalMargin;
      if (extendedFab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
         ViewGroup.MarginLayoutParams fabParams = (ViewGroup.MarginLayoutParams)extendedFab.getLayoutParams();
         horizontalMargin = fabParams.leftMargin + fabParams.rightMargin;
      } else {
         horizontalMargin = 0;
      }
      // The result is not clamped, so padding and margins wider than the parent give a negative
      // width.
      return parent.getWidth() - horizontalMargin - hor;
   }

   public TagStore(ViewPager pager) {
      // secondary is the pager whose pages receive insets, and primary is a Rect that
      // onApplyWindowInsets reuses for each dispatch.
      this.kind = 23;
      this.secondary = pager;
      this.primary = new Rect();
   }

   /**
    * Walks from "from" inclusive to "to" exclusive in either direction, and returns null when they
    * are equal. A preferred match returns at once. For the fallback, the last matching child wins.
    * A flag of 0 skips that check.
    */
   public View findFocusable(int from, int to, int preferredBoundsFlag, int fallbackBoundsFlag) {
      d2_2 d2 = (d2_2)this.secondary;
      e2_2 callback = (e2_2)this.primary;
      // The parent bounds are read once; each child's start and end come from b and e on the same
      // callback.
      int boundsStart = callback.d();
      int boundsEnd = callback.a();
      // Example: from 5 to 2 steps by -1 and visits 5, 4 and 3.
      int next = to > from ? 1 : -1;
      View fallback = null;

      for(; from != to; from += next) {
         View child = callback.c(from);
         int childStart = callback.b(child);
         int childEnd = callback.e(child);
         // d2 is shared scratch state; its bounds and flag are overwritten on every call.
         d2.b = boundsStart;
         d2.c = boundsEnd;
         d2.d = childStart;
         d2.e = childEnd;
         if (preferredBoundsFlag != 0) {
            d2.a = preferredBoundsFlag;
            if (d2.a()) {
               return child;
            }
         }

         if (fallbackBoundsFlag != 0) {
            d2.a = fallbackBoundsFlag;
            if (d2.a()) {
               // fallback is overwritten by each later match, and it is returned only if no
               // preferred match ended the walk first.
               fallback = child;
            }
         }
      }

      return fallback;
   }

   /**
    * positions must have at least as many entries as colors, and neither list may hold null.
    */
   public TagStore(ArrayList colors, ArrayList positions) {
      this.kind = 1;
      // The size comes from colors, so extra positions are ignored.
      int cnt = colors.size();
      this.primary = new int[cnt];
      this.secondary = new float[cnt];

      for(int i = 0; i < cnt; ++i) {
         ((int[])this.primary)[i] = (Integer)colors.get(i);
         ((float[])this.secondary)[i] = (Float)positions.get(i);
      }
   }

   @Override
   public int getFabTranslationY() {
      return ((ExtendedFloatingActionButton)this.secondary).y;
   }

   /**
    * Makes one display-name query per child and returns the first exact match, or null. A failed
    * listing is logged and treated as empty.
    */
   public TagStore findChildDocument(String name) {
      Context con = (Context)this.primary;
      ContentResolver resolver = con.getContentResolver();
      Uri tempUri = (Uri)this.secondary;
      // The listing Uri is built from the tree Uri and its own document id, so the children of
      // this document are listed.
      Uri queryUri = DocumentsContract.buildChildDocumentsUriUsingTree(tempUri, DocumentsContract.getDocumentId(tempUri));
      ArrayList arrayList = new ArrayList();
      Cursor cr = null;

      try {
         // Only the document_id column is asked for, and each row becomes a document Uri under the
         // same tree.
         cr = resolver.query(queryUri, new String[]{"document_id"}, null, null, null);
         // A null cursor makes moveToNext throw; that exception is caught below, logged, and the
         // list stays empty.
         while (cr.moveToNext()) {
            arrayList.add(DocumentsContract.buildDocumentUriUsingTree(tempUri, cr.getString(0)));
         }
      } catch (Exception e) {
         Log.w("DocumentFile", "Failed query: " + e);
      } finally {
         if (cr != null) {
            // Runtime exceptions from closing the cursor propagate; only checked ones are dropped.
            try {
               util.Helpers.close(cr);
            } catch (RuntimeException e) {
               throw e;
            } catch (Exception ignored) {
            }
         }
      }

      Uri[] uris = (Uri[])arrayList.toArray(new Uri[arrayList.size()]);
      TagStore[] children = new TagStore[uris.length];

      for(int i = 0; i < uris.length; ++i) {
         // Each child becomes a kind-22 instance that shares this Context.
         children[i] = new TagStore(con, 22, uris[i]);
      }

      // name must not be null, because equals is called on it; a child whose display name is null
      // never matches.
      for (TagStore child : children) {
         if (name.equals(child.getDisplayName())) {
            return child;
         }
      }

      return null;
   }

   /**
    * The flag is ignored. Note that secondary comes before primary here.
    */
   public TagStore(Object secondary, Object primary, int kind, boolean extractNativeLibs) {
      this.kind = kind;
      this.secondary = secondary;
      this.primary = primary;
   }

   /**
    * primary is left unset.
    */
   public TagStore(int kind, Object secondary) {
      this.kind = kind;
      this.secondary = secondary;
   }

   /**
    * Returns null when the query fails or the name column is null.
    */
   public String getDisplayName() {
      Context con = (Context)this.primary;
      Uri tempUri = (Uri)this.secondary;
      ContentResolver rs = con.getContentResolver();
      Cursor cr = null;

      try {
         // Only the first row's display name is read.
         cr = rs.query(tempUri, new String[]{"_display_name"}, null, null, null);
         if (cr.moveToFirst() && !cr.isNull(0)) {
            return cr.getString(0);
         }
      } catch (Exception e) {
         Log.w("DocumentFile", "Failed query: " + e);
      } finally {
         if (cr != null) {
            try {
               util.Helpers.close(cr);
            } catch (RuntimeException e) {
               throw e;
            } catch (Exception ignored) {
            }
         }
      }

      return null;
   }

   /**
    * Kind 26 keeps the EditText in primary and its watcher in secondary; the watcher is attached
    * before the factory is set.
    */
   public TagStore(EditText editText) {
      this.kind = 26;
      this.primary = editText;
      EditTextWatcher watcher = new EditTextWatcher(editText);
      this.secondary = watcher;
      editText.addTextChangedListener(watcher);
      // Checked again under the lock so only one factory is created even if two editors are built
      // at once. A failed class lookup is ignored, and the factory is still published.
      if (WatchingEditableFactory.instance == null) {
         Object lock = WatchingEditableFactory.lock;
         synchronized(lock){
             if(WatchingEditableFactory.instance == null){
                 WatchingEditableFactory factory = new WatchingEditableFactory();

                 try {
                     // The class is looked up without being initialized.
                     WatchingEditableFactory.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, WatchingEditableFactory.class.getClassLoader());
                 } catch (Throwable ignored){ }

                 WatchingEditableFactory.instance = factory;
             }
         }
      }
      // Every EditText built this way shares the one factory instance.
      editText.setEditableFactory(WatchingEditableFactory.instance);
   }

   /**
    * Width always matches the parent. A height of 0 in F becomes wrap content (-2).
    */
   @Override
   public ViewGroup.LayoutParams createLayoutParams() {
      int height = ((ExtendedFloatingActionButton)this.secondary).F;
      return new ViewGroup.LayoutParams(-1, height != 0 ? height : -2);
   }

   public android.support.v4.media.session.m_2 getTransportControls() {
      // primary must be an i_2, and its a gives the platform MediaController whose controls are
      // wrapped.
      MediaController.TransportControls transportControls = ((android.support.v4.media.session.i_2)this.primary).a.getTransportControls();
      // API 29 and up wraps the controls in n, and lower levels in m_2.
      if (Build.VERSION.SDK_INT >= 29) {
         return new android.support.v4.media.session.n(transportControls);
      }
      return new android.support.v4.media.session.m_2(transportControls);
   }

   /**
    * F of -1 fills the parent minus its padding and the fab's margins. Example: parent 800 high,
    * padding 10+10, margins 20+20 gives 740. F of 0 or -2 uses the measured height; any other
    * value is used as is.
    */
   @Override
   public int getHeight() {
      View child = ((WrapContentSize)this.primary).view;
      ExtendedFloatingActionButton fab = (ExtendedFloatingActionButton) this.secondary;
      int height = fab.F;
      if (height == -1) {
         if (!(fab.getParent() instanceof View)) {
            return child.getMeasuredHeight();
         }
         View parent = (View) fab.getParent();
         ViewGroup.LayoutParams parentParams = parent.getLayoutParams();
         if (parentParams != null && parentParams.height == -2) {
            return child.getMeasuredHeight();
         }
         int paddingTop = parent.getPaddingTop();
         int verticalPadding = parent.getPaddingBottom() + paddingTop;
         int verticalMargin;
         if (fab.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams fabParams = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
            verticalMargin = fabParams.topMargin + fabParams.bottomMargin;
         } else {
            verticalMargin = 0;
         }
         return parent.getHeight() - verticalMargin - verticalPadding;
      }
      return height != 0 && height != -2 ? height : child.getMeasuredHeight();
   }

   public TagStore(Object obj, int i, Object obj2) {
      this.kind = i;
      this.primary = obj;
      this.secondary = obj2;
   }

   /**
    * primary and secondary stay unset, and the flag is ignored.
    */
   public TagStore(int kind, boolean extractNativeLibs) {
      this.kind = kind;
   }

   /**
    * kind 8 holds holder records, 12 two Rects, 13 a listener list and AnimatorCallbacks, and 15
    * one Rect. kind 25 holds a main-thread Handler and a cached thread pool. Any other kind gets
    * two SparseIntArrays.
    */
   public TagStore(int kind) {
      this.kind = kind;
      if (kind != 8) {
         if (kind != 12) {
            if (kind != 13) {
               if (kind != 15) {
                  if (kind != 25) {
                     this.primary = new SparseIntArray();
                     this.secondary = new SparseIntArray();
                  } else {
                     this.primary = new Handler(Looper.getMainLooper());
                     // The cached pool makes threads on demand and reuses idle ones.
                     this.secondary = Executors.newCachedThreadPool();
                  }
               } else {
                  this.primary = new Rect();
               }
            } else {
               this.primary = new ArrayList<>();
               this.secondary = new AnimatorCallbacks(this);
            }
         } else {
            this.primary = new Rect();
            this.secondary = new Rect();
         }
      } else {
         // Kind 8 keeps holder records in primary and holders in secondary. takeRecordedInfo,
         // recordPostInfo, clearRecordFlag and removeCallbackTarget read these two.
         this.primary = new IndexedMap(0);
         this.secondary = new LongIndexedArray();
      }
   }

   @Override
   public Object a() {
      return (androidx.emoji2.text.y_2)this.primary;
   }

   public void dispatchTypeface(FontLoadResult result) {
      // primary is the h_2 callback and secondary the executor that both result paths are posted
      // through.
      CallbackExecutor executor = (CallbackExecutor)this.secondary;
      h_2 callback = (h_2)this.primary;
      int status = result.status;
      // Status 0 forwards the typeface; any other status is forwarded on its own.
      if (status == 0) {
         executor.execute(new a0_2(callback, result.typeface, 3, false));
      } else {
         executor.execute(new p_2(status, 2, callback));
      }

   }

   /**
    * Kind 15 keeps a single Rect in primary; setRight and setBottom edit its edges in place.
    */
   public void setRight(int right) {
      ((Rect)this.primary).right = right;
   }

   /**
    * A duplicate is only logged. new Handler() binds to the calling thread's Looper, so this must
    * run on a thread that has one.
    */
   public void registerCallback(MediaSessionWatcher callback) {
      if (callback != null) {
         // add returns false for a callback already in the set, so a second registration changes
         // nothing.
         if (!((Set)this.secondary).add(callback)) {
            Log.w("MediaControllerCompat", "the callback has already been registered");
         } else {
            // Each registration gets its own Handler, and the same Handler is given to the
            // platform controller below.
            Handler handler = new Handler();
            callback.setHandler(handler);

            android.support.v4.media.session.i_2 controller = (android.support.v4.media.session.i_2)this.primary;
            // The callback is registered with the platform controller before the session stub is
            // set up.
            controller.a.registerCallback(callback.mediaControllerCallback, handler);

            synchronized(controller.b) {
               // When e.a() is still null the callback is queued in c instead of being registered
               // through a stub.
               if (controller.e.a() != null){

                  android.support.v4.media.session.h_2 callbackStub = new android.support.v4.media.session.h_2(callback);
                  // d pairs the callback with its stub, and sessionCallback points back to the
                  // same stub.
                  controller.d.put(callback, callbackStub);
                  callback.sessionCallback = callbackStub;

                  try {
                     controller.e.a().a(callbackStub);
                     callback.postMessage(13, null, null);
                  } catch (RemoteException remoteException) {
                     Log.e("MediaControllerCompat", "Dead object in registerCallback.", remoteException);
                  }
               } else {
                  callback.sessionCallback = null;
                  // c collects callbacks that are waiting while e.a() is null.
                  controller.c.add(callback);
               }
            }
         }
      } else {
         android.support.v4.media.session.a_2.w("callback must not be null");
      }
   }

   public void unregisterCallback(MediaSessionWatcher callback) {
      if(callback!=null){
          // remove returns false for a callback that was never added, and then nothing else
          // happens.
          if (!((Set)this.secondary).remove(callback)) {
              Log.w("MediaControllerCompat", "the callback has never been registered");
          } else {
              try {
                  ((android.support.v4.media.session.i_2)this.primary).b(callback);
              } finally {
                  // The handler is cleared even if removal from the controller throws.
                  callback.setHandler((Handler)null);
              }

          }
      } else {
          android.support.v4.media.session.a_2.w("callback must not be null");
      }
   }

    /**
     * Scans from the end and compares by identity, so only the last slot holding this holder is
     * marked. The slot becomes DELETED and the garbage flag is set, so the array is compacted
     * later rather than shifted here.
     */
    public void removeCallbackTarget(u1_2 holder) {
        // secondary holds the holders by index; the scan compares identity, not equals.
        LongIndexedArray entries = (LongIndexedArray) this.secondary;
        int i = entries.size() - 1;

        while (i >= 0) {
            if (holder != entries.valueAt(i)) {
                i--;
                continue;
            }
            Object[] arr = entries.values;
            Object current = arr[i];
            Object deleted = ArrayMarkers.DELETED;
            if (current != deleted) {
                arr[i] = deleted;
                entries.garbage = true;
            }
            break;
        }

        // The record is removed from primary whether or not the holder was found in secondary.
        f2_2 info = (f2_2) ((IndexedMap) this.primary).remove(holder);
        if (info != null) {
            // The record's fields are cleared before it goes back to the pool, so a reused record
            // carries no old holder info.
            info.a = 0;
            info.b = null;
            info.c = null;
            // f2_2.d is the pool that f2_2.a() draws records from in recordPostInfo.
            f2_2.d.c(info);
        }
    }

   public boolean isViewInBounds(View view) {
      d2_2 d2 = (d2_2)this.secondary;
      e2_2 callback = (e2_2)this.primary;
      int boundsStart = callback.d();
      int boundsEnd = callback.a();
      int childStart = callback.b(view);
      int childEnd = callback.e(view);
      // The d2_2 fields are set just as in findFocusable, so this call also overwrites the shared
      // scratch state.
      d2.b = boundsStart;
      d2.c = boundsEnd;
      d2.d = childStart;
      d2.e = childEnd;
      // child start and end must both lie within the parent's bounds
      d2.a = 24579;
      return d2.a();
   }

   /**
    * flag must be 4 or 8. It selects b or c and clears that bit. Once neither bit of 0xc remains,
    * the record is removed and returned to the pool. Example: flags 0xc, take 4, then 8 is left
    * and the record stays. Take 8 next, then flags reach 0 and the record is recycled.
    */
   public w0_2 takeRecordedInfo(u1_2 holder, int flag) {
      // primary maps each holder to its f2_2 record, and bits 4 and 8 of a mark whether b and c
      // are set.
      IndexedMap records = (IndexedMap)this.primary;
      int index = records.indexOfKey(holder);
      if (index >= 0) {
         f2_2 record = (f2_2)records.valueAt(index);
         if (record != null) {
            int flags = record.a;
            if ((flags & flag) != 0) {
               int remaining = record.a = flags & ~flag;
               w0_2 info;
               if (flag == 4) {
                  info = record.b;
               } else {
                  if (flag != 8) {
                     android.support.v4.media.session.a_2.w("Must provide flag PRE or POST");
                     return null;
                  }
                  info = record.c;
               }
               if ((remaining & 0xc) == 0) {
                  records.removeAt(index);
                  record.a = 0;
                  record.b = null;
                  record.c = null;
                  f2_2.d.c(record);
               }
               return info;
            }
         }
      }
      // null is returned when the holder has no record or its record lacks the requested bit.
      return null;
   }

   public void clearRecordFlag(u1_2 holder) {
      f2_2 record = (f2_2)((IndexedMap)this.primary).get(holder);
      if (record == null) {
         return;
      }
      // Only bit 1 is cleared; the record stays in the map even if no bits remain.
      record.a &= ~1;
   }

   public void recordPostInfo(u1_2 holder, w0_2 info) {
      IndexedMap records = (IndexedMap)this.primary;
      f2_2 record = (f2_2)records.get(holder);
      if (record == null) {
         // A new record comes from the f2_2 pool and is stored under this holder.
         record = f2_2.a();
         records.put(holder, record);
      }
      record.c = info;
      // Bit 8 is the bit takeRecordedInfo(holder, 8) checks before it returns c.
      record.a |= 8;
   }

   @Override
   public WindowInsetsValue onApplyWindowInsets(View view, WindowInsetsValue insets) {
      // Kind 14 forwards to a padding listener; all other kinds take the pager path.
      switch (this.kind) {
         case 14: {
            g0_2 listener = (g0_2)this.primary;
            h0_2 initialPadding = (h0_2)this.secondary;
            // The stored initial padding is copied so the listener can change its copy without
            // altering the values reused on the next dispatch.
            h0_2 padding = new h0_2();
            padding.a = initialPadding.a;
            padding.b = initialPadding.b;
            padding.c = initialPadding.c;
            padding.d = initialPadding.d;
            return listener.c(view, insets, padding);
         }
         default: {
            // The default case serves kind 23, where secondary is the ViewPager and primary is a
            // scratch Rect.
            ViewGroup pager = (ViewPager)this.secondary;
            // The pager's own insets handling runs first, and the pages only see what it returns.
            WindowInsetsValue applied = ViewInsets.onApplyInsets(view, insets);
            if (!applied.impl.isConsumed()) {
               Rect rect = (Rect)this.primary;
               rect.left = applied.getLeft();
               rect.top = applied.getTop();
               rect.right = applied.getRight();
               rect.bottom = applied.getBottom();
               int childCount = pager.getChildCount();
               for (int i = 0; i < childCount; i++) {
                  // Every page receives the same applied insets, not what a sibling left. Each
                  // side keeps the smallest value seen. Example: applied top 48, pages return 48
                  // and 0, so the result has top 0.
                  WindowInsetsValue childInsets = ViewInsets.dispatchInsets(pager.getChildAt(i), applied);
                  rect.left = Math.min(childInsets.getLeft(), rect.left);
                  rect.top = Math.min(childInsets.getTop(), rect.top);
                  rect.right = Math.min(childInsets.getRight(), rect.right);
                  rect.bottom = Math.min(childInsets.getBottom(), rect.bottom);
               }
               // The insets are rebuilt from the smallest value on each side that the pages
               // returned.
               applied = applied.replaceInsets(rect.left, rect.top, rect.right, rect.bottom);
            }
            // Consumed insets are returned as is, without visiting the pages.
            return applied;
         }
      }
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 18:
            return "Bounds{lower=" + (InsetsValue)this.primary + " upper=" + (InsetsValue)this.secondary + "}";
         case 21: {
            SolverTerm term = (SolverTerm)this.primary;
            String s = "[ ";
            if (term != null) {
               // Exactly nine strengths are printed, each followed by a space; a null term prints
               // only the brackets and null.
               for (int i = 0; i < 9; i++) {
                  s = android.support.v4.media.g_2.k(s).append(((SolverTerm)this.primary).strengths[i]).append(" ").toString();
               }
            }
            return android.support.v4.media.g_2.m(s, "] ").append((SolverTerm)this.primary).toString();
         }
         default:
            return super.toString();
      }
   }

   public void setData(ComplicationData complicationData) {
      this.secondary = complicationData;
   }

   public void setSizeAndData(int right, int bottom, ComplicationData data) {
      // Right and bottom change the kind-15 Rect in primary, and the data goes into secondary.
      setRight(right);
      setBottom(bottom);
      setData(data);
   }

   /**
    * d keeps the requested content padding, and c is added on top. Example: left 8 with c.left 4
    * passes 12.
    */
   public void setCardPadding(int left, int top, int right, int bottom) {
      CardView cardView = (CardView)this.secondary;
      // d is set before the call so it keeps the requested padding without c.
      cardView.d.set(left, top, right, bottom);
      Rect padding = cardView.c;
      CardView.e(cardView, left + padding.left, top + padding.top, right + padding.right, bottom + padding.bottom);
   }

   public void setBottom(int bottom) {
      ((Rect)this.primary).bottom = bottom;
   }

   /**
    * For perRow >= 1 this returns count / perRow rounded down, and a trailing partial row is not
    * counted. Example: 7 items at 3 per row give 2. For perRow <= 0 the result is count + 1.
    */
   public static int getVariation(int count, int perRow) {
      int column = 0;
      int rows = 0;

      for(int i = 0; i < count; ++i) {
         ++column;
         if (column == perRow) {
            ++rows;
            column = 0;
         } else if (column > perRow) {
            ++rows;
            column = 1;
         }
      }

      // For perRow of 1 or more, column ends below perRow, so the extra row is never added. For
      // perRow of 0 or less it adds one row; with count 0 the result is 1.
      return column + 1 > perRow ? rows + 1 : rows;
   }

   public int getVerticalGravity() {
      return 17;
   }

   public void clearClip(Rect rect) {
      rect.setEmpty();
   }

   public void clearRect(Rect rect) {
      rect.setEmpty();
   }

   public void clearIconBounds(Rect rect) {
      rect.setEmpty();
   }

   public void clearImageBounds(Rect rect) {
      rect.setEmpty();
   }

   /**
    * This and the next three getters all return centered alignment.
    */
   public Layout.Alignment getTitleAlignment() {
      return Layout.Alignment.ALIGN_CENTER;
   }

   public Layout.Alignment getTextAlignment() {
      return Layout.Alignment.ALIGN_CENTER;
   }

   public Layout.Alignment getShortTitleAlignment() {
      return Layout.Alignment.ALIGN_CENTER;
   }

   public Layout.Alignment getShortTextAlignment() {
      return Layout.Alignment.ALIGN_CENTER;
   }

   public void addAnimatorListener(ValueAnimator animator) {
       // The new SharedCallback of kind 9 is only added to the list in primary and is not attached
       // to the animator.
       SharedCallback listener = new SharedCallback(9);
       // The same AnimatorCallbacks is added on every call, while the list gains one new entry
       // each time.
       animator.addListener((AnimatorCallbacks)this.secondary);
       ((ArrayList)this.primary).add(listener);
   }
}
