package miui.net;

/** Stand-in for the OS account token pair: an auth token and its security key, written "authToken,security". */
public class ExtendedAuthToken {
    public final String authToken;
    public final String security;

    private ExtendedAuthToken(String authToken, String security) {
        this.authToken = authToken;
        this.security = security;
    }

    /** Parses "authToken,security"; null when the text is not of that form. */
    public static ExtendedAuthToken parse(String plain) {
        if (plain == null) {
            return null;
        }
        String[] parts = plain.split(",");
        if (parts.length != 2) {
            return null;
        }
        return new ExtendedAuthToken(parts[0], parts[1]);
    }

    public String toPlain() {
        return authToken + "," + security;
    }
}
