package com.meldanex.lago.CustomViews;

/**
 * Callback for handling user interaction with the MonthPicker view.
 */
public interface MonthPickerClickListener {
    /**
     * Each callback fires only after the arrow has actually changed the shown month. A step that
     * is refused sends no callback.
     */
    void onLeftArrowClick();
    void onRightArrowClick();
}
