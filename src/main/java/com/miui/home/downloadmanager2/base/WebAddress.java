package com.miui.home.downloadmanager2.base;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A web address split into scheme, user info, host, port and path. A missing scheme means http,
 * a missing port the scheme's default and a missing path "/".
 */
public class WebAddress {
    /**
     * Every group is optional and the last takes the rest, so most input matches; the real checks
     * are the empty host test and the port parse.
     */
    private static final Pattern ADDRESS = Pattern.compile(
            "(?:([a-zA-Z][a-zA-Z0-9+.-]*)://)?(?:([^@/?#]*)@)?([^:/?#]*)(?::(\\d*))?(.*)");

    public String mScheme;
    public String mHost;
    public int mPort;
    public String mPath;
    public String mAuthInfo;

    public WebAddress(String address) throws FileNameUtils$WebAddressParserException {
        if (address == null) {
            throw new NullPointerException("address");
        }
        Matcher matcher = ADDRESS.matcher(address.trim());
        if (!matcher.matches()) {
            throw new FileNameUtils$WebAddressParserException("Bad address");
        }
        // Lowercasing lets "HTTPS" compare equal to "https" in the port default and in toString.
        mScheme = matcher.group(1) != null ? matcher.group(1).toLowerCase(Locale.ROOT) : "http";
        mAuthInfo = matcher.group(2);
        mHost = matcher.group(3);
        if (mHost == null || mHost.isEmpty()) {
            throw new FileNameUtils$WebAddressParserException("Bad address: no host");
        }
        String port = matcher.group(4);
        if (port != null && !port.isEmpty()) {
            try {
                // The pattern allows only digits, but a number too large for an int still throws
                // and becomes "Bad port".
                mPort = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                throw new FileNameUtils$WebAddressParserException("Bad port");
            }
        } else {
            // Any scheme other than https, ftp included, defaults to 80.
            mPort = "https".equals(mScheme) ? 443 : 80;
        }
        String path = matcher.group(5);
        // The query stays in the path, so "host/a?b" gives "/a?b" and "host?b" gives "/?b".
        mPath = path == null || path.isEmpty() ? "/" : (path.charAt(0) == '/' ? path : "/" + path);
    }

    @Override
    public String toString() {
        String port = (mPort == 443 && "https".equals(mScheme)) || (mPort == 80 && "http".equals(mScheme))
                ? "" : ":" + mPort;
        String authInfo = mAuthInfo != null && !mAuthInfo.isEmpty() ? mAuthInfo + "@" : "";
        return mScheme + "://" + authInfo + mHost + port + mPath;
    }
}
