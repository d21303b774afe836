/*
 * Shows one month and year and lets the user step month by month with two arrows, never going past
 * an upper-bound date. currentDate is the bound and shownDate is the month on screen. Each arrow
 * computes the neighbouring month, applies it through setShownDate only if it is not later than
 * the bound, then notifies the optional MonthPickerClickListener. setCurrentDate moves both the
 * bound and the shown month.
 */
package com.meldanex.lago.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldanex.lago.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Subview that represents a month picker.
 */
public class MonthPicker extends LinearLayout {

    LinearLayout linearLayoutJourneyDestination;
    TextView textViewMonth;
    TextView textViewYear;
    ImageView imageViewLeftArrow;
    ImageView imageViewRightArrow;
    /**
     * Fixed at construction time and replaced only by setCurrentDate.
     */
    Date currentDate = Calendar.getInstance().getTime();
    Date shownDate = currentDate;
    MonthPickerClickListener mListener;

    public MonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Get layout
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        addView(inflater.inflate(R.layout.layout_month_picker, null));
        // Get layout elements
        imageViewLeftArrow = (ImageView) findViewById(R.id.imageViewLeftArrow);
        imageViewRightArrow = (ImageView) findViewById(R.id.imageViewRightArrow);
        textViewMonth = (TextView) findViewById(R.id.textViewMonth);
        textViewYear = (TextView) findViewById(R.id.textViewYear);

        setShownDate(currentDate);
        // Add listeners
        imageViewLeftArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDate != null && shownDate != null) {
                    // Stepping keeps the day and time of shownDate, and Calendar clamps the day
                    // when needed, so 31 March stepped back becomes 28 or 29 February.
                    Date newDate = shownDate;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(newDate);
                    calendar.add(Calendar.MONTH, -1);
                    newDate = calendar.getTime();
                    if (newDate.getTime() <= currentDate.getTime()) {
                        setShownDate(newDate);
                        if (mListener != null) {
                            mListener.onLeftArrowClick();
                        }
                    }
                }
            }
        });
        imageViewRightArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentDate != null && shownDate != null) {
                    Date newDate = shownDate;
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(newDate);
                    calendar.add(Calendar.MONTH, 1);
                    newDate = calendar.getTime();
                    // A month later than the bound is refused and the listener is not called. With
                    // the bound at 15 March, 15 February steps to 15 March because equal times
                    // pass, but a further tap computes 15 April and is ignored.
                    if (newDate.getTime() <= currentDate.getTime()) {
                        setShownDate(newDate);
                        if (mListener != null) {
                            mListener.onRightArrowClick();
                        }
                    }
                }
            }
        });
    }

    public void setMonthPickerClickListener(MonthPickerClickListener listener) {
        mListener = listener;
    }

    public void setCurrentDate(Date date) {
        currentDate = date;
        setShownDate(currentDate);
    }

    public Date getShownDate() {
        return shownDate;
    }

    private void setShownDate(Date date) {
        try {
            // shownDate is assigned before formatting. With a null date the formatter throws and
            // the exception is only printed; after that the arrows ignore taps because shownDate
            // is null.
            shownDate = date;
            // The month abbreviation and the year use the device's default locale.
            String month = new SimpleDateFormat("MMM").format(date);
            String year = new SimpleDateFormat("yyyy").format(date);
            textViewYear.setText(year);
            textViewMonth.setText(month);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
