package com.meldanex.lago.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A single row of equally wide tabs, each inflated from the layout given to setLayout. Tapping a
 * tab selects it and reports its index; setCurrentTab only changes the selection.
 */
public class SingleTabWidget extends LinearLayout {

    public interface OnTabChangedListener {
        void onTabChanged(int tabIndex);
    }

    private int mTabLayoutId;
    private int mCurrentTab = -1;
    private OnTabChangedListener mListener;

    public SingleTabWidget(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public SingleTabWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setLayout(int layoutResId) {
        mTabLayoutId = layoutResId;
    }

    public void setOnTabChangedListener(OnTabChangedListener listener) {
        mListener = listener;
    }

    /**
     * Adds a tab showing the text and returns its view. The tab layout's root, or its view with
     * the id android:id/title, is the TextView that shows the text.
     */
    public View addTab(String text) {
        View tab = LayoutInflater.from(getContext()).inflate(mTabLayoutId, this, false);
        TextView textView = tab instanceof TextView ? (TextView) tab
                : (TextView) tab.findViewById(android.R.id.title);
        if (textView != null) {
            textView.setText(text);
        }

        LayoutParams params = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        final int index = getChildCount();
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(index);
                if (mListener != null) {
                    mListener.onTabChanged(index);
                }
            }
        });
        addView(tab, params);
        tab.setSelected(index == mCurrentTab);
        return tab;
    }

    public void setCurrentTab(int index) {
        if (index < 0 || index >= getChildCount()) {
            return;
        }
        mCurrentTab = index;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == index);
        }
    }
}
