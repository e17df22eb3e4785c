/*
 * Joins prefix, time and suffix into one photo file name with no separator added.
 */
package app.util;

/**
 * Builds the names of the photo files.
 */
public final class FileNameUtil {

    public static String buildFileName(String prefix, String time, String suffix) {
        return prefix + time + suffix;
    }
}
