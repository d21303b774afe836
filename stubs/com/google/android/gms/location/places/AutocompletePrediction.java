// Stand-in for Google Play services' places: AutocompletePrediction, a place matching typed
// text: its id and its full text "name, address", in which the matched parts can be styled.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import java.util.List;

public final class AutocompletePrediction {

    private final String mPlaceId;
    private final String mFullText;
    private final List<int[]> mMatches;

    /** matches are [start, end) ranges of fullText that matched the typed text. */
    AutocompletePrediction(String placeId, String fullText, List<int[]> matches) {
        mPlaceId = placeId;
        mFullText = fullText;
        mMatches = matches;
    }

    public String getPlaceId() {
        return mPlaceId;
    }

    /** The full text, with matchStyle on each matched part when it is not null. */
    public CharSequence getFullText(CharacterStyle matchStyle) {
        if (matchStyle == null) {
            return mFullText;
        }
        SpannableString text = new SpannableString(mFullText);
        for (int[] match : mMatches) {
            text.setSpan(CharacterStyle.wrap(matchStyle), match[0], match[1],
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
