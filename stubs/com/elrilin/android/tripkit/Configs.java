// Stand-in for the routing SDK's Configs: what the app tells the SDK at start (its context, its
// region eligibility, the ride server's address through baseUrlAdapterFactory, and optional
// handlers). ConfigsBuilder builds it.
package com.elrilin.android.tripkit;

import android.content.Context;
import android.support.annotation.Nullable;

import org.immutables.value.Value;

import rx.functions.Action1;
import rx.functions.Func0;

@Value.Immutable
@Value.Style(
    visibility = Value.Style.ImplementationVisibility.PRIVATE,
    builderVisibility = Value.Style.BuilderVisibility.PACKAGE
)
public abstract class Configs {
    public abstract Context context();
    public abstract String regionEligibility();
    @Nullable public abstract Action1<Throwable> errorHandler();
    @Nullable public abstract ExcludedTransitModesAdapter excludedTransitModesAdapter();
    @Nullable public abstract Func0<Co2Preferences> co2PreferencesFactory();
    @Nullable public abstract Func0<TripPreferences> tripPreferencesFactory();
    @Nullable public abstract Func0<String> userTokenProvider();

    /**
     * Gives, on each call of the inner function, the current address of the ride server.
     */
    @Nullable public abstract Func0<Func0<String>> baseUrlAdapterFactory();

    @Value.Default
    public boolean debuggable() {
        return false;
    }

    public static Builder builder() {
        return new ConfigsBuilder();
    }

    public interface Builder {
        Builder context(Context context);
        Builder regionEligibility(String regionEligibility);
        Builder errorHandler(@Nullable Action1<Throwable> errorHandler);
        Builder excludedTransitModesAdapter(@Nullable ExcludedTransitModesAdapter excludedTransitModesAdapter);
        Builder co2PreferencesFactory(@Nullable Func0<Co2Preferences> co2PreferencesFactory);
        Builder tripPreferencesFactory(@Nullable Func0<TripPreferences> tripPreferencesFactory);
        Builder userTokenProvider(@Nullable Func0<String> userTokenProvider);
        Builder baseUrlAdapterFactory(@Nullable Func0<Func0<String>> baseUrlAdapterFactory);
        Builder debuggable(boolean debuggable);
        Configs build();
    }
}
