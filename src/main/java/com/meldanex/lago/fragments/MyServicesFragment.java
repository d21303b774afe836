/*
 * Lists the auth providers of the default region and lets the user sign in to or sign out of each.
 * onStart fetches the providers through BookingController and posts them to a main-thread Handler
 * that refills the adapter. Tapping a row either starts sign-in with the provider's URL or, when
 * the provider is logged in, asks for confirmation and signs out locally. ServiceAdapter renders
 * each row's login state and loads the provider icon from the server through Glide.
 */
package com.meldanex.lago.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.meldanex.lago.LagoApplication;
import com.meldanex.lago.R;
import com.meldanex.lago.controller.BookingController;
import com.meldanex.lago.controller.GenericCallback;
import com.meldanex.lago.datamodel.MutableAuthProvider;
import com.meldanex.lago.util.LogUtils;

import java.util.List;

import rx.functions.Action1;

public class MyServicesFragment extends Fragment{

    private static final String TAG = LogUtils.makeLogTag(MyServicesFragment.class);

    /**
     * The format arguments are positional: %1$s is the provider name and %2$s the server URL
     * prefix. Provider "abc" with prefix P therefore yields P followed by
     * modeicons/android/xxhdpi/ic_transport_abc.png, so the prefix needs a trailing slash for the
     * path to join.
     */
    private static final String SERVICE_ICON_URL = "%2$smodeicons/android/xxhdpi/ic_transport_%1$s.png";

    private ArrayAdapter<MutableAuthProvider> servicesAdapter;
    private ListView serviceListView;
    /**
     * Created in onCreateView on the main thread, so runnables posted to it run on the UI thread.
     * onStart and the logout confirmation depend on it having been created first.
     */
    private Handler mainHandler;

    public static MyServicesFragment newInstance() {
        MyServicesFragment fragment = new MyServicesFragment();
        return fragment;
    }

    public MyServicesFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_my_services, container, false);

        mainHandler = new Handler();

        serviceListView = (ListView) v.findViewById(R.id.myServicesListView);
        servicesAdapter = new ServiceAdapter(getContext());
        serviceListView.setAdapter(servicesAdapter);
        serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each adapter item carries both the login state and the provider descriptor used
                // for sign-in and sign-out.
                final MutableAuthProvider authProviderSelected = servicesAdapter.getItem(position);

                // Logged-in rows go through a confirmation dialog. Other rows start the
                // controller's sign-in flow for the provider's URL from the hosting activity.
                if (authProviderSelected.isLoggedIn())
                    logout(authProviderSelected);
                else
                    BookingController.getInstance(getContext()).signIn(getActivity(), authProviderSelected.getAuthProvider().url());
            }
        });

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen refreshes each provider's login state.
        BookingController.getInstance(getContext()).getAuthProvidersByDefaultRegion(new GenericCallback<List<MutableAuthProvider>>() {
            @Override
            public void onSuccess(final List<MutableAuthProvider> authProviders) {
                // The callback may arrive off the main thread. The adapter change is posted to the
                // main handler because the ListView must be touched only on the UI thread.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first keeps rows from being duplicated across repeated starts.
                        servicesAdapter.clear();
                        servicesAdapter.addAll(authProviders);
                    }
                });
            }

            @Override
            public void onError(Throwable t) {
                // On error the previously shown list stays as it is.
                LogUtils.LOGE(TAG, "Error retrieving Auth Providers: ", t);
            }
        });
    }

    /**
     * Only the Yes button signs out; No just dismisses the dialog.
     */
    private void logout(final MutableAuthProvider authProvider) {

        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.my_services_logout)
                .setMessage(R.string.my_services_logout_are_sure)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // signOutLocally takes the provider name and returns an Rx observable. Its
                        // Boolean value is ignored, so any emission marks the row as logged out.
                        BookingController.getInstance(getContext()).signOutLocally(authProvider.getAuthProvider().provider()).subscribe(new Action1<Boolean>() {
                            @Override
                            public void call(Boolean aBoolean) {

                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Changing the shared item and then notifying redraws the
                                        // row as logged out without fetching the list again.
                                        authProvider.setStatus(MutableAuthProvider.MutableAuthProviderStatus.NOT_LOGGED_IN);
                                        servicesAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Failures are only logged, so the row keeps its logged-in state.
                                LogUtils.LOGE(getClass().getName(), throwable.getMessage());
                            }
                        });
                    }

                })
                .setNegativeButton(R.string.no, null).show();
    }

    /**
     * Starts empty and is filled from onStart. The layout resource 0 passed to the superclass is
     * not used because getView inflates its own row layout.
     */
    private class ServiceAdapter extends ArrayAdapter<MutableAuthProvider> {

        private Context context;

        public ServiceAdapter(Context context) {
            super(context, 0);
            this.context = context;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Recycled rows reuse the ViewHolder cached in the view's tag, which avoids repeating
            // the findViewById lookups.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_service, null);
                holder = new ViewHolder();
                holder.titleTextView = (TextView) convertView.findViewById(R.id.serviceItemTitleTextView);
                holder.setupTextView = (TextView) convertView.findViewById(R.id.serviceItemSetupTextView);
                holder.actionTextView = (TextView) convertView.findViewById(R.id.serviceItemActionTextView);
                holder.iconImageView = (ImageView)convertView.findViewById(R.id.serviceItemImageView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MutableAuthProvider authProviderAux = getItem(position);

            holder.titleTextView.setText(authProviderAux.getAuthProvider().provider());

            if (authProviderAux.isLoggedIn()) {
                holder.actionTextView.setText(R.string.my_services_logout);
                // getResources here belongs to the enclosing fragment, so it needs the fragment to
                // be attached.
                holder.setupTextView.setTextColor(getResources().getColor(R.color.black));
                holder.setupTextView.setText(R.string.my_services_logged_in);
            } else {
                holder.actionTextView.setText(R.string.my_services_signup);
                holder.setupTextView.setTextColor(getResources().getColor(R.color.my_service_lyft_not_setup));
                holder.setupTextView.setText(R.string.my_services_logged_out);
            }

            // Builds the icon URL from the provider name and the server URL read under the key
            // "server_url".
            String iconUrl = String.format(SERVICE_ICON_URL, authProviderAux.getAuthProvider().provider(),
                    LagoApplication.getServerUrl(getContext(), "server_url"));
            if ((iconUrl!= null)&&(iconUrl.length()>1))
            {
                LogUtils.LOGD(TAG, "modeinfoiconurl:"+iconUrl);
                // Glide's callback needs a final reference to this call's holder.
                final ViewHolder holder1 = holder;

                // Loads with the application context, so the request is not tied to this row's
                // view. The bitmap is wrapped in a BitmapDrawable built with the context's
                // resources so it is scaled for the screen density.
                Glide
                        .with(context.getApplicationContext())
                        .load(iconUrl)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                                Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                                holder1.iconImageView.setImageDrawable(drawable);
                            }
                        });
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView titleTextView;
            private TextView setupTextView;
            private TextView actionTextView;
            private ImageView iconImageView;
        }
    }
}
