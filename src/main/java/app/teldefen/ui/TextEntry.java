package app.teldefen.ui;

/**
 * One song found by SearchTask, listed as "artist: title", then the file name.
 */
public class TextEntry {
    public String artist, title, fileName;
    public String path;
    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();
        if (artist != null) {
            buffer.append(artist).append(": ");
        }
        if (title != null) buffer.append(title).append("\n");
        buffer.append(fileName).append("\n");
        return buffer.toString();
    }
}
