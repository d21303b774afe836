// Stand-in for the ride server's booking API: the ride provider a user signs in to (Lyft), its
// OAuth sign-in, quick bookings for a trip segment priced from the segment's distance, the
// booking form and the booked ride, whose status moves from pending to confirmed to droppedOff
// as time passes, its cancelling and its rating. Everything is kept in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class BookingEndpoints {

    /** The scheme of the app's OAuth callback, the app's string lyft_callback_scheme. */
    static final String CALLBACK_SCHEME = "lagolyft";
    private static final String PROVIDER = "lyft";
    private static final long PENDING_SECONDS = 10;
    private static final double RIDE_SPEED_KMH = 30;
    private static final int TOKEN_SECONDS = 3600;

    private static class Product {
        final String title;
        final String vehicleId;
        final String subtitle;
        final double base;
        final double perKm;
        final int etaSeconds;

        Product(String title, String vehicleId, String subtitle, double base, double perKm, int etaSeconds) {
            this.title = title;
            this.vehicleId = vehicleId;
            this.subtitle = subtitle;
            this.base = base;
            this.perKm = perKm;
            this.etaSeconds = etaSeconds;
        }
    }

    private static final Product[] PRODUCTS = {
            new Product("Lyft", "lyft", "Up to 4 seats", 2.0, 1.5, 240),
            new Product("Lyft Line", "lyft_line", "Shared, up to 2 seats", 1.5, 1.0, 300),
            new Product("Lyft Plus", "lyft_plus", "Up to 6 seats", 3.0, 2.25, 420),
    };

    /** A quick booking offered for a segment; its ride, once booked, has the same id. */
    private static class Quote {
        String id;
        String tripKey;
        Product product;
        double fromLat;
        double fromLng;
        double toLat;
        double toLng;
        double km;
        double price;
    }

    private static class Ride {
        Quote quote;
        long bookedAt;
        boolean canceled;
        Map<String, String> rating;
    }

    private static final Map<StandInServer, BookingEndpoints> INSTANCES = new WeakHashMap<>();

    private final StandInServer server;
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, Quote> quotes = new HashMap<>();
    private final Map<String, Ride> rides = new HashMap<>();
    private final Map<String, Ride> ridesByTrip = new HashMap<>();
    private long clockOffsetMillis;
    private String lastRideId;

    private BookingEndpoints(StandInServer server) {
        this.server = server;
    }

    public static void register(StandInServer server) {
        of(server);
    }

    /** The booking store of a server, created and registered on first use. */
    public static BookingEndpoints of(StandInServer server) {
        synchronized (INSTANCES) {
            BookingEndpoints bookings = INSTANCES.get(server);
            if (bookings == null) {
                bookings = new BookingEndpoints(server);
                bookings.registerEndpoints();
                INSTANCES.put(server, bookings);
            }
            return bookings;
        }
    }

    /** Moves the server's clock on, so that booked rides go through their statuses at once. */
    public synchronized void advanceTime(long seconds) {
        clockOffsetMillis += seconds * 1000;
    }

    /** The id of the last ride booked, or null. */
    public synchronized String lastRideId() {
        return lastRideId;
    }

    /** What was posted with the rate form of a ride (tip, rate, feedback), or null. */
    public synchronized Map<String, String> rating(String rideId) {
        Ride ride = rides.get(rideId);
        return ride == null ? null : ride.rating;
    }

    /**
     * The quickBookingsUrl for a ride-hailing segment of a planned trip. tripKey (may be null)
     * ties a ride booked from it to the trip, for addRealtime.
     */
    public String quickBookingsUrl(String tripKey, double fromLat, double fromLng, double toLat, double toLng) {
        return server.url() + "booking/quick?from=" + fromLat + "," + fromLng + "&to=" + toLat + "," + toLng
                + (tripKey == null ? "" : "&trip=" + encode(tripKey));
    }

    /**
     * Adds to a ride-hailing segment of a trip update the cars waiting near its pick-up ("from")
     * and, when a ride was booked for the trip, the booking's confirmation and the driver's car.
     */
    public synchronized void addRealtime(String tripKey, JsonObject segment) {
        Ride ride = tripKey == null ? null : ridesByTrip.get(tripKey);
        if (ride != null) {
            fillSegment(segment, ride.quote, ride);
        } else if (segment.has("from")) {
            JsonObject from = segment.getAsJsonObject("from");
            segment.add("realtimeVehicleAlternatives",
                    alternatives(from.get("lat").getAsDouble(), from.get("lng").getAsDouble()));
        }
    }

    /** Registers a handler that runs under this store's lock. */
    private void on(String method, String path, final StandInServer.Handler handler) {
        server.on(method, path, new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) throws Exception {
                synchronized (BookingEndpoints.this) {
                    return handler.handle(request);
                }
            }
        });
    }

    private void registerEndpoints() {
        on("GET", "/booking/providers", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                JsonObject provider = new JsonObject();
                provider.addProperty("modeIdentifier", "ps_tnc_lyft");
                provider.addProperty("provider", PROVIDER);
                provider.addProperty("action", "signin");
                provider.addProperty("url", signInUrl());
                provider.addProperty("actionTitle", "Sign in");
                JsonArray providers = new JsonArray();
                providers.add(provider);
                return Reply.json(providers);
            }
        });
        on("GET", "/booking/lyft/signin", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                return Reply.json(oauthForm("Lyft", signInUrl(), "Sign in", new JsonArray()));
            }
        });
        on("POST", "/booking/lyft/signin", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                if (!accessTokens.containsKey(String.valueOf(input(request).get("access_token")))) {
                    return refusal("Sign in to Lyft first");
                }
                return Reply.json(form("Lyft", "Done", signInUrl(), null,
                        group("Lyft account", stringField("status", "Status", "Signed in", false))));
            }
        });
        // The provider's sign-in page: it signs the user in at once and sends the browser back to
        // the app with a code, and with the form URL it was given as state.
        on("GET", "/booking/oauth/authorize", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                String state = request.query.get("state");
                if (!PROVIDER.equals(request.query.get("provider")) || state == null) {
                    return Reply.error(400, "provider lyft and state are needed");
                }
                String code = UUID.randomUUID().toString();
                codes.put(code, PROVIDER);
                String redirect = CALLBACK_SCHEME + "://oauth/callback?code=" + code + "&state=" + encode(state);
                String link = redirect.replace("&", "&amp;");
                String page = "<html><head><meta http-equiv=\"refresh\" content=\"0; url=" + link + "\"></head>"
                        + "<body><a href=\"" + link + "\">Back to the app</a></body></html>";
                return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            }
        });
        on("POST", "/booking/oauth/token", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                Map<String, String> form = formEncoded(request.body());
                String provider = codes.remove(String.valueOf(form.get("code")));
                // Only the authorization_code grant is taken here, so the refresh_token handed out
                // below can never be traded for a new access token, whereas a standard OAuth 2.0
                // token endpoint that issues refresh tokens also accepts grant_type refresh_token.
                if (!"authorization_code".equals(form.get("grant_type")) || provider == null) {
                    return Reply.error(400, "invalid_grant");
                }
                String accessToken = provider + "-" + UUID.randomUUID();
                accessTokens.put(accessToken, provider);
                JsonObject token = new JsonObject();
                token.addProperty("access_token", accessToken);
                token.addProperty("token_type", "bearer");
                // The reply says the token lasts TOKEN_SECONDS, but accessTokens never drops an
                // entry, so a token given out here stays accepted for as long as this store lives;
                // under OAuth 2.0 an access token is no longer accepted once expires_in has
                // passed.
                token.addProperty("expires_in", TOKEN_SECONDS);
                token.addProperty("refresh_token", UUID.randomUUID().toString());
                return Reply.json(token);
            }
        });
        on("GET", "/booking/quick", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                return quotes(request);
            }
        });
        on("GET", "/booking/lyft/quick/(\\d+)", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                Quote quote = quotes.get(request.param(0));
                if (quote == null) {
                    return Reply.error(404, "No such quick booking");
                }
                JsonObject formatted = quoteJson(quote);
                JsonArray groups = new JsonArray();
                groups.add(group("Ride",
                        stringField("product", "Ride", quote.product.title, false),
                        stringField("price", "Price", formatted.get("priceString").getAsString(), false)));
                return Reply.json(oauthForm(quote.product.title, quickUrl(quote), "Book", groups));
            }
        });
        on("POST", "/booking/lyft/quick/(\\d+)", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                return book(request.param(0), input(request));
            }
        });
        on("GET", "/booking/rides/(\\d+)/update", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                Quote quote = quotes.get(request.param(0));
                if (quote == null) {
                    return Reply.error(404, "No such ride");
                }
                return Reply.json(rideUpdate(quote, rides.get(quote.id)));
            }
        });
        on("GET", "/booking/rides/(\\d+)/cancel", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                Ride ride = rides.get(request.param(0));
                if (ride == null) {
                    return Reply.error(404, "No such ride");
                }
                if (!ride.canceled && elapsedSeconds(ride) < PENDING_SECONDS + ride.quote.product.etaSeconds) {
                    ride.canceled = true;
                }
                return Reply.json(form("Cancel ride", "Done", updateUrl(ride.quote), null,
                        group("Booking", stringField("update_status", "Status", status(ride), false))));
            }
        });
        on("GET", "/booking/rides/(\\d+)/rate", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                Ride ride = rides.get(request.param(0));
                if (ride == null) {
                    return Reply.error(404, "No such ride");
                }
                return Reply.json(form("Rate your ride", "Send", rateUrl(ride.quote), null,
                        group("Tip", stepperField("tip", "Tip ($)", 0)),
                        group("Rating", stepperField("rate", "Stars", 5)),
                        group("Feedback", stringField("feedback", "Comments", "", false))));
            }
        });
        on("POST", "/booking/rides/(\\d+)/rate", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                Ride ride = rides.get(request.param(0));
                if (ride == null) {
                    return Reply.error(404, "No such ride");
                }
                if (!"droppedOff".equals(status(ride))) {
                    return refusal("The ride has not ended yet");
                }
                ride.rating = input(request);
                return Reply.json(form("Thank you", "Done", updateUrl(ride.quote), null,
                        group("Rating", stringField("status", "Status", "rated", false))));
            }
        });
    }

    private Reply quotes(Request request) {
        Quote template = new Quote();
        try {
            String[] from = String.valueOf(request.query.get("from")).split(",");
            String[] to = String.valueOf(request.query.get("to")).split(",");
            template.fromLat = Double.parseDouble(from[0]);
            template.fromLng = Double.parseDouble(from[1]);
            template.toLat = Double.parseDouble(to[0]);
            template.toLng = Double.parseDouble(to[1]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            return Reply.error(400, "from and to are needed as lat,lng");
        }
        double km = distanceKm(template.fromLat, template.fromLng, template.toLat, template.toLng);
        JsonArray offers = new JsonArray();
        for (Product product : PRODUCTS) {
            Quote quote = new Quote();
            quote.id = String.valueOf(quotes.size() + 1);
            quote.tripKey = request.query.get("trip");
            quote.product = product;
            quote.fromLat = template.fromLat;
            quote.fromLng = template.fromLng;
            quote.toLat = template.toLat;
            quote.toLng = template.toLng;
            quote.km = km;
            quote.price = Math.round((product.base + product.perKm * km) * 100) / 100.0;
            quotes.put(quote.id, quote);
            offers.add(quoteJson(quote));
        }
        return Reply.json(offers);
    }

    private JsonObject quoteJson(Quote quote) {
        JsonObject json = new JsonObject();
        json.addProperty("bookingURL", quickUrl(quote));
        json.addProperty("tripUpdateURL", updateUrl(quote));
        json.addProperty("title", quote.product.title);
        json.addProperty("subtitle", quote.product.subtitle);
        json.addProperty("bookingTitle", "Request " + quote.product.title);
        json.addProperty("priceString", String.format(Locale.US, "$%.2f", quote.price));
        json.addProperty("price", quote.price);
        json.addProperty("USDPrice", quote.price);
        json.addProperty("ETA", quote.product.etaSeconds);
        return json;
    }

    /** Books the quick booking's ride when the form carries a Lyft token this server gave out. */
    private Reply book(String quoteId, Map<String, String> input) {
        Quote quote = quotes.get(quoteId);
        if (quote == null) {
            return Reply.error(404, "No such quick booking");
        }
        if (!accessTokens.containsKey(String.valueOf(input.get("access_token")))) {
            return refusal("Sign in to Lyft to book this ride");
        }
        if (rides.containsKey(quoteId)) {
            return refusal("This ride is already booked");
        }
        Ride ride = new Ride();
        ride.quote = quote;
        ride.bookedAt = now();
        rides.put(quoteId, ride);
        if (quote.tripKey != null) {
            ridesByTrip.put(quote.tripKey, ride);
        }
        lastRideId = quoteId;
        return Reply.json(form(quote.product.title + " booked", "Done", updateUrl(quote), updateUrl(quote),
                group("Booking", stringField("status", "Status", status(ride), false))));
    }

    /** The ride as a trip update: one trip of one segment, from pick-up to drop-off. */
    private JsonObject rideUpdate(Quote quote, Ride ride) {
        JsonObject segment = new JsonObject();
        segment.add("from", point(quote.fromLat, quote.fromLng, null));
        segment.add("to", point(quote.toLat, quote.toLng, null));
        fillSegment(segment, quote, ride);
        JsonArray segments = new JsonArray();
        segments.add(segment);
        JsonObject trip = new JsonObject();
        trip.addProperty("updateURL", updateUrl(quote));
        trip.add("segments", segments);
        JsonArray trips = new JsonArray();
        trips.add(trip);
        JsonObject group = new JsonObject();
        group.add("trips", trips);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject update = new JsonObject();
        update.add("groups", groups);
        return update;
    }

    private void fillSegment(JsonObject segment, Quote quote, Ride ride) {
        JsonObject booking = segment.has("booking") ? segment.getAsJsonObject("booking") : new JsonObject();
        if (!booking.has("title")) {
            booking.addProperty("title", quote.product.title);
        }
        segment.remove("realtimeVehicle");
        if (ride != null) {
            booking.add("confirmation", confirmation(ride));
            if ("confirmed".equals(status(ride))) {
                JsonObject vehicle = new JsonObject();
                vehicle.addProperty("id", quote.product.vehicleId);
                vehicle.add("location", driverLocation(ride));
                segment.add("realtimeVehicle", vehicle);
            }
        }
        segment.add("booking", booking);
        segment.add("realtimeVehicleAlternatives", alternatives(quote.fromLat, quote.fromLng));
    }

    private JsonObject confirmation(Ride ride) {
        String status = status(ride);
        String title = "pending".equals(status) ? "Finding your driver"
                : "confirmed".equals(status) ? "Driver on the way"
                : "droppedOff".equals(status) ? "Arrived" : "Canceled";
        JsonObject statusJson = new JsonObject();
        statusJson.addProperty("title", title);
        statusJson.addProperty("value", status);
        JsonObject confirmation = new JsonObject();
        confirmation.add("status", statusJson);
        JsonArray actions = new JsonArray();
        boolean beforePickUp = elapsedSeconds(ride) < PENDING_SECONDS + ride.quote.product.etaSeconds;
        if (("pending".equals(status) || "confirmed".equals(status)) && beforePickUp) {
            JsonObject cancel = new JsonObject();
            cancel.addProperty("title", "Cancel ride");
            cancel.addProperty("isDestructive", true);
            cancel.addProperty("internalURL", server.url() + "booking/rides/" + ride.quote.id + "/cancel");
            actions.add(cancel);
        }
        if ("confirmed".equals(status)) {
            JsonObject call = new JsonObject();
            call.addProperty("title", "Call driver");
            call.addProperty("externalURL", "tel:+15550100");
            actions.add(call);
        }
        if ("droppedOff".equals(status)) {
            JsonObject rate = new JsonObject();
            rate.addProperty("title", "Rate your ride");
            rate.addProperty("type", "RATE");
            rate.addProperty("internalURL", rateUrl(ride.quote));
            actions.add(rate);
        }
        confirmation.add("actions", actions);
        if ("confirmed".equals(status) || "droppedOff".equals(status)) {
            String[] drivers = {"Maria", "Ken", "Priya", "Tom"};
            JsonObject provider = new JsonObject();
            provider.addProperty("title", drivers[Integer.parseInt(ride.quote.id) % drivers.length]);
            provider.addProperty("subtitle", "4.8");
            JsonObject vehicle = new JsonObject();
            vehicle.addProperty("title", "Toyota Prius");
            vehicle.addProperty("subtitle", "LGO" + (1000 + Integer.parseInt(ride.quote.id)));
            confirmation.add("provider", provider);
            confirmation.add("vehicle", vehicle);
        }
        return confirmation;
    }

    /** canceled, pending for a while after booking, confirmed until drop-off, then droppedOff. */
    private String status(Ride ride) {
        long elapsed = elapsedSeconds(ride);
        if (ride.canceled) {
            return "canceled";
        } else if (elapsed < PENDING_SECONDS) {
            return "pending";
        } else if (elapsed < PENDING_SECONDS + ride.quote.product.etaSeconds + rideSeconds(ride.quote)) {
            return "confirmed";
        }
        return "droppedOff";
    }

    /** The driver comes from about a kilometre away to the pick-up, then drives to the drop-off. */
    private JsonObject driverLocation(Ride ride) {
        double t = elapsedSeconds(ride) - PENDING_SECONDS;
        int eta = ride.quote.product.etaSeconds;
        Quote quote = ride.quote;
        double fromLat;
        double fromLng;
        double toLat;
        double toLng;
        double fraction;
        if (t < eta) {
            fromLat = quote.fromLat + 0.009;
            fromLng = quote.fromLng + 0.009;
            toLat = quote.fromLat;
            toLng = quote.fromLng;
            fraction = t / eta;
        } else {
            fromLat = quote.fromLat;
            fromLng = quote.fromLng;
            toLat = quote.toLat;
            toLng = quote.toLng;
            fraction = Math.min(1, (t - eta) / rideSeconds(quote));
        }
        int bearing = (int) ((Math.toDegrees(Math.atan2(toLng - fromLng, toLat - fromLat)) + 360) % 360);
        return point(fromLat + (toLat - fromLat) * fraction, fromLng + (toLng - fromLng) * fraction, bearing);
    }

    /** Three cars of each kind circling slowly near the pick-up. */
    private JsonArray alternatives(double lat, double lng) {
        JsonArray vehicles = new JsonArray();
        long turn = now() / 10000;
        for (int p = 0; p < PRODUCTS.length; p++) {
            for (int k = 0; k < 3; k++) {
                double angle = Math.toRadians((k * 120 + p * 40 + turn * 5) % 360);
                double radius = 0.002 + 0.001 * k;
                JsonObject vehicle = new JsonObject();
                vehicle.addProperty("id", PRODUCTS[p].vehicleId);
                vehicle.add("location", point(lat + radius * Math.cos(angle), lng + radius * Math.sin(angle),
                        (int) ((Math.toDegrees(angle) + 90) % 360)));
                vehicles.add(vehicle);
            }
        }
        return vehicles;
    }

    private static JsonObject point(double lat, double lng, Integer bearing) {
        JsonObject point = new JsonObject();
        point.addProperty("lat", lat);
        point.addProperty("lng", lng);
        if (bearing != null) {
            point.addProperty("bearing", bearing);
        }
        return point;
    }

    private long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    private long elapsedSeconds(Ride ride) {
        return (now() - ride.bookedAt) / 1000;
    }

    private static double rideSeconds(Quote quote) {
        return Math.max(60, quote.km / RIDE_SPEED_KMH * 3600);
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String signInUrl() {
        return server.url() + "booking/lyft/signin";
    }

    private String quickUrl(Quote quote) {
        return server.url() + "booking/lyft/quick/" + quote.id;
    }

    private String updateUrl(Quote quote) {
        return server.url() + "booking/rides/" + quote.id + "/update";
    }

    private String rateUrl(Quote quote) {
        return server.url() + "booking/rides/" + quote.id + "/rate";
    }

    /**
     * A Lyft OAuth form: its value is the provider's name, its link is the sign-in page with the
     * form's own URL as state, and its hidden fields take the token.
     */
    private JsonObject oauthForm(String title, String url, String actionTitle, JsonArray groups) {
        groups.add(group("Lyft account",
                stringField("access_token", "Access token", null, true),
                stringField("refresh_token", "Refresh token", null, true),
                stringField("expires_in", "Expires in", null, true)));
        JsonObject form = form(title, actionTitle, url, null);
        form.addProperty("value", PROVIDER);
        form.addProperty("oauthLink", server.url() + "booking/oauth/authorize?provider=" + PROVIDER
                + "&state=" + encode(url));
        form.add("form", groups);
        return form;
    }

    private static JsonObject form(String title, String actionTitle, String actionUrl, String refreshUrl,
                                   JsonObject... groups) {
        JsonObject action = new JsonObject();
        action.addProperty("title", actionTitle);
        action.addProperty("url", actionUrl);
        JsonObject form = new JsonObject();
        form.addProperty("title", title);
        form.add("action", action);
        if (refreshUrl != null) {
            form.addProperty("refreshURLForSourceObject", refreshUrl);
        }
        JsonArray groupArray = new JsonArray();
        for (JsonObject group : groups) {
            groupArray.add(group);
        }
        form.add("form", groupArray);
        return form;
    }

    private static JsonObject group(String title, JsonObject... fields) {
        JsonArray fieldArray = new JsonArray();
        for (JsonObject field : fields) {
            fieldArray.add(field);
        }
        JsonObject group = new JsonObject();
        group.addProperty("title", title);
        group.add("fields", fieldArray);
        return group;
    }

    private static JsonObject stringField(String id, String title, String value, boolean hidden) {
        JsonObject field = new JsonObject();
        field.addProperty("type", "string");
        field.addProperty("id", id);
        field.addProperty("title", title);
        field.addProperty("value", value);
        field.addProperty("hidden", hidden);
        return field;
    }

    private static JsonObject stepperField(String id, String title, int value) {
        JsonObject field = new JsonObject();
        field.addProperty("type", "stepper");
        field.addProperty("id", id);
        field.addProperty("title", title);
        field.addProperty("value", value);
        return field;
    }

    /** A form refused by Lyft: {"title": "Lyft", "error": ...} with 401. */
    private static Reply refusal(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("title", "Lyft");
        error.addProperty("error", message);
        return Reply.json(401, error);
    }

    /** The answers of a posted form, {"input": [{"id": ..., "value": ...}]}, by field id. */
    private static Map<String, String> input(Request request) {
        Map<String, String> values = new HashMap<>();
        JsonObject body = request.json();
        if (body.has("input") && body.get("input").isJsonArray()) {
            for (JsonElement element : body.getAsJsonArray("input")) {
                JsonObject field = element.getAsJsonObject();
                JsonElement value = field.get("value");
                values.put(field.get("id").getAsString(),
                        value == null || value.isJsonNull() ? null : value.getAsString());
            }
        }
        return values;
    }

    private static Map<String, String> formEncoded(String body) {
        Map<String, String> values = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return values;
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
