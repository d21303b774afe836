package com.elrilin.android.bookingclient.viewmodel;

/**
 * View model for a stepper UI that picks a number between a minimum and a maximum value.
 */
public interface IStepperViewModel {
    String getTitle();
    String getSubtitle();
    int getMinValue();
    int getMaxValue();
    int getValue();

    /**
     * Any clamping to the min and max range is left to implementations.
     */
    void increment();
    void decrement();
}
