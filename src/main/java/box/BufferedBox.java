/*
 * Box keeping its payload in a ByteBuffer; the constructor sets only the header.
 */
package box;

import java.nio.ByteBuffer;

public final class BufferedBox extends Box {
    public ByteBuffer data;

    public BufferedBox(BoxHeader header) {
        this.header = header;
    }
}
