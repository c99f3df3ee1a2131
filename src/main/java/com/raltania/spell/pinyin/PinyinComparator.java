/*
 * Compares SortModel rows by sortLetters so that "#" sorts after every letter, two "#" rows count
 * as equal, and the rest follow plain string order.
 */
package com.raltania.spell.pinyin;

import java.util.Comparator;

/**
 * Orders rows by their sort letter, A to Z, with "#" last.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel a, SortModel b) {
		boolean aOther = a.getSortLetters().equals("#"), bOther = b.getSortLetters().equals("#");
		if (aOther || bOther) {
			return aOther == bOther ? 0 : (aOther ? 1 : -1);
		}
		return a.getSortLetters().compareTo(b.getSortLetters());
	}
}
