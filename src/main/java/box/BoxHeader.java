/*
 * Holds a box's tag together with a mutable extended flag and size. Equality and hashing use the
 * tag alone, so headers can key maps and sets by tag while their size changes.
 */
package box;

import java.util.logging.Logger;

public final class BoxHeader {
    public final static Logger LOGGER =
            Logger.getLogger(BoxHeader.class.getCanonicalName());

    /**
     * The tag is final, so the hash stays stable while extended and size are updated.
     */
    public final String tag;
    public boolean extended;
    public long size;

    public BoxHeader(String tag) {
        this.tag = tag;
    }

    /**
     * Equality uses only tag, so headers that differ in extended or size still compare equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;

        // Requires the exact class, so a subclass is never equal to a BoxHeader.
        if (BoxHeader.class != obj.getClass())
            return false;

        String otherTag = ((BoxHeader) obj).tag;
        String tag = this.tag;
        if (tag == null)
            return otherTag == null;
        return tag.equals(otherTag);
    }

    @Override
    public final int hashCode() {
        String tag = this.tag;
        // A null tag hashes to 31, which matches equals treating two null tags as equal.
        return 31 + (tag == null ? 0 : tag.hashCode());
    }
}
