// Stand-in for the routing SDK's Reporter: posts a planned trip's report to the trip's plannedURL
// on the ride server. org.json values in the report are sent as the JSON they hold.
package com.elrilin.android.tripkit;

import com.elrilin.android.common.model.Trip;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import retrofit.client.Response;
import rx.functions.Action1;
import rx.functions.Func1;

public class Reporter {

    private final Func1<String, ReportingApi> reportingApiFactory;
    private final Action1<Throwable> errorHandler;
    private final Gson gson = new Gson();

    Reporter(Func1<String, ReportingApi> reportingApiFactory, Action1<Throwable> errorHandler) {
        this.reportingApiFactory = reportingApiFactory;
        this.errorHandler = errorHandler;
    }

    /**
     * Sends the report in the background; failures go to the error handler. A trip without a
     * plannedURL is not reported.
     */
    public void reportPlannedTrip(Trip trip, Map<String, Object> report) {
        if (trip == null || trip.getPlannedURL() == null) {
            return;
        }
        URL url;
        try {
            url = new URL(trip.getPlannedURL());
        } catch (MalformedURLException e) {
            errorHandler.call(e);
            return;
        }
        String server = url.getProtocol() + "://" + url.getAuthority();
        String path = url.getFile().startsWith("/") ? url.getFile().substring(1) : url.getFile();
        reportingApiFactory.call(server)
                .reportAsync(path, toJson(report))
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                    }
                }, errorHandler);
    }

    private JsonObject toJson(Map<String, Object> report) {
        JsonObject json = new JsonObject();
        JsonParser parser = new JsonParser();
        if (report != null) {
            for (Map.Entry<String, Object> entry : report.entrySet()) {
                Object value = entry.getValue();
                if (value == null) {
                    json.add(entry.getKey(), JsonNull.INSTANCE);
                } else if (value instanceof JSONObject || value instanceof JSONArray) {
                    json.add(entry.getKey(), parser.parse(value.toString()));
                } else {
                    json.add(entry.getKey(), gson.toJsonTree(value));
                }
            }
        }
        return json;
    }
}
