/*
 * A Func1 mapping a possibly null region string to a possibly null list of strings.
 */
package com.elrilin.android.tripkit;

import android.support.annotation.Nullable;

import java.util.List;

import rx.functions.Func1;

public interface ExcludedTransitModesAdapter extends Func1<String, List<String>> {
  @Nullable
  List<String> call(@Nullable String region);
}
