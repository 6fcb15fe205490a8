// Library code moved out of src/main/java/app/teldefen/ui/UiTask.java and kept out of the build: the switch branches of
// run() that came in from library runnables (kinds 0-12 and the default branch: androidx.activity, emoji2's
// FontRequestMetadataLoader, lifecycle's ProcessLifecycleOwner, Material, ACRA), and kind 14's hand-inlined DiffUtil
// (Myers diff and DiffResult.dispatchUpdatesTo with its batching callback), which gave way to
// DiffUtil.calculateDiff(matcher) and diffResult.dispatchUpdatesTo(adapter). Lines are unchanged; this file does not
// compile on its own.
package app.teldefen.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Trace;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import androidx.lifecycle.f0_2;
import buffers.FontBuffers;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;
import drag.DragHelper;
import emoji.LoadCallback;
import fontinfo.FontResult;
import fontprovider.FontFetcher;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayDeque;
import java.util.Collections;
import org.acra.builder.ReportExecutor;
import org.acra.interaction.ToastInteraction;
import sheet.SettleTracker;
import tracing.TraceHelper;
import transition.FrameTransition;
import transition.TransitionLayout;
import typeface.TypefaceFactory;
import typefaces.TypefaceHolder;
import views.ViewEntry;

// run(): library kinds 0 to 12
            case 0:
                ((ComponentActivity) this.b).invalidateMenu();
                return;
            case 1: {
                m_2 holder = (m_2) this.b;
                Runnable runnable = holder.b;
                // The runnable is cleared only after it returns normally, so each posting runs it
                // at most once; if run() throws, holder.b keeps the reference and a later pass
                // would run it again.
                if (runnable != null) {
                    runnable.run();
                    holder.b = null;
                }
                return;
            }
            case 2:
                o_2.a((o_2) this.b);
                return;
            case 3: {
                androidx.emoji2.text.p_2 loader = (androidx.emoji2.text.p_2) this.b;
                Object lock = loader.d;
                // The callback is checked under loader.d, the same lock used when it is read
                // below, so a callback cleared before the task starts makes the whole load a
                // no-op.
                synchronized (lock) {
                    if (loader.h == null) {
                        return;
                    }
                }
                Throwable loadError;
                // Two labelled blocks route errors: failures after a trace section has begun break
                // out of `section`, which ends that section before turning the error into
                // loadError, while other failures break straight out of `load`. Both paths end at
                // the shared onFailed report below.
                load: {
                    Throwable sectionError;
                    section: {
                        FontResult fontResult;
                        Context context;
                        FontResult[] fontResults;
                        try {
                            fontResult = loader.c();
                            int status = fontResult.status;
                            // Status 2 only passes through an empty synchronized block on loader.d
                            // and then reaches the status check, which throws for it like any
                            // other non-zero status.
                            if (status == 2) {
                                Object statusLock = loader.d;
                                synchronized (statusLock) {
                                }
                            }
                            // Only status 0 continues; for example, status 1 throws "fetchFonts
                            // result is not OK. (1)", and that error reaches onFailed through the
                            // `load` path.
                            if (status != 0) {
                                throw new RuntimeException("fetchFonts result is not OK. (" + status + ")");
                            }
                            try {
                                Method traceMethod = TraceHelper.traceMethod;
                                // The buildTypeface section opened here stays open until after the
                                // typeface and metadata steps. Every failure from this point
                                // passes through an endSection so the tracing stays balanced.
                                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                                FontFetcher fetcher = loader.c;
                                context = loader.a;
                                fetcher.getClass();
                                fontResults = new FontResult[]{fontResult};
                                TypefaceFactory factory = TypefaceHolder.factory;
                                TypefaceFactory.beginTraceSection("TypefaceCompat.createFromFontInfo");
                            } catch (Throwable e) {
                                sectionError = e;
                                break section;
                            }
                        } catch (Throwable e) {
                            loadError = e;
                            break load;
                        }
                        Typeface typeface;
                        try {
                            // The font list holds only the one fetched result, and 0 is passed as
                            // the third argument to createFromFontInfo.
                            typeface = TypefaceHolder.factory.createFromFontInfo(context, fontResults, 0);
                        } catch (Throwable e) {
                            // Ending the section and rethrowing lands in the inner catch.
                            // sectionError then holds the original error unless endSection itself
                            // threw, and the `section` handler ends one more section.
                            try {
                                Trace.endSection();
                                throw e;
                            } catch (Throwable endError) {
                                sectionError = endError;
                                break section;
                            }
                        }
                        androidx.emoji2.text.s_2 metadata;
                        try {
                            Trace.endSection();
                            // A null buffer or null typeface is a failure, so onLoaded is reached
                            // only with both in hand.
                            MappedByteBuffer buffer = FontBuffers.mapFont(loader.a, fontResult.fontSource);
                            if (buffer == null || typeface == null) {
                                throw new RuntimeException("Unable to open file.");
                            }
                            try {
                                // The metadata read gets its own trace section, ended on both the
                                // success and the failure path before control leaves this try.
                                Trace.beginSection("EmojiCompat.MetadataRepo.create");
                                metadata = new androidx.emoji2.text.s_2(typeface, FontBuffers.readMetadata(buffer));
                            } catch (Throwable e) {
                                Method traceMethod = TraceHelper.traceMethod;
                                Trace.endSection();
                                throw e;
                            }
                            Trace.endSection();
                        } catch (Throwable e) {
                            sectionError = e;
                            break section;
                        }
                        try {
                            // This closes the section opened for buildTypeface. The callback is
                            // then read again under the lock, so it receives onLoaded only if it
                            // is still set.
                            Trace.endSection();
                            synchronized (loader.d) {
                                LoadCallback callback = loader.h;
                                if (callback != null) {
                                    callback.onLoaded(metadata);
                                }
                            }
                            // loader.b() runs on both the success and the failure path, after the
                            // callback has been told.
                            loader.b();
                            return;
                        } catch (Throwable e) {
                            loadError = e;
                            break load;
                        }
                    }
                    // The section path ends the open trace section and rethrows. The catch turns
                    // that error, or one from endSection, into loadError for the failure report.
                    try {
                        Method traceMethod = TraceHelper.traceMethod;
                        Trace.endSection();
                        throw sectionError;
                    } catch (Throwable e) {
                        loadError = e;
                    }
                }
                // Failures are reported under the same lock and only to a callback that is still
                // set.
                synchronized (loader.d) {
                    LoadCallback callback = loader.h;
                    if (callback != null) {
                        callback.onFailed(loadError);
                    }
                }
                loader.b();
                return;
            }
            case 4: {
                f0_2 owner = (f0_2) this.b;
                androidx.lifecycle.v_2 registry = owner.f;
                // With owner.b at zero, c is set and ON_PAUSE is sent to the registry. ON_STOP
                // follows only when owner.a is also zero and c has been set, here or earlier, and
                // d then records that it was sent.
                if (owner.b == 0) {
                    owner.c = true;
                    registry.e(androidx.lifecycle.m_2.ON_PAUSE);
                }
                if (owner.a == 0 && owner.c) {
                    registry.e(androidx.lifecycle.m_2.ON_STOP);
                    owner.d = true;
                }
                return;
            }
            case 5:
                ((CarouselLayoutManager) this.b).a1();
                return;
            case 6: {
                android.support.v4.media.session.a0_2 holder = (android.support.v4.media.session.a0_2) this.b;
                FrameTransition frameTransition = (FrameTransition) holder.a;
                // A null transition skips the start call; true is passed as its third argument.
                if (frameTransition != null) {
                    frameTransition.start((TransitionLayout) (FrameLayout) holder.b, (FrameLayout) holder.c, true);
                }
                return;
            }
            case 7:
                ((com.google.android.material.textfield.c_2) this.b).s(true);
                return;
            case 8: {
                com.google.android.material.textfield.h_2 dropdown = (com.google.android.material.textfield.h_2) this.b;
                // The popup's current showing state is passed to s() and also stored in m.
                boolean popupShowing = dropdown.h.isPopupShowing();
                dropdown.s(popupShowing);
                dropdown.m = popupShowing;
                return;
            }
            case 9:
                ((TextInputLayout) this.b).d.requestLayout();
                return;
            case 10:
                ToastInteraction.a((Looper) this.b);
                return;
            case 11: {
                View view = ((ViewEntry) this.b).view;
                ViewParent parent = view.getParent();
                // A detached view has a null parent, which fails the instanceof test, so the
                // removal is skipped.
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(view);
                }
                return;
            }
            case 12:
                ReportExecutor.a((ReportExecutor) this.b);
                return;
