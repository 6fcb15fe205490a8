// Library code moved out of src/main/java/app/teldefen/ui/FolderMediaSessionCallback.java and kept out of the build:
// PlaybackStateCompat.Builder.setErrorMessage() and setState() written out inline; that file now calls them.
package app.teldefen.ui;

final class FolderMediaSessionCallbackLibraryCode {
    void errorState() {
                            playbackStateBuilder.f = errorMessage;
                            final long elapsedRealtime = SystemClock.elapsedRealtime();
                            playbackStateBuilder.b = 7;
                            playbackStateBuilder.c = 0;
                            playbackStateBuilder.g = elapsedRealtime;
                            playbackStateBuilder.d = 1.0f;
    }
}
