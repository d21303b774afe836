// Stand-in for Google Play services' base: a data buffer, the list a service answers with. Its
// items can be read until release(); after that it is empty.
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T> {

    private List<T> mItems;

    protected AbstractDataBuffer(List<T> items) {
        mItems = new ArrayList<>(items);
    }

    public int getCount() {
        return mItems.size();
    }

    public T get(int position) {
        return mItems.get(position);
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(mItems).iterator();
    }

    public void release() {
        mItems = Collections.emptyList();
    }
}
