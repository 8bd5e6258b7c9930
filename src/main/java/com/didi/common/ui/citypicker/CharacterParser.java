/*
 * Lazily creates one shared converter that turns Chinese text into lowercase pinyin for searching
 * city names. On API 29 and later, an ICU Han-Latin then Latin-ASCII transliterator does the work;
 * below that, the text is only lowercased.
 */
package com.didi.common.ui.citypicker;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * 汉字转拼音（小写、不带声调、无空格），用于城市名按拼音检索
 */
public class CharacterParser {

    private static CharacterParser sInstance;

    private Transliterator mTransliterator;

    private CharacterParser() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        }
    }

    public static synchronized CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    /**
     * 例如"北京"得到"beijing"。系统不支持转换时返回原文的小写
     */
    public String getSelling(String chs) {
        if (chs == null) {
            return "";
        }
        String result = mTransliterator == null ? chs : mTransliterator.transliterate(chs);
        // Spaces between syllables are removed, so "bei jing" becomes "beijing". Locale.US keeps
        // the lowercasing independent of the device locale.
        return result.replace(" ", "").toLowerCase(Locale.US);
    }
}
