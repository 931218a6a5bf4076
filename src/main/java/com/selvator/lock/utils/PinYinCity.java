/*
 * Converts Chinese text to pinyin with pinyin4j. getPinYin gives full lowercase toneless
 * syllables, and converterToFirstSpell gives uppercase initials. Each method builds its own format
 * on every call.
 */
package com.selvator.lock.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinCity {

    // 汉字转换成拼音
    public static String getPinYin(String src) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);//ü 输出为 v
        // Only the first character of the untrimmed string is tested, so an empty string throws
        // here and a leading space makes the result empty.
        String str  = src.substring(0, 1);
        // The first character must be a CJK ideograph from U+4E00 to U+9FA5, an ASCII letter or an
        // underscore, so for example 1北京 returns an empty string.
        String regx = "^[\u4e00-\u9fa5A-Za-z_]+$";
        // 编译正则表达式
        java.util.regex.Pattern pattern = Pattern.compile(regx);

        // 首字符匹配
        Matcher matcher = pattern.matcher(str);
        if(matcher.find()){
            char[] chars = src.trim().toCharArray();
            String[] readings;
            String pinyin = "";
            try {
                int length = chars.length;
                for (int i = 0; i < length; i++) {
                    String s = Character.toString(chars[i]);
                    // Each ideograph becomes its first reading, so a character with several
                    // readings always takes the first. Anything else is copied, so 北京A becomes
                    // beijingA and 女 becomes nv.
                    if (s.matches("[\\u4E00-\\u9FA5]+")) {
                        readings = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
                        pinyin += readings[0];
                    }
                    else {
                        pinyin += Character.toString(chars[i]);
                    }
                }
            } catch (BadHanyuPinyinOutputFormatCombination e1) {
                // If the format is rejected, the pinyin built so far is returned.
                e1.printStackTrace();
            }

            return pinyin;


        }else {
            return  "";
        }

    }

    /**
     * 取汉字的首字母
     *
     * @param chinese
     * @return
     */
    public static String converterToFirstSpell(String chinese) {
        String pinyinName  = "";
        char[] nameChar    = chinese.toCharArray();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        for (int i = 0; i < nameChar.length; i++) {
            // Only characters above 128 are looked up, and ASCII, like a character without a
            // reading, passes through as is. For example, 北京A gives BJA, because the format is
            // uppercase and only first letters are kept.
            if (nameChar[i] > 128) {
                try {
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(nameChar[i], defaultFormat);
                    pinyinName += pinyin == null ? nameChar[i] : pinyin[0].charAt(0);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // On a format exception the character is dropped from the result.
                    e.printStackTrace();
                }
            } else {
                pinyinName += nameChar[i];
            }
        }
        return pinyinName;
    }

}
