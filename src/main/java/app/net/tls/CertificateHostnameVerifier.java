/*
 * Checks that the leaf certificate of a TLS peer names the host being connected to. verify takes
 * the first peer certificate and passes it, with the host name, to matchesCertificate. That method
 * sends IP literals to an exact comparison against IP-address subject alternative names, and other
 * names to DNS-name matching with limited wildcards. Both paths read entries through
 * getSubjectAltNamesOfType, which yields an empty list when names are absent or unparsable, so
 * such certificates match nothing. The class holds no state besides the shared INSTANCE.
 */
package app.net.tls;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;

import netutil.NetUtil;

public final class CertificateHostnameVerifier implements HostnameVerifier {
    public static final CertificateHostnameVerifier INSTANCE = new CertificateHostnameVerifier();

    public static boolean matchesCertificate(String hostname, X509Certificate cert) {
        // IP addresses are matched against IP SAN entries, host names against DNS SAN entries.
        return isIPAddress(hostname) ? matchIpAddress(hostname, cert) : matchHostname(hostname, cert);
    }

    private static boolean matchIpAddress(String ipAddress, X509Certificate cert) {
        // General name type 7 is iPAddress. The comparison is a case-insensitive string match, so
        // textual address forms must agree exactly.
        final List<String> ipSubjectAltNames = getSubjectAltNamesOfType(cert, 7);
        for (String knownAddress : ipSubjectAltNames) {
            if (ipAddress.equalsIgnoreCase(knownAddress)) {
                return true; // Found a match.
            }
        }

        return false;
    }

    private static boolean matchHostname(String hostname, X509Certificate cert) {
        // Lowercasing with a fixed locale avoids locale-specific case rules; matchDNSName lowers
        // the certificate name the same way. Type 2 below is dNSName.
        hostname = hostname.toLowerCase(Locale.US);

        final List<String> altNames = getSubjectAltNamesOfType(cert, 2);
        for (String altName : altNames) {
            if (matchDNSName(hostname, altName)) {
                return true; // Found a match
            }
        }

        return false;
    }

    /**
     * Returns IP entries first, then DNS entries, in a raw list sized to hold both.
     */
    public static ArrayList getAllSubjectAltNames(X509Certificate cert) {
        final List<String> ipSubjectAltNames = getSubjectAltNamesOfType(cert, 7);
        final List<String> dnsSubjectAltNames = getSubjectAltNamesOfType(cert, 2);
        final ArrayList all = new ArrayList(ipSubjectAltNames.size() + dnsSubjectAltNames.size());
        all.addAll(ipSubjectAltNames);
        all.addAll(dnsSubjectAltNames);
        return all;
    }

    public static List<String> getSubjectAltNamesOfType(X509Certificate cert, int type) {
        final List<String> subjectAltNames = new ArrayList<String>();
        try {
            // Each entry is a list whose first item is the Integer name type and whose second is
            // the value. Null or short entries are skipped.
            Collection altNameEntries = cert.getSubjectAlternativeNames();
            if (altNameEntries == null) {
                return Collections.emptyList();
            }

            for (Iterator it = altNameEntries.iterator(); it.hasNext(); ) {
                List entry = (List) it.next();
                if (entry == null || entry.size() < 2) {
                    continue;
                }

                Integer alternateNameType = (Integer) entry.get(0);
                if (alternateNameType == null || alternateNameType != type) {
                    continue;
                }

                String alternateName = (String) entry.get(1);
                if (alternateName != null) {
                    subjectAltNames.add(alternateName);
                }
            }
        } catch (CertificateParsingException e) {
            // A parse failure is treated like having no names, so the certificate matches nothing.
            return Collections.emptyList();
        }

        return subjectAltNames;
    }

    private static boolean isIPAddress(String hostname) {
        return NetUtil.IP_ADDRESS_PATTERN.matcher(hostname).matches();
    }

    private static boolean matchDNSName(String hostname, String dnsName) {
        // Empty names, names starting with a dot, and names ending in two dots are rejected on
        // either side.
        if(dnsName == null || dnsName.length() == 0
                || dnsName.startsWith(".") || dnsName.endsWith("..")) {
            return false;
        }
        if (hostname == null || hostname.length() == 0
                || hostname.startsWith(".") || hostname.endsWith("..")) {
            return false;
        }
        // Both names get a trailing dot so absolute and relative forms compare alike;
        // "example.com" and "example.com." both become "example.com.".
        if (!hostname.endsWith(".")) {
            hostname += '.';
        }
        if (!dnsName.endsWith(".")) {
            dnsName += '.';
        }

        dnsName = dnsName.toLowerCase(Locale.US);

        if (!dnsName.contains("*")) {
            // Not a wildcard, a simple match.
            return hostname.equals(dnsName);
        } else {
            // Check if wildcard can be safely used
            if (!dnsName.startsWith("*.")
                    || dnsName.indexOf('*', 1) != -1
                    || hostname.length() < dnsName.length()
                    || "*.".equals(dnsName)) {
                // The length check means host "example.com." never matches "*.example.com.",
                // because it is shorter than the pattern.
                return false;
            }

            // With pattern "*.example.com." the remainder is ".example.com.". Host
            // "a.example.com." has preamble 1 and no dot before it, so it matches. Host
            // "a.b.example.com." has preamble 3 and a dot at index 1, so it fails.
            String remainder = dnsName.substring(1); // Drop the leading '*'
            if (hostname.endsWith(remainder)) {
                // The wildcard may only cover a single label.
                int preamble = hostname.length() - remainder.length();
                if (preamble > 0) {
                    int untermdName = hostname.lastIndexOf('.', preamble - 1);
                    if (untermdName != -1) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final boolean verify(String hostName, SSLSession session) {
        try {
            // Only the first certificate, the peer's own, is checked. An SSLException, such as an
            // unverified peer, yields false instead of propagating.
            Certificate[] certs = session.getPeerCertificates();
            X509Certificate x509 = (X509Certificate) certs[0];
            return matchesCertificate(hostName, x509);
        } catch (SSLException e) {
            return false;
        }
    }


}
