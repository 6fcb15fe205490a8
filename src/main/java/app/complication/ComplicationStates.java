/*
 * One class serves several roles, and the role depends on the constructor. The data field holds
 * one of these forms: a SparseArray of layout states parsed from a StateSet XML element, a Bundle
 * of complication fields that build() turns into ComplicationData, a list, or a
 * BottomSheetBehavior that onClick drives. The type field changes meaning with that form: it is
 * the default state id, the complication type, a list marker or a target state. Each method casts
 * data to the form it expects, so a method called on an instance from another constructor throws
 * ClassCastException.
 */
package app.complication;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.wearable.complications.ComplicationData;
import android.util.Log;
import android.util.SparseArray;
import android.util.Xml;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import command.ViewCommand;

import diagnostics.Diagnostics;

import org.xmlpull.v1.XmlPullParserException;

import constraint.LayoutState;
import constraint.LayoutVariant;
import constraint.StyleableAttrs;

public final class ComplicationStates implements ViewCommand {
    public final Object data;

    // Reads a StateSet element: states are stored by id, the default state id goes into type.
    public ComplicationStates(Context context, XmlResourceParser parser) {
        // The default is -1 and is passed as getResourceId's fallback, so type stays -1 when the
        // element has no defaultState attribute.
        this.type = -1;
        this.data = new SparseArray();
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(Xml.asAttributeSet(parser), StyleableAttrs.StateSet);
        LayoutState currentState = null;
        int ignoreError = obtainStyledAttributes.getIndexCount();
        for (int i = 0; i < ignoreError; i++) {
            int attr = obtainStyledAttributes.getIndex(i);
            if (attr == StyleableAttrs.StateSet_defaultState) {
                this.type = obtainStyledAttributes.getResourceId(attr, this.type);
            }
        }
        // The attributes are read and recycled before the walk, because the parser-backed
        // attribute set only describes the current tag.
        obtainStyledAttributes.recycle();
        try {
            // The loop runs until END_DOCUMENT (1); event 2 is START_TAG and event 3 is END_TAG.
            ignoreError = parser.getEventType();
            while (ignoreError != 1) {
                switch (ignoreError) {
                    case 2:
                        String tag = parser.getName();
                        int i2 = -1;
                        // The hash switch maps a tag name to an index: State is 0, Variant is 1,
                        // LayoutDescription is 2 and StateSet is 3. The equals check confirms each
                        // match, because different strings can share a hash. Only indexes 0 and 1
                        // lead to any work.
                        int stateListHashCode = tag.hashCode();
                        switch (stateListHashCode) {
                            case 80204913:
                                if (tag.equals("State")) {
                                    i2 = 0;
                                    break;
                                }
                                break;
                            case 1301459538:
                                if (tag.equals("LayoutDescription")) {
                                    i2 = 2;
                                    break;
                                }
                                break;
                            case 1382829617:
                                if (tag.equals("StateSet")) {
                                    i2 = 3;
                                    break;
                                }
                                break;
                            case 1901439077:
                                if (tag.equals("Variant")) {
                                    i2 = 1;
                                    break;
                                }
                                break;
                            default:
                                break;
                        }
                        switch (i2) {
                            case 0:
                                // A state is stored by its id, so a later State with the same id
                                // replaces the earlier one. It also becomes the target for the
                                // Variant elements that follow it.
                                LayoutState state = new LayoutState(context, parser);
                                ((SparseArray) data).put(state.id, state);
                                currentState = state;
                                break;
                            case 1:
                                // A Variant that comes before any State is parsed but then
                                // dropped.
                                LayoutVariant variant = new LayoutVariant(context, parser);
                                if (currentState != null) {
                                    currentState.variants.add(variant);
                                    break;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 3:
                        // Parsing stops at the closing StateSet tag, which leaves the parser on
                        // that end tag.
                        if ("StateSet".equals(parser.getName())) {
                            return;
                        } else {
                            break;
                        }
                    default:
                        break;
                }
                ignoreError = parser.next();
            }
        } catch (XmlPullParserException e) {
            // Parse errors are logged and not rethrown, so the states read before the error are
            // kept.
            Log.e("ConstraintLayoutStates", "Error parsing XML resource", e);
        } catch (IOException e2) {
            Log.e("ConstraintLayoutStates", "Error parsing XML resource", e2);
        }
    }

    public int type;

    /**
     * The method checks every required key for this type and throws IllegalStateException on the
     * first one missing. Inside the same loop it returns null, after a report, when a burn-in
     * image lacks its base image. If the type has no required keys, the loop does not run, so
     * those burn-in checks are skipped.
     */
    public ComplicationData build() {
        Bundle bundle = (Bundle) data;
        String[] strArr = ComplicationData.c[type];
        for (String str : strArr) {
            if (!bundle.containsKey(str)) {
                int i = type;
                // The capacity of 39 is 28 characters of fixed text plus up to 11 for an int, for
                // example in "Field X is required for type -2147483648".
                StringBuilder sb = new StringBuilder(String.valueOf(str).length() + 39);
                sb.append("Field ");
                sb.append(str);
                sb.append(" is required for type ");
                sb.append(i);
                throw new IllegalStateException(sb.toString());
            } else if (bundle.containsKey("ICON_BURN_IN_PROTECTION") && !bundle.containsKey("ICON")) {
                Diagnostics.report(
                    "Field ICON must be provided when field ICON_BURN_IN_PROTECTION is provided."
                );
                return null;
            } else if (
                bundle.containsKey("SMALL_IMAGE_BURN_IN_PROTECTION") &&
                !bundle.containsKey("SMALL_IMAGE")
            ) {
                Diagnostics.report(
                    "Field SMALL_IMAGE must be provided when field SMALL_IMAGE_BURN_IN_PROTECTION is provided."
                );
                return null;
            }
        }
        // This is reached only when every required key is present and no burn-in field is missing
        // its base field.
        return new ComplicationData(
            this
        );
    }

    public void putValue(Object obj, String key) {
        Bundle bundle = (Bundle) data;
        // This runs before the bundle changes, so if it throws, nothing is stored or removed.
        ComplicationData.a(type, key);
        // A null value removes the key. Only a String or a Parcelable is stored; any other value,
        // such as an Integer, throws.
        if (obj == null) {
            bundle.remove(key);
        }
        else if (obj instanceof String) {
            bundle.putString(key, (String) obj);
        }
        else if (obj instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) obj);
        }
        else {
            // The capacity of 24 is the length of "Unexpected object type: ", plus the length of
            // the class text.
            StringBuilder sb = new StringBuilder(obj.getClass().toString().length() + 24);
            sb.append("Unexpected object type: ");
            sb.append(obj.getClass());
            throw new IllegalArgumentException(sb.toString());
        }
    }

