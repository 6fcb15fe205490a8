package app.teldefen.ui;

public class TextEntry {
    public String label, body, suffix;
    public String extra;
    @Override
    public final String toString() {
        StringBuilder buffer = new StringBuilder();
        if (label != null) {
            buffer.append(label).append(": ");
        }
        if (body != null) buffer.append(body).append("\n");
        buffer.append(suffix).append("\n");
        return buffer.toString();
    }
}
