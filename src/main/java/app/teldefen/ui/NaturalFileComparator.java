/*
 * Orders File objects with files before directories, then by number, then by name, each in
 * descending order. A leading number of the name is compared first, then a number after a shared
 * word prefix, then the names ignoring case. Each call replaces the four matcher fields.
 */
package app.teldefen.ui;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class NaturalFileComparator implements Comparator {

    /**
     * Up to seven digits, so parseInt always fits in an int.
     */
    public static final Pattern LEADING_NUMBER = Pattern.compile("^([0-9]{1,7})");
    /**
     * Letters, underscores or spaces, then digits: "Track 10.mp3" gives prefix "Track " and number
     * 10.
     */
    public static final Pattern PREFIX_NUMBER = Pattern.compile("^((?:[^\\d\\W]|\\s)+)([0-9]{1,7})");
    public Matcher leftNumberMatcher;
    public Matcher rightNumberMatcher;
    public Matcher  leftPrefixMatcher;
    public Matcher  rightPrefixMatcher;

    @Override
    public final int compare(Object first, Object second) {
        File file = (File) first;
        File otherFile = (File) second;
        if (file != null && otherFile != null) {
            String name = file.getName();
            Pattern pattern = LEADING_NUMBER;
            leftNumberMatcher = pattern.matcher(name);
            rightNumberMatcher = pattern.matcher(otherFile.getName());
            Integer leftNumber  = null;
            boolean findLeft = leftNumberMatcher.find();
            if (findLeft) {
                leftNumber  = Integer.parseInt(leftNumberMatcher.group(1));
            }
            Integer rightNumber  = null;
            boolean findRight = rightNumberMatcher.find();
            if (findRight) {
                rightNumber  = Integer.parseInt(rightNumberMatcher.group(1));
            }
            Integer leftPrefixNumber = null;
            Integer rightPrefixNumber = null;
            String leftPrefix = null;
            String rightPrefix = null;
            leftPrefixMatcher = PREFIX_NUMBER.matcher(file.getName());
            rightPrefixMatcher = PREFIX_NUMBER.matcher(otherFile.getName());
            boolean leftHasPrefix = leftPrefixMatcher.find();
            if (leftHasPrefix) {
                leftPrefixNumber = Integer.parseInt(leftPrefixMatcher.group(2));
                leftPrefix = leftPrefixMatcher.group(1);
            }
            if (leftPrefixNumber != null) {
                // The right name is matched only when the left one had a prefix; otherwise both
                // prefix values stay null.
                boolean rightHasPrefix = rightPrefixMatcher.find();
                if (rightHasPrefix) {
                    rightPrefixNumber = Integer.parseInt(rightPrefixMatcher.group(2));
                    rightPrefix = rightPrefixMatcher.group(1);
                }
            }
            boolean dirLeft = file.isDirectory();
            boolean dirRight = otherFile.isDirectory();
            // Directories compare as greater, so they sort after files.
            if (dirLeft && !dirRight) {
                return 1;
            }
            if (!dirLeft && dirRight) {
                return -1;
            }
            if (leftNumber != null && rightNumber != null && !leftNumber.equals(rightNumber)) {
                // Distinct leading numbers sort from high to low: "10 a" against "2 b" returns -1,
                // so "10 a" comes first.
                return leftNumber <= rightNumber ? 1 : -1;
            } else if (leftPrefixNumber != null && leftPrefix !=null && leftPrefix.equals(rightPrefix) && !leftPrefixNumber.equals(rightPrefixNumber)) {
                    // A shared prefix with different numbers also sorts high to low, so "Disc 3"
                    // comes before "Disc 1".
                    return leftPrefixNumber <= rightPrefixNumber ? 1 : -1;
            }
            // Names otherwise compare in reverse case-insensitive order; equal leading numbers
            // also fall through to here.
            return file.getName().compareToIgnoreCase(otherFile.getName()) * -1;
        }
        // A null file on either side compares as equal.
        return 0;
    }
}
