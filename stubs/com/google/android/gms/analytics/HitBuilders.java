// Stand-in for Google Play services' analytics: HitBuilders, which build screen view, event and
// timing hits as maps of Measurement Protocol parameters for Tracker.send.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    private HitBuilders() {
    }

    public static class HitBuilder<T extends HitBuilder> {

        private final Map<String, String> mParams = new HashMap<>();

        HitBuilder(String hitType) {
            mParams.put("&t", hitType);
        }

        /**
         * In the library set is public; in this stub it is package-private, so callers outside
         * this package can set parameters only through the named setters.
         */
        @SuppressWarnings("unchecked")
        final T set(String name, String value) {
            if (value != null) {
                mParams.put(name, value);
            }
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("&cd" + index, dimension);
        }

        public Map<String, String> build() {
            return new HashMap<>(mParams);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return set("&el", label);
        }

        public EventBuilder setValue(long value) {
            return set("&ev", Long.toString(value));
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {

        public TimingBuilder() {
            super("timing");
        }

        public TimingBuilder setCategory(String category) {
            return set("&utc", category);
        }

        public TimingBuilder setVariable(String variable) {
            return set("&utv", variable);
        }

        public TimingBuilder setValue(long value) {
            return set("&utt", Long.toString(value));
        }

        public TimingBuilder setLabel(String label) {
            return set("&utl", label);
        }
    }
}
