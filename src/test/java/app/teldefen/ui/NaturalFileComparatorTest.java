/*
 * Checks the order NaturalFileComparator gives to real files and folders made in a temporary
 * folder. Numbers compare by value, the order is descending, case is ignored, and folders come
 * after files.
 */
package app.teldefen.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class NaturalFileComparatorTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<String> sorted(String... names) throws Exception {
        List<File> files = new ArrayList<>();
        for (String name : names) {
            // A trailing slash asks for a folder, so "z/" loses its last character and becomes
            // directory z. Every other name becomes an empty file.
            files.add(name.endsWith("/") ? folder.newFolder(name.substring(0, name.length() - 1)) : folder.newFile(name));
        }
        files.sort(new NaturalFileComparator());
        List<String> out = new ArrayList<>();
        for (File file : files) {
            out.add(file.getName());
        }
        return out;
    }

    @Test
    public void leadingNumbersCompareAsNumbersInDescendingOrder() throws Exception {
        assertEquals(Arrays.asList("10 b.mp3", "9 c.mp3", "2 a.mp3"), sorted("2 a.mp3", "10 b.mp3", "9 c.mp3"));
    }

    @Test
    public void numbersAfterTheSamePrefixCompareAsNumbers() throws Exception {
        assertEquals(Arrays.asList("Track 12.mp3", "Track 3.mp3"), sorted("Track 3.mp3", "Track 12.mp3"));
    }

    @Test
    public void otherNamesSortDescendingIgnoringCase() throws Exception {
        // Ignoring case, "alpha" and "alp" share a prefix and "alpha" is longer, so in descending
        // order "Alpha.mp3" comes before "alp.mp3", and "beta" leads both.
        assertEquals(Arrays.asList("beta.mp3", "Alpha.mp3", "alp.mp3"), sorted("alp.mp3", "beta.mp3", "Alpha.mp3"));
    }

    @Test
    public void foldersComeAfterFiles() throws Exception {
        assertEquals(Arrays.asList("a.mp3", "z"), sorted("z/", "a.mp3"));
    }
}
