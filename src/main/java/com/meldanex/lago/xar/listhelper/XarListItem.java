/*
 * Holds one list entry: a data value, a flag marking it as a section header, and a long key used
 * for sorting.
 */
package com.meldanex.lago.xar.listhelper;

public class XarListItem<T> {
	private boolean mIsHeader; // whether section header or regular list item
	private T mData;
	/**
	 * Defaults to 0; XarListItemLongComparator orders items by this key.
	 */
	private long mLongOrderValue;

	// construktur for just data container
	public XarListItem() {
		this.mIsHeader = false;
	};

	public boolean isHeader() {
		return mIsHeader;
	}

	public void setIsHeader(boolean isHeader) {
		this.mIsHeader = isHeader;
	}

	public T getData() {
		return mData;
	}

	public void setData(T data) {
		this.mData = data;
	}

	public long getLongOrderValue() {
		return mLongOrderValue;
	}

	public void setLongOrderValue(long longOrderValue) {
		this.mLongOrderValue = longOrderValue;
	}
}
