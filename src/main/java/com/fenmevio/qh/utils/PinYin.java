package com.fenmevio.qh.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.Locale;

/**
 * 汉字转拼音工具类
 * 
 */
public class PinYin {

	private static HanyuPinyinOutputFormat getFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		return format;
	}

	/**
	 * Chinese characters become their first lower-case reading without tone ("张三" gives
	 * "zhangsan"); every other character is kept as it is. null gives "".
	 */
	public static String getPinYin(String src) {
		return convert(src, false);
	}

	/**
	 * Same as getPinYin, but each Chinese character gives only its first letter ("张三" gives "zs").
	 */
	private static String getHeadChar(String src) {
		return convert(src, true);
	}

	private static String convert(String src, boolean headOnly) {
		if (src == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = getFormat();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < src.length(); i++) {
			char c = src.charAt(i);
			String[] pinyins = null;
			try {
				pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0 && pinyins[0].length() > 0) {
				sb.append(headOnly ? pinyins[0].substring(0, 1) : pinyins[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * True when the search text is found in the name itself, in its full pinyin or in the first
	 * letters of its pinyin, ignoring case: "zs", "zhang" and "张" all match "张三".
	 */
	public static boolean isChenk(String search, String name) {
		if (search == null || name == null) {
			return false;
		}
		String key = search.trim().toLowerCase(Locale.ENGLISH);
		if (key.length() == 0) {
			return false;
		}
		if (name.toLowerCase(Locale.ENGLISH).contains(key)) {
			return true;
		}
		if (getPinYin(name).toLowerCase(Locale.ENGLISH).contains(key)) {
			return true;
		}
		return getHeadChar(name).toLowerCase(Locale.ENGLISH).contains(key);
	}
}
