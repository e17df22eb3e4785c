/*
 * Holds one shared, precompiled pattern for telling IP literals apart from host names.
 */
package netutil;

import java.util.regex.Pattern;

public final class NetUtil {
    /** A host name made only of IPv4 digits and dots, or holding a colon as an IPv6 literal does. */
    public static final Pattern IP_ADDRESS_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");
}
