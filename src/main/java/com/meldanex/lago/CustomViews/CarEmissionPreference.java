/*
 * Shows a settings row whose seek bar picks one of seven car emission classes and stores the
 * chosen class's ordinal as an int preference. The enum ties each class to a label view id, an
 * emission value and a title string, and its declaration order gives both the stored value and the
 * seek bar position. Binding finds the seek bar and the labels, then updateSeekBar bolds the
 * selected label and swaps the thumb drawable. Each accepted drag step persists the new ordinal
 * and repeats that update, and releasing the thumb calls notifyChanged.
 */
package com.meldanex.lago.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.meldanex.lago.R;
import com.meldanex.lago.util.LogUtils;

/**
 * Custom preference which allows the user to select the CO2 emissions for his
 * car.
 */
public class CarEmissionPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    @SuppressWarnings("unused")
    private final static String TAG = LogUtils.makeLogTag(CarEmissionPreference.class);

    private TextView[] carLabelTextView;
    private SeekBar mSeekBar;
    /**
     * Ordinal of the selected CarEmission, from 0 to 6; it is the value read from and written to
     * the preference store.
     */
    private int mCurrentValue;

    public final static CarEmission DEFAULT_CAR_EMISSION = CarEmission.MEDIUM;

    /**
     * Highest seek bar position; since progress starts at 0, this gives seven steps, one for each
     * CarEmission constant.
     */
    private static final int SEEK_BAR_MAX_VALUE = 6;

    @SuppressWarnings("SpellCheckingInspection")
    public enum CarEmission {
        /**
         * Order matters because ordinals are persisted, so reordering or inserting constants
         * changes what stored values mean. The first argument is the id of the matching label
         * TextView inside the widget layout.
         */
        ELECTRIC(R.id.carEmissionLabel00, 0f, R.string.car_emission_00),
        HYBRID(R.id.carEmissionLabel01, 138f, R.string.car_emission_01),
        SMALL(R.id.carEmissionLabel02, 243f, R.string.car_emission_02),
        MEDIUM(R.id.carEmissionLabel03, 268f, R.string.car_emission_03),
        LARGE(R.id.carEmissionLabel04, 375f, R.string.car_emission_04),
        VAN(R.id.carEmissionLabel05, 425f, R.string.car_emission_05),
        TRUCK(R.id.carEmissionLabel06, 513.5f, R.string.car_emission_06);

        private int label;
        private float co2Value;
        private int titleId;

        CarEmission(int theLabel, float theCo2Value, int theTitleId) {
            this.label = theLabel;
            this.co2Value = theCo2Value;
            this.titleId = theTitleId;
        }

        public float getCo2Value() {
            return this.co2Value;
        }

        /**
         * Indexes values() directly, so an ordinal outside 0 to 6 throws
         * ArrayIndexOutOfBoundsException rather than returning a default.
         */
        public static CarEmission valueFromOrdinal(int theOrdinal) {
            return CarEmission.values()[theOrdinal];
        }

        public static String getTitleFromOrdinal(Context theContext, int theOrdinal) {
            CarEmission carEmission = CarEmission.valueFromOrdinal(theOrdinal);
            return theContext.getString(carEmission.getTitleId());
        }

        public int getTitleId() {
            return titleId;
        }
    }

    // ///////////////////////////////////////////////////////
    // // Constructors
    // ///////////////////////////////////////////////////////

    public CarEmissionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initPreference(context, attrs);
    }

    public CarEmissionPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initPreference(context, attrs);
    }

    /**
     * Both constructors end here, and the selection starts at MEDIUM, ordinal 3, until
     * onSetInitialValue replaces it.
     */
    private void initPreference(Context context, AttributeSet attrs) {
        this.setWidgetLayoutResource(R.layout.car_emission_preference);
        this.mCurrentValue = DEFAULT_CAR_EMISSION.ordinal();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The cast requires the inherited preference layout to have a LinearLayout root. Vertical
        // orientation puts the seek bar widget under the title and summary, its frame across the row.
        LinearLayout view = (LinearLayout) super.onCreateView(parent);
        view.setOrientation(LinearLayout.VERTICAL);
        view.findViewById(android.R.id.widget_frame).getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        return view;
    }

    @SuppressWarnings("SameParameterValue")
    private String getAttributeStringValue(AttributeSet attrs, String namespace, String name, String defaultValue) {
        String value = attrs.getAttributeValue(namespace, name);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        // Get the actual slider
        mSeekBar = (SeekBar) view.findViewById(R.id.seekBarPrefSeekBar);
        mSeekBar.setMax(SEEK_BAR_MAX_VALUE);
        mSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setEnabled(isEnabled());
        setupView(view);
    }

    protected void setupView(View view) {
        // Set the progress to the last saved value by default
        mSeekBar.setProgress(mCurrentValue);
        // Initialize the text views
        int index = 0;
        CarEmission[] carEmissions = CarEmission.values();
        // Labels are stored in enum order so that an array index equals a CarEmission ordinal,
        // which updateSeekBar compares against mCurrentValue.
        carLabelTextView = new TextView[carEmissions.length];
        for (CarEmission carEmissionAux : carEmissions) {
            carLabelTextView[index] = (TextView) view.findViewById(carEmissionAux.label);
            index++;
        }
        // Update indicator of the selected value
        this.updateSeekBar();
    }

    private void updateSeekBar() {
        // Skipped until setupView has run, so a value change before the view is bound only updates
        // the stored state.
        if (carLabelTextView != null) {
            // Update the text views
            int index = 0;
            for (TextView labelTextViewAux : carLabelTextView) {
                if (index == mCurrentValue) {
                    // Bold means checked
                    labelTextViewAux.setTypeface(null, Typeface.BOLD);
                } else {
                    // Normal means not checked
                    labelTextViewAux.setTypeface(null, Typeface.NORMAL);
                }
                index++;
            }

            // Update the thumb of the seek bar
            Context context = getContext();
            // The thumb drawable is looked up by name; for example, mCurrentValue 3 gives
            // car_emission_03. getIdentifier returns 0 when no such drawable exists, and the
            // MEDIUM thumb is used instead.
            int resourceId = context.getResources()
                    .getIdentifier(String.format("car_emission_0%d", mCurrentValue), "drawable",
                            context.getPackageName());

            if (resourceId == 0) {
                resourceId = R.drawable.car_emission_03;
            }

            mSeekBar.setThumb(context.getResources().getDrawable(resourceId));
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Change rejected, revert to the previous value
        if (!callChangeListener(progress)) {
            // Moves the thumb back to the last accepted position, leaving mCurrentValue and the
            // stored int unchanged.
            seekBar.setProgress(mCurrentValue);
            return;
        }
        // Change accepted, store it
        mCurrentValue = progress;
        persistInt(progress);
        updateSeekBar();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Do nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Runs once per drag, after onProgressChanged has already persisted the value step by
        // step.
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // Reads android:defaultValue as an int, using the MEDIUM ordinal when it cannot be read.
        int value = ta.getInt(index, DEFAULT_CAR_EMISSION.ordinal());
        return value;
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // mCurrentValue, still the MEDIUM ordinal from initPreference, is the fallback when
            // nothing is stored yet.
            mCurrentValue = getPersistedInt(mCurrentValue);
        } else {
            // A default that is not an Integer is logged and replaced by 0, the ELECTRIC ordinal,
            // which is then persisted.
            int temp = 0;
            try {
                temp = (Integer) defaultValue;
            } catch (Exception ex) {
                Log.e(TAG, "Invalid default value: " + defaultValue.toString());
            }
            persistInt(temp);
            mCurrentValue = temp;
        }
    }
}
