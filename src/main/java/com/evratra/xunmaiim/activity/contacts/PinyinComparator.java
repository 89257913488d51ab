package com.evratra.xunmaiim.activity.contacts;

import java.util.Comparator;

/**
 * Orders SortModels by section letter, then by pinyin. "@" comes first and "#" last; letters and
 * digits sort between them by their own order.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		int r = rank(o1.getSortLetters()) - rank(o2.getSortLetters());
		if (r == 0) {
			r = text(o1.getSortLetters()).compareTo(text(o2.getSortLetters()));
		}
		if (r == 0) {
			r = text(o1.getPinYin()).compareToIgnoreCase(text(o2.getPinYin()));
		}
		return r;
	}

	private static int rank(String letters) {
		if ("@".equals(letters)) {
			return 0;
		}
		if ("#".equals(letters)) {
			return 2;
		}
		return 1;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}
}
