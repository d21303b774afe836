// Stand-in for the routing SDK's booking client: runs the booking wizard, loading the first form,
// sending the answers of each form and showing the form that comes back.
package com.elrilin.android.bookingclient.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.elrilin.android.bookingclient.activity.BookingActivity;
import com.elrilin.android.bookingclient.viewmodel.BookingErrorViewModel;
import com.elrilin.android.bookingclient.viewmodel.ExtendedBookingViewModel;
import com.elrilin.android.tripkit.booking.BookingForm;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.IOException;

import javax.inject.Inject;

import dagger.Lazy;

import elrilin.common.view.ButterKnifeFragment;

import retrofit2.HttpException;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

public class BookingFragment extends ButterKnifeFragment {
    private static final String KEY_URL = "url";
    private static final String KEY_CONTAINER_ID = "containerId";

    @Inject
    ExtendedBookingViewModel viewModel;
    @Inject
    Bus bus;
    @Inject
    Lazy<BookingErrorViewModel> bookingErrorViewModel;
    @Inject
    Gson gson;

    private int containerId;
    private Subscription subscription;

    public static BookingFragment newInstance(String url) {
        Bundle args = new Bundle();
        args.putString(KEY_URL, url);
        BookingFragment fragment = new BookingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BookingActivity) getActivity()).getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The form is shown in a child fragment; the container keeps its id across recreation.
        containerId = savedInstanceState == null ? View.generateViewId() : savedInstanceState.getInt(KEY_CONTAINER_ID);
        FrameLayout formContainer = new FrameLayout(getContext());
        formContainer.setId(containerId);
        return formContainer;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (savedInstanceState == null) {
            show(viewModel.loadFormAsync(getArguments().getString(KEY_URL)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CONTAINER_ID, containerId);
    }

    @Override
    public void onStart() {
        super.onStart();
        bus.register(this);
    }

    @Override
    public void onStop() {
        bus.unregister(this);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    /**
     * The action of a form that is not the last one sends its answers.
     */
    @Subscribe
    public void onFormAction(BookingForm form) {
        if (!ExtendedBookingViewModel.isDone(form)) {
            show(viewModel.submitAsync(form));
        }
    }

    private void show(Observable<BookingForm> formObservable) {
        subscription = formObservable.subscribe(new Action1<BookingForm>() {
            @Override
            public void call(BookingForm form) {
                if (isAdded()) {
                    getChildFragmentManager().beginTransaction()
                            .replace(containerId, BookingFormFragment.newInstance(form))
                            .commitAllowingStateLoss();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if (isAdded()) {
                    showError(throwable);
                }
            }
        });
    }

    /**
     * A refusal from the booking server is shown with its own words; anything else as an
     * unexpected error.
     */
    private void showError(Throwable throwable) {
        String errorBody = null;
        if (throwable instanceof HttpException && ((HttpException) throwable).response().errorBody() != null) {
            try {
                errorBody = ((HttpException) throwable).response().errorBody().string();
            } catch (IOException e) {
                errorBody = null;
            }
        }
        if (errorBody == null) {
            ErrorActions.showUnexpectedError(getContext()).call(throwable);
            return;
        }
        BookingErrorViewModel errorViewModel = bookingErrorViewModel.get();
        errorViewModel.read(errorBody);
        new AlertDialog.Builder(getContext())
                .setTitle(errorViewModel.getErrorTitle())
                .setMessage(errorViewModel.getErrorMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
