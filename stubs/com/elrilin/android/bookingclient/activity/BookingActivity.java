// Stand-in for the routing SDK's booking client: the booking wizard screen, started with the
// "com.elrilin.android.bookingclient.ACTION_BOOK" intent whose "url" extra is the first form.
package com.elrilin.android.bookingclient.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elrilin.android.bookingclient.fragment.BookingFragment;
import com.elrilin.android.bookingclient.module.BookingClientComponent;
import com.elrilin.android.bookingclient.module.BookingClientModule;
import com.elrilin.android.bookingclient.module.DaggerBookingClientComponent;
import com.elrilin.android.bookingclient.viewmodel.ExtendedBookingViewModel;
import com.elrilin.android.tripkit.booking.BookingForm;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

public class BookingActivity extends FragmentActivity {
    public static final String ACTION_BOOK = "com.elrilin.android.bookingclient.ACTION_BOOK";
    public static final String KEY_URL = "url";

    @Inject
    Bus bus;

    private BookingClientComponent component;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        component = DaggerBookingClientComponent.builder()
                .bookingClientModule(new BookingClientModule(this))
                .build();
        component.inject(this);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, BookingFragment.newInstance(getIntent().getStringExtra(KEY_URL)))
                    .commit();
        }
    }

    public BookingClientComponent getComponent() {
        return component;
    }

    @Override
    protected void onResume() {
        super.onResume();
        bus.register(this);
    }

    @Override
    protected void onPause() {
        bus.unregister(this);
        super.onPause();
    }

    /**
     * The action of the last form ("done") closes the wizard.
     */
    @Subscribe
    public void onFormAction(BookingForm form) {
        if (ExtendedBookingViewModel.isDone(form)) {
            finish();
        }
    }
}
