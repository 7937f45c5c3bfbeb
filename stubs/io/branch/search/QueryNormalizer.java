package io.branch.search;

import java.text.Normalizer;
import java.util.Locale;

/** Stand-in for the search SDK's query normalizer (not served): lower case, single spaces, optionally no accents. */
public final class QueryNormalizer {
    private QueryNormalizer() {
    }

    public static String normalize(String query, boolean stripAccents) {
        String s = query.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
        if (stripAccents) {
            s = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
        }
        return s;
    }
}
