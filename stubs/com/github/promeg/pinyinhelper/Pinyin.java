package com.github.promeg.pinyinhelper;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the TinyPinyin library (not served): turns Chinese characters into upper-case
 * pinyin without tones through the platform's ICU Han-Latin transliterator, after matching the
 * longest words of the configured dictionaries.
 */
public final class Pinyin {
    private static final char CJK_MIN = 0x4E00;
    private static final char CJK_MAX = 0x9FA5;
    private static final char LING = '\u3007';

    private static volatile List<PinyinDict> sDicts = new ArrayList<>();
    private static Transliterator sTransliterator;

    private Pinyin() {
    }

    public static Config newConfig() {
        return new Config();
    }

    /** Uses the dictionaries of config; null clears them. */
    public static void init(Config config) {
        sDicts = config == null ? new ArrayList<>() : new ArrayList<>(config.mDicts);
    }

    public static boolean isChinese(char c) {
        return (c >= CJK_MIN && c <= CJK_MAX) || c == LING;
    }

    /** The pinyin of c in upper case, or c itself when it is not a Chinese character. */
    public static String toPinyin(char c) {
        if (!isChinese(c)) {
            return String.valueOf(c);
        }
        if (c == LING) {
            return "LING";
        }
        return transliterator().transliterate(String.valueOf(c));
    }

    /** The pinyin of each character of str joined by separator; dictionary words take precedence. */
    public static String toPinyin(String str, String separator) {
        if (str == null || str.length() == 0) {
            return str;
        }
        List<PinyinDict> dicts = sDicts;
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            String[] wordPinyin = null;
            int wordLength = 0;
            for (PinyinDict dict : dicts) {
                for (String word : dict.words()) {
                    if (word.length() > wordLength && str.startsWith(word, i)) {
                        String[] pinyin = dict.toPinyin(word);
                        if (pinyin != null) {
                            wordPinyin = pinyin;
                            wordLength = word.length();
                        }
                    }
                }
            }
            if (wordPinyin != null) {
                for (String p : wordPinyin) {
                    append(sb, p, separator);
                }
                i += wordLength;
            } else {
                append(sb, toPinyin(str.charAt(i)), separator);
                i++;
            }
        }
        return sb.toString();
    }

    private static void append(StringBuilder sb, String s, String separator) {
        if (sb.length() > 0 && separator != null) {
            sb.append(separator);
        }
        sb.append(s);
    }

    private static synchronized Transliterator transliterator() {
        if (sTransliterator == null) {
            sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Upper");
        }
        return sTransliterator;
    }

    /** The dictionaries to use. */
    public static final class Config {
        private final List<PinyinDict> mDicts = new ArrayList<>();

        private Config() {
        }

        public Config with(PinyinDict dict) {
            if (dict != null) {
                mDicts.add(dict);
            }
            return this;
        }
    }
}
