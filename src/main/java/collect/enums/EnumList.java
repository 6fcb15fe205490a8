/*
 * Presents an array of enum constants as a list whose size is the array length. Lookups do not
 * scan: contains, indexOf and lastIndexOf use the element's ordinal as an array index and accept
 * it only if the constant stored there is the very same instance, so the array must be in ordinal
 * order for members to be found. lastIndexOf repeats the indexOf lookup exactly.
 */
package collect.enums;

import list.BaseList;

import java.io.Serializable;

public final class EnumList extends BaseList implements EnumValues, Serializable {
    public final Enum[] constants;
    
    public EnumList(Enum[] constants) {
        super(0);
        this.constants = constants;
    }

    @Override
    public final int getSize() {
        return constants.length;
    }

    @Override
    public final boolean contains(Object element) {
        if (!(element instanceof Enum)) {
            return false;
        }

        Enum enumElement = (Enum) element;
        Enum[] constants = this.constants;
        int ordinal = enumElement.ordinal();
        // Example: with three constants, an element of ordinal 5 reads null and is rejected; a
        // constant of another enum type whose ordinal is in range fails the identity test.
        Enum indexedConstant = (ordinal >= 0 && ordinal < constants.length) ? constants[ordinal] : null;
        return indexedConstant == enumElement;
    }

    @Override
    public final Object get(int index) {
        Enum[] constants = this.constants;

        if (index >= 0 && index < constants.length) {
            return constants[index];
        } else {
            // For an out-of-range index the index and size go to a_2.j; if that call returns, null
            // is the result.
            android.support.v4.media.session.a_2.j("index: ", index, ", size: ", constants.length);
            return null;
        }
    }

    @Override
    public final int indexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }

        Enum enumElement = (Enum) element;
        Enum[] constants = this.constants;
        int ordinal = enumElement.ordinal();
        Enum indexedConstant = (ordinal >= 0 && ordinal < constants.length) ? constants[ordinal] : null;
        if (indexedConstant == enumElement) {
            return ordinal;
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object element) {
        if (!(element instanceof Enum)) {
            return -1;
        }

        Enum enumElement = (Enum) element;
        Enum[] constants = this.constants;
        int ordinal = enumElement.ordinal();
        Enum indexedConstant = (ordinal >= 0 && ordinal < constants.length) ? constants[ordinal] : null;
        if (indexedConstant == enumElement) {
            return ordinal;
        }
        return -1;
    }
}
