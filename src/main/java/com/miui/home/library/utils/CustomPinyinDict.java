package com.miui.home.library.utils;

import com.github.promeg.pinyinhelper.PinyinDict;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Readings of words common in app names whose characters have more than one reading, so that
 * apps sort and match by the reading people use.
 */
public class CustomPinyinDict implements PinyinDict {
    private static final CustomPinyinDict sInstance = new CustomPinyinDict();
    private final Map<String, String[]> mWords = new HashMap<>();

    private CustomPinyinDict() {
        mWords.put("银行", new String[]{"YIN", "HANG"});
        mWords.put("音乐", new String[]{"YIN", "YUE"});
        mWords.put("快乐", new String[]{"KUAI", "LE"});
        mWords.put("重庆", new String[]{"CHONG", "QING"});
        mWords.put("长沙", new String[]{"CHANG", "SHA"});
        mWords.put("还款", new String[]{"HUAN", "KUAN"});
        mWords.put("相机", new String[]{"XIANG", "JI"});
        mWords.put("便签", new String[]{"BIAN", "QIAN"});
    }

    public static CustomPinyinDict getInstance() {
        return sInstance;
    }

    @Override
    public Set<String> words() {
        return mWords.keySet();
    }

    @Override
    public String[] toPinyin(String word) {
        return mWords.get(word);
    }
}
