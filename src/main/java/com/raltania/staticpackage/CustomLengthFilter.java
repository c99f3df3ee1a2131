/*
 * Trims each edit so the weighted length of the whole resulting text stays within max, weighing
 * each character by its Unicode block.
 */
package com.raltania.staticpackage;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps the text at max, counting a CJK character as 2 and any other character as 1.
 */
public class CustomLengthFilter implements InputFilter {

	private final int max;

	public CustomLengthFilter(int max) {
		this.max = max;
	}

	private static int weight(char ch) {
		Character.UnicodeBlock b = Character.UnicodeBlock.of(ch);
		return b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				|| b == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				|| b == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				|| b == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				|| b == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS ? 2 : 1;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		int kept = 0;
		for (int i = 0; i < dest.length(); i++) {
			if (i < dstart || i >= dend) {
				kept += weight(dest.charAt(i));
			}
		}
		// kept is the weight of the text outside the replaced range; with max 10, "abc" kept and
		// "你好吗啊" typed, room 7 fits "你好吗" (weight 6) and that prefix is returned.
		int room = max - kept;
		int i = start;
		while (i < end && room - weight(source.charAt(i)) >= 0) {
			room -= weight(source.charAt(i));
			i++;
		}
		if (i == end) {
			// null tells the framework to take the source as it is.
			return null;
		}
		// Stepping back over a high surrogate keeps a surrogate pair from being cut in half.
		if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
			i--;
		}
		return source.subSequence(start, i);
	}
}
