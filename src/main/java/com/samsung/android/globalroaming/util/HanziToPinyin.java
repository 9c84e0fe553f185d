/*
 * Turns text into an ordered list of tokens using pinyin4j. One shared instance holds an output
 * format fixed in the constructor: lower case, no tone marks, and ü written as v. get walks the
 * input one char at a time and collects chars without a reading in a buffer. It flushes that
 * buffer as one LATIN token before each Han char and once more at the end, so the tokens keep the
 * input's order. For example, "ab中c" gives LATIN "ab", PINYIN "中" with target "zhong", then LATIN
 * "c".
 */
package com.samsung.android.globalroaming.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into tokens: each Han character becomes a PINYIN token whose target is its first
 * reading (lower case, no tone); every run of other characters becomes one LATIN token.
 */
public class HanziToPinyin {

    /**
     * Created eagerly, and its format is never changed after construction, so every caller shares
     * the same settings.
     */
    private static final HanziToPinyin sInstance = new HanziToPinyin();

    private final HanyuPinyinOutputFormat mFormat = new HanyuPinyinOutputFormat();

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;

        public int type;
        public String source;
        public String target;

        Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        mFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        mFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        mFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static HanziToPinyin getInstance() {
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        // Null input gives an empty list, the same result as "".
        if (input == null) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String[] readings = null;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, mFormat);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // When the format is rejected, readings stays null and the char is treated as
                // other text.
                LogUtil.e("HanziToPinyin, " + e);
            }
            if (readings == null || readings.length == 0) {
                other.append(c);
                continue;
            }
            if (other.length() > 0) {
                tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
                other.setLength(0);
            }
            // A char with several readings keeps only the first one the library lists.
            tokens.add(new Token(Token.PINYIN, String.valueOf(c), readings[0]));
        }
        if (other.length() > 0) {
            tokens.add(new Token(Token.LATIN, other.toString(), other.toString()));
        }
        return tokens;
    }
}
