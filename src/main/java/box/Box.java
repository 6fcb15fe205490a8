package box;

public abstract class Box {
    public BoxHeader header;

    @Override
    public final String toString() {
        // header must be non-null here.
        StringBuilder builder = new StringBuilder("{\"tag\":\"" + this.header.tag + "\", \"size\":");
        BufferedBox bufferedBox = (BufferedBox) this;
        int remaining = bufferedBox.data.remaining();

        // The header takes 16 bytes instead of 8 when the size does not fit in 32 bits
        long sizeWithHeader = (long) bufferedBox.data.remaining() + 8L;
        int headerSize = 4294967296L > sizeWithHeader ? 8 : 16;

        // Example: 100 remaining bytes give 108 total, so the output ends with "size":108.
        return builder.append(remaining + headerSize).append("}").toString();
    }
}