// run(), kind 14: the inlined DiffUtil.calculateDiff(matcher)
                    int oldSize = oldKeys.size();
                    int newSize = newKeys.size();
                    /**
                     * The diff state set up here: diagonals gathers matching runs, ranges is a
                     * stack of (a, b, c, d) boxes still to search, and recycledRanges holds boxes
                     * that yielded no snake. The first box spans the whole of both lists, from 0
                     * to oldSize and from 0 to newSize.
                     */
                    ArrayList diagonals = new ArrayList<>();
                    ArrayList ranges = new ArrayList<>();
                    androidx.recyclerview.widget.q_2 initialRange = new androidx.recyclerview.widget.q_2();
                    initialRange.a = 0;
                    initialRange.b = oldSize;
                    initialRange.c = 0;
                    initialRange.d = newSize;
                    ranges.add(initialRange);
                    /**
                     * The arrays are indexed by diagonal k plus offset and must cover every k the
                     * search can reach. For oldSize 3 and newSize 4, arraySize is (3+4+1)/2*2+1 =
                     * 9 and offset is 4, so k from -4 to 4 maps to indices 0 to 8.
                     */
                    int arraySize = (oldSize + newSize + 1) / 2 * 2 + 1;
                    int[] forward = new int[arraySize];
                    int offset = arraySize / 2;
                    int[] backward = new int[arraySize];
                    ArrayList recycledRanges = new ArrayList<>();
                    // Myers diff: search each range for a middle snake, then split the range around it
                    while (!ranges.isEmpty()) {
                        // Ranges are taken from the end of the list, last in first out. Because
                        // the split below pushes the later half last, that half is searched first.
                        androidx.recyclerview.widget.q_2 range = (androidx.recyclerview.widget.q_2) ranges.remove(ranges.size()
                                - 1);
                        androidx.recyclerview.widget.r_2 snake;
                        findSnake: {
                            // A box is searched only when both range.a() and range.b() are at
                            // least 1; otherwise snake stays null and the box is recycled.
                            if (range.b() >= 1 && range.a() >= 1) {
                                int oldLength = range.b();
                                int maxSteps = (range.a() + oldLength + 1) / 2;
                                int oldStart = range.a;
                                // Seeding index k=1 lets step 0 at k=0 take the else branch and
                                // start from oldStart; the backward array is seeded with the box
                                // end range.b the same way.
                                int centerIndex = 1 + offset;
                                forward[centerIndex] = oldStart;
                                backward[centerIndex] = range.b;
                                for (int step = 0; step < maxSteps; step++) {
                                    int checkOverlap;
                                    // Overlap with the backward search is tested during the
                                    // forward pass only when the difference between range.b() and
                                    // range.a() is odd; the backward pass tests it when that
                                    // difference is even.
                                    if (Math.abs(range.b() - range.a()) % 2 == 1) {
                                        checkOverlap = 1;
                                    } else {
                                        checkOverlap = 0;
                                    }
                                    int delta = range.b() - range.a();
                                    int minK = -step;
                                    int k = minK;
                                    while (true) {
                                        if (k > step) {
                                            snake = null;
                                            break;
                                        }
                                        int startX;
                                        int x;
                                        // On the edge diagonals one neighbour is the only choice.
                                        // Otherwise the path comes from whichever neighbour
                                        // reached further in x: moving from k-1 adds one to x,
                                        // while moving from k+1 keeps x and so advances in y.
                                        if (k != minK && (k == step || forward[k + 1 + offset] <= forward[k - 1 + offset])) {
                                            startX = forward[k - 1 + offset];
                                            x = startX + 1;
                                        } else {
                                            startX = forward[k + 1 + offset];
                                            x = startX;
                                        }
                                        int newStart = range.c;
                                        // Diagonal k holds the points where (x - range.a) - (y -
                                        // range.c) equals k. For example, with range.a and range.c
                                        // both 0, x = 2 on k = 1 gives y = 1.
                                        int y = x - range.a + newStart - k;
                                        int startY;
                                        // startY is the y before the single step that led onto
                                        // this diagonal, so the snake can record where that step
                                        // began; at step 0 there was no step.
                                        if (step != 0 && x == startX) {
                                            startY = y - 1;
                                        } else {
                                            startY = y;
                                        }
                                        // The path slides along matching items while it stays
                                        // inside the box, and the furthest x reached is stored for
                                        // this diagonal.
                                        for (; x < range.b && y < range.d && matcher.matchesAt(x, y); x++, y++) {}
                                        forward[k + offset] = x;
                                        if (checkOverlap != 0) {
                                            int backwardK = delta - k;
                                            // The backward diagonal that meets forward diagonal k
                                            // is delta - k. It is compared only against diagonals
                                            // the backward pass filled on the previous step, and
                                            // its x at or below the forward x means the two paths
                                            // cross, which yields the middle snake.
                                            if (backwardK >= minK + 1 && backwardK <= step - 1 && backward[backwardK + offset] <= x) {
                                                snake = new androidx.recyclerview.widget.r_2();
                                                snake.a = startX;
                                                snake.b = startY;
                                                snake.c = x;
                                                snake.d = y;
                                                snake.e = false;
                                                break;
                                            }
                                        }
                                        k += 2;
                                    }
                                    if (snake != null) {
                                        break findSnake;
                                    }
                                    int backwardCheck = (range.b() - range.a()) % 2 == 0 ? 1 : 0;
                                    int backwardDelta = range.b() - range.a();
                                    int backK = minK;
                                    while (true) {
                                        if (backK > step) {
                                            snake = null;
                                            break;
                                        }
                                        int endX;
                                        int xPos;
                                        // The backward pass mirrors the forward one: it takes the
                                        // neighbour with the smaller x, and it slides up and to
                                        // the left while items at xPos-1 and yPos-1 match.
                                        if (backK != minK && (backK == step || backward[backK + 1 + offset] >= backward[backK - 1 + offset])) {
                                            endX = backward[backK - 1 + offset];
                                            xPos = endX - 1;
                                        } else {
                                            endX = backward[backK + 1 + offset];
                                            xPos = endX;
                                        }
                                        // The backward diagonal is measured from the box's
                                        // bottom-right corner, so yPos is range.d minus (range.b -
                                        // xPos - backK).
                                        int yPos = range.d - (range.b - xPos - backK);
                                        int endY = step != 0 && xPos == endX ? yPos + 1 : yPos;
                                        for (; xPos > range.a && yPos > range.c && matcher.matchesAt(xPos - 1, yPos - 1); xPos--, yPos--) {}
                                        backward[backK + offset] = xPos;
                                        if (backwardCheck != 0) {
                                            int forwardK = backwardDelta - backK;
                                            // Overlap is found here when the forward x on the
                                            // matching diagonal has already reached this backward
                                            // x. The snake is then marked e = true, as it came
                                            // from the backward pass.
                                            if (forwardK >= minK && forwardK <= step && forward[forwardK + offset] >= xPos) {
                                                snake = new androidx.recyclerview.widget.r_2();
                                                snake.a = xPos;
                                                snake.b = yPos;
                                                snake.c = endX;
                                                snake.d = endY;
                                                snake.e = true;
                                                break;
                                            }
                                        }
                                        backK += 2;
                                    }
                                    if (snake != null) {
                                        break findSnake;
                                    }
                                }
                            }
                            snake = null;
                        }
                        if (snake != null) {
                            if (snake.a() > 0) {
                                int snakeEndY = snake.d;
                                int snakeStartY = snake.b;
                                int yLength = snakeEndY - snakeStartY;
                                int snakeEndX = snake.c;
                                int snakeStartX = snake.a;
                                int xLength = snakeEndX - snakeStartX;
                                // When the snake's x and y spans differ, it includes one insertion
                                // or removal step besides its matches. A backward snake keeps its
                                // start; a forward one skips the first step, moving y up by one if
                                // y grew more or x up by one otherwise, and the run's length comes
                                // from snake.a().
                                diagonals.add(yLength != xLength
                                        ? snake.e ? new androidx.recyclerview.widget.n(snakeStartX, snakeStartY, snake.a())
                                        : yLength > xLength ? new androidx.recyclerview.widget.n(snakeStartX, ++snakeStartY, snake.a())
                                        : new androidx.recyclerview.widget.n(++snakeStartX, snakeStartY, snake.a())
                                        : new androidx.recyclerview.widget.n(snakeStartX, snakeStartY, xLength));
                            }
                            androidx.recyclerview.widget.q_2 leftRange;
                            // Range boxes left over from searches without a snake are reused here
                            // before new ones are made.
                            if (recycledRanges.isEmpty()) {
                                leftRange = new androidx.recyclerview.widget.q_2();
                            } else {
                                leftRange = (androidx.recyclerview.widget.q_2) recycledRanges.remove(recycledRanges.size() - 1);
                            }
                            // The box is split at the snake: the left part runs from the box start
                            // to the snake start, and the original box is reused for the part from
                            // the snake end to the box end. Both parts are pushed for later
                            // searches.
                            leftRange.a = range.a;
                            leftRange.c = range.c;
                            leftRange.b = snake.a;
                            leftRange.d = snake.b;
                            ranges.add(leftRange);
                            range.b = range.b;
                            range.d = range.d;
                            range.a = snake.c;
                            range.c = snake.d;
                            ranges.add(range);
                        } else {
                            // A box without a snake holds no more matches, so it is kept only for
                            // reuse.
                            recycledRanges.add(range);
                        }
                    }
                    /**
                     * The dispatch loop below reads diagonals by index from last to first and
                     * relies on the order set by this sort.
                     */
                    Collections.sort(diagonals, androidx.recyclerview.widget.s_2.a);
                    androidx.recyclerview.widget.o_2 diffResult = new androidx.recyclerview.widget.o_2(matcher, diagonals, forward, backward);
