package com.elrilin.android.bux;

public final class R {}
