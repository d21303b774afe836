/*
 * Orders XarListItem entries by their long key, ascending or descending.
 */
package com.meldanex.lago.xar.listhelper;

import java.util.Comparator;

public class XarListItemLongComparator implements Comparator<XarListItem> {
	int mAscOrder = 1;

	public XarListItemLongComparator(boolean ascOrder) {
		// Sign multiplier for compare: with keys 3 and 5, it gives -1 ascending and 1 descending.
		this.mAscOrder = ascOrder ? 1 : -1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int compare(XarListItem lhs, XarListItem rhs) {

		if (lhs.getLongOrderValue() < rhs.getLongOrderValue())
			return 1 * this.mAscOrder * -1;
		if (lhs.getLongOrderValue() > rhs.getLongOrderValue())
			return 1 * this.mAscOrder * 1;

		return 0;
	}

}
