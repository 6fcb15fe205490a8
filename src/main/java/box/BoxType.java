package box;

import java.util.logging.Logger;

public final class BoxType {
    public final static Logger LOGGER =
            Logger.getLogger(BoxType.class.getCanonicalName());

    public final String tag;
    public boolean extended;
    public long size;

    public BoxType(String tag) {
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

        // Requires the exact class, so a subclass is never equal to a BoxType.
        if (BoxType.class != obj.getClass())
            return false;

        String otherTag = ((BoxType) obj).tag;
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