// run(), kind 14: the inlined diffResult.dispatchUpdatesTo(adapter)
                    android.support.v4.media.h_2 updateCallback = new android.support.v4.media.h_2(3, adapter);
                    int currentSize = diffResult.c;
                    ItemMatcher callback = diffResult.b;
                    androidx.recyclerview.widget.c_2 batching = new androidx.recyclerview.widget.c_2(updateCallback);
                    ArrayDeque postponed = new ArrayDeque<>();
                    /**
                     * Dispatch starts at the ends of both lists, with currentSize tracking the
                     * list's current length as updates are issued. Working backwards keeps the
                     * positions of earlier items valid while later ones change.
                     */
                    int posY = diffResult.d;
                    int diagonalIndex = diagonals.size() - 1;
                    int posX = currentSize;
                    // Dispatch removals, insertions, moves and changes from the end of both lists backwards
                    while (diagonalIndex >= 0) {
                        androidx.recyclerview.widget.n diagonal = (androidx.recyclerview.widget.n) diagonals.get(diagonalIndex);
                        int diagX = diagonal.a;
                        int diagY = diagonal.b;
                        int diagSize = diagonal.c;
                        int endX = diagX + diagSize;
                        int endY = diagY + diagSize;
                        // Old positions after this diagonal's end have no match in the new list at
                        // their place, so they are removed or moved.
                        while (posX > endX) {
                            posX--;
                            int flags = forward[posX];
                            // If either bit 4 or bit 8 is set, the item is paired through
                            // `postponed` using the key flags >> 4. A missing partner postpones
                            // this item, storing its position counted from the end of the current
                            // list.
                            if ((flags & 0xc) != 0) {
                                androidx.recyclerview.widget.p_2 update = androidx.recyclerview.widget.o_2.a(postponed,
                                        flags >> 4, false);
                                if (update != null) {
                                    // The stored position is counted from the end, so it is turned
                                    // back into a position from the start using the current size.
                                    int updatedPos = currentSize - update.b - 1;
                                    batching.c(posX, updatedPos);
                                    if ((flags & 4) != 0) {
                                        callback.getClass();
                                        batching.b(updatedPos, 1);
                                    }
                                } else {
                                    postponed.add(new androidx.recyclerview.widget.p_2(posX, currentSize - posX - 1, true));
                                }
                            } else {
                                int lastPos;
                                // A removal extends the pending run when that run is type 2 and
                                // its start is posX or posX + 1. For example, removing position 5
                                // and then 4 gives one run starting at 4 with count 2.
                                if (batching.b == 2 && (lastPos = batching.c) >= posX && lastPos <= posX + 1) {
                                    batching.d++;
                                    batching.c = posX;
                                } else {
                                    // Otherwise the pending run goes to batching.a() first, and a
                                    // new type-2 run of one item starts at posX.
                                    batching.a();
                                    batching.c = posX;
                                    batching.d = 1;
                                    batching.b = 2;
                                }
                                // Each plain removal shortens the current list by one, which moves
                                // the positions that later end-based postponed entries convert to.
                                currentSize--;
                            }
                        }
                        // New positions after the diagonal's end are insertions or move targets,
                        // each placed at posX in the current list.
                        while (posY > endY) {
                            posY--;
                            int flags = diffResult.a[posY];
                            if ((flags & 0xc) != 0) {
                                androidx.recyclerview.widget.p_2 update = androidx.recyclerview.widget.o_2.a(postponed,
                                        flags >> 4, true);
                                if (update == null) {
                                    postponed.add(new androidx.recyclerview.widget.p_2(posY, currentSize - posX, false));
                                    continue;
                                }
                                // When a postponed removal is found, the item moves from its
                                // converted position to posX. A change is also sent when bit 4 is
                                // set.
                                batching.c(currentSize - update.b - 1, posX);
                                if ((flags & 4) != 0) {
                                    callback.getClass();
                                    batching.b(posX, 1);
                                }
                                continue;
                            }
                            insert: {
                                // An insertion joins the pending type-1 run when posX falls
                                // between the run start and start + count. For example, a run at 3
                                // with count 1 and posX 3 becomes count 2 starting at 3.
                                if (batching.b == 1) {
                                    int lastPos = batching.c;
                                    if (posX >= lastPos) {
                                        int count = batching.d;
                                        if (posX <= lastPos + count) {
                                            count++;
                                            batching.d = count;
                                            batching.c = Math.min(posX, lastPos);
                                            break insert;
                                        }
                                    }
                                }
                                batching.a();
                                batching.c = posX;
                                batching.d = 1;
                                batching.b = 1;
                            }
                            // Insertions grow the current list, the reverse of the decrement in
                            // the removal branch.
                            currentSize++;
                        }
                        int pos = diagX;
                        for (int j = 0; j < diagSize; j++) {
                            // Items on the diagonal stay in place; only those whose low four flag
                            // bits equal 2 get a change of one item at their position.
                            if ((forward[pos] & 0xf) == 2) {
                                callback.getClass();
                                batching.b(pos, 1);
                            }
                            pos++;
                        }
                        diagonalIndex--;
                        // The next pass ends at this diagonal's start, so the gaps before it are
                        // handled by the following diagonal.
                        posX = diagX;
                        posY = diagY;
                    }
                    /**
                     * batching.a() is called once more after the loop, as it is before each new
                     * run, so the last run built above is passed on like the others.
                     */
                    batching.a();
// run(): library default branch
            default: {
                SettleTracker tracker = (SettleTracker) this.b;
                // The pending flag is cleared first, so a task for this tracker can be scheduled
                // again from here.
                tracker.settlePending = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) tracker.behavior;
                DragHelper dragHelper = sideSheetBehavior.i;
                // While the drag helper is still settling, the tracker continues toward the same
                // target state; once it stops, x() is called with that state only if behavior
                // field h is 2.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.continueSettlingToState(tracker.targetState);
                } else if (sideSheetBehavior.h == 2) {
                    sideSheetBehavior.x(tracker.targetState);
                }
                return;
            }
