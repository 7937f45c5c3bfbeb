package com.github.promeg.pinyinhelper;

import java.util.Set;

/** Stand-in for the TinyPinyin word dictionary (not served): words whose pinyin differs from their characters'. */
public interface PinyinDict {
    /** The words this dictionary knows. */
    Set<String> words();

    /** The pinyin of each character of word, upper case, or null when the word is unknown. */
    String[] toPinyin(String word);
}