    /**
     * The method returns the constraint id of the first variant whose matches(-1, -1) is true.
     * With -1 as the state id, the first stored state is used, and the result is -1 if no variant
     * matches. With an explicit id, the state's own constraintId is returned if no variant
     * matches, and -1 is returned if the id is unknown. Example: state 5 with variants [no match,
     * match] returns the second variant's constraintId.
     */
    public int findVariant(int stateId) {
        int match = -1;
        float confidence = -1;
        SparseArray<LayoutState> states = (SparseArray) this.data;
        if (-1 == stateId) {
            int state = 0;
            LayoutState temp;
            // match is still -1 here, so this test holds whenever this branch runs, and valueAt(0)
            // picks the state with the lowest key.
            if (stateId == match) {
                temp = (LayoutState) states.valueAt(0);
            }
            else {
                temp = (LayoutState) states.get(match);
            }
            if (temp != null) {
                ArrayList<LayoutVariant> variants = temp.variants;
                while (true) {
                    if (state >= variants.size()) {
                        state = -1;
                        break;
                    }

                    if (((LayoutVariant) variants.get(state)).matches(confidence, confidence)) {
                        break;
                    }
                    state++;
                }
                if (-1 == state) {
                    return -1;
                }
                if (state == -1) {
                    return temp.constraintId;
                }
                else {
                    return ((LayoutVariant) variants.get(state)).constraintId;
                }
            }
        }
        else {
            LayoutState temp3 = states.get(stateId);
            if (temp3 != null) {
                ArrayList<LayoutVariant> variants = temp3.variants;
                int i = 0;
                while (true) {
                    if (i >= variants.size()) {
                        i = -1;
                        break;
                    }

                    if (((LayoutVariant) variants.get(i)).matches(confidence, confidence)) {
                        break;
                    }
                    i++;
                }

                if (i == -1) {
                    return temp3.constraintId;
                }
                else {
                    return ((LayoutVariant) variants.get(i)).constraintId;
                }
            }
        }
        return match;
    }

    @Override
    public boolean onClick(View v) {
        ((BottomSheetBehavior) this.data).I(this.type);
        return true;
    }

    /**
     * Only types 7 and 4 get IMAGE_STYLE preset to 1, and that goes through the same
     * ComplicationData.a call that putValue makes.
     */
    public ComplicationStates(int type) {
        this.type = type;
        this.data = new Bundle();
        if (type != 7 && type != 4) {
            return;
        }
        ComplicationData.a(type, "IMAGE_STYLE");
        ((Bundle) this.data).putInt("IMAGE_STYLE", 1);
    }

    /**
     * This holds a one-element list containing null, with type 1.
     */
    public ComplicationStates() {
        this.type = 1;
        this.data = Collections.singletonList(null);
    }

    /**
     * This keeps the given list as it is, with type 0.
     */
    public ComplicationStates(ArrayList list) {
        this.type = 0;
        this.data = list;
    }

    /**
     * type here is the value that onClick passes to the behavior.
     */
    public ComplicationStates(final BottomSheetBehavior bottomSheetBehavior, final int type) {
        this.data = bottomSheetBehavior;
        this.type = type;
    }
}
