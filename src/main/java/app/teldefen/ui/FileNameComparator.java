/*
 * Orders files for a listing with directories before files. Two names that both start with a
 * number are ordered by that number when the numbers differ; all other pairs are ordered by name,
 * ignoring case.
 */
package app.teldefen.ui;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class FileNameComparator implements Comparator<File> {
	/**
	 * At most seven digits, so parseInt stays below 10,000,000 and cannot overflow an int.
	 */
	public static final Pattern NUMBER_PATTERN = Pattern.compile("^([0-9]{1,7})");
	public Matcher matcher;
	public Matcher otherMatcher;

	@Override
	public int compare(File first, File second) {
		if (first == null || second == null)
			return 0;

		matcher = NUMBER_PATTERN.matcher(first.getName());
		otherMatcher = NUMBER_PATTERN.matcher(second.getName());

		Integer firstIntegerValue = null;
		Integer secondIntegerValue = null;

		if (matcher.find())
			firstIntegerValue = Integer.parseInt(matcher.group(1));

		if (otherMatcher.find())
			secondIntegerValue = Integer.parseInt(otherMatcher.group(1));

		// Example: 9 intro.mp3 sorts before 10 outro.mp3 because 9 < 10, while 02a and 2b share
		// the value 2 and fall back to name order.
		if (first.isDirectory() && !second.isDirectory())
			return -1;
		else if (!first.isDirectory() && second.isDirectory())
			return 1;
		else if (firstIntegerValue == null || secondIntegerValue == null || firstIntegerValue.equals(secondIntegerValue))
			return first.getName().compareToIgnoreCase(second.getName());
		else if (firstIntegerValue < secondIntegerValue)
			return -1;
		else
			return 1;

	}
}
