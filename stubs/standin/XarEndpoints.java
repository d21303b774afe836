// Stand-in for the ride server's ride-sharing API: ride offers, searches, ride requests (a
// traveller asking a driver), traveller requests (a driver asking a traveller) and bookings, kept
// in memory. A search and an offer match when the search's start and end each lie within 2 km of
// the offer's straight route, in the route's direction, and the pickup falls within an hour of
// the search's time. Users are told apart by the userToken header (see XarAccountEndpoints).
// A user is sent a push on a new request on their offer, on their request accepted or declined
// and on a ride the other party cancelled.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.XarAccountEndpoints.User;

public class XarEndpoints {

    private static final double NEAR_METRES = 2000;
    private static final int NEAR_SECONDS = 3600;
    private static final double METRES_PER_DEGREE = 6371000 * Math.PI / 180;
    private static final double SPEED_METRES_PER_SECOND = 40 / 3.6;

    private static final String PENDING = "Pending";
    private static final String ACCEPTED = "Accepted";
    private static final String CLOSED = "Closed";

    private static class Offer {
        int id;
        User driver;
        JsonObject source;
        JsonObject destination;
        int beginTime;
        int seats;
        boolean active = true;
    }

    /** A search is active while the traveller waits on it; listed once it has been kept. */
    private static class Search {
        int id;
        User traveller;
        JsonObject source;
        JsonObject destination;
        int time;
        int seats;
        boolean active;
        boolean listed;
    }

    /** A ride request when the traveller asks, a traveller request when the driver asks. */
    private static class Proposal {
        int id;
        Offer offer;
        Search search;
        boolean byTraveller;
        int pickupTime;
        String status = PENDING;
    }

    private static class Booking {
        int id;
        Offer offer;
        Search search;
        JsonObject pickup;
        JsonObject dropoff;
        int pickupTime;
        int seats;
        boolean active = true;
    }

    private final XarAccountEndpoints accounts;
    private final List<Offer> offers = new ArrayList<>();
    private final List<Search> searches = new ArrayList<>();
    private final List<Proposal> proposals = new ArrayList<>();
    private final List<Booking> bookings = new ArrayList<>();

    private XarEndpoints(XarAccountEndpoints accounts) {
        this.accounts = accounts;
    }

    public static void register(StandInServer server) {
        new XarEndpoints(XarAccountEndpoints.of(server)).registerEndpoints(server);
    }

    /** An error as the ride-sharing API gives it: {"message": text}. */
    static Reply message(int status, String text) {
        JsonObject json = new JsonObject();
        json.addProperty("message", text);
        return Reply.json(status, json);
    }

    /** A handler for a logged-in user, run under the account store's lock. */
    private abstract class UserHandler implements StandInServer.Handler {
        abstract Reply handle(Request request, User user);

        @Override
        public Reply handle(Request request) {
            synchronized (accounts) {
                User user = accounts.userFor(request);
                return user == null ? message(401, "Not logged in") : handle(request, user);
            }
        }
    }

    private void registerEndpoints(StandInServer server) {
        server.on("POST", "/RideOffer", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                JsonObject body = request.json();
                Offer offer = new Offer();
                offer.driver = user;
                offer.source = point(body, "Source");
                offer.destination = point(body, "Destination");
                Integer beginTime = integer(body, "BeginTime");
                Integer seats = integer(body, "AvailableSeats");
                if (offer.source == null || offer.destination == null || beginTime == null
                        || seats == null || seats < 1) {
                    return message(400, "Source, Destination, BeginTime and AvailableSeats are needed");
                }
                offer.beginTime = beginTime;
                offer.seats = seats;
                offer.id = offers.size() + 1;
                offers.add(offer);
                JsonArray travellers = new JsonArray();
                for (Search search : searchesFor(offer)) {
                    JsonObject item = leg(search, match(offer, search));
                    item.addProperty("RideRequestId", search.id);
                    item.add("TravellerInfo", accounts.xarUser(search.traveller));
                    travellers.add(item);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("RideOfferId", offer.id);
                reply.add("RideRequests", travellers);
                return Reply.json(reply);
            }
        });
        server.on("GET", "/RideOffer", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                List<Offer> mine = new ArrayList<>();
                for (Offer offer : offers) {
                    if (offer.driver == user
                            && passes(request.query.get("Status"), offer.active, offer.beginTime)
                            && passes(request.query.get("Active"), offer.active, offer.beginTime)) {
                        mine.add(offer);
                    }
                }
                Collections.sort(mine, new Comparator<Offer>() {
                    @Override
                    public int compare(Offer a, Offer b) {
                        return Integer.compare(a.beginTime, b.beginTime);
                    }
                });
                int start = Math.max(0, intQuery(request, "StartIndex", 0));
                int end = Math.min(mine.size(), start + Math.max(0, intQuery(request, "Count", 15)));
                JsonArray page = new JsonArray();
                for (int i = start; i < end; i++) {
                    page.add(offerJson(mine.get(i)));
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("TotalCount", mine.size());
                reply.addProperty("StartIndex", start);
                reply.addProperty("EndIndex", start + page.size() - 1);
                reply.add("RideOffer", page);
                return Reply.json(reply);
            }
        });
        server.on("GET", "/RideOffer/(\\d+)", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                Offer offer = offer(request.param(0));
                if (offer == null || offer.driver != user) {
                    return message(404, "No such ride offer");
                }
                return Reply.json(offerJson(offer));
            }
        });
        server.on("PUT", "/RideOffer/(\\d+)", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                Offer offer = offer(request.param(0));
                if (offer == null || offer.driver != user) {
                    return message(404, "No such ride offer");
                }
                JsonObject body = request.json();
                String action = XarAccountEndpoints.str(body, "Action");
                if ("cancel".equals(action)) {
                    offer.active = false;
                    for (Booking booking : bookings) {
                        if (booking.offer == offer && booking.active) {
                            cancel(booking, user);
                        }
                    }
                    for (Proposal proposal : proposals) {
                        if (proposal.offer == offer && PENDING.equals(proposal.status)) {
                            proposal.status = CLOSED;
                        }
                    }
                    return XarAccountEndpoints.empty();
                }
                Integer seats = integer(body, "AvailableSeats");
                if (!"update".equals(action) || seats == null || seats < 0 || !offer.active) {
                    return message(400, "Action cancel, or update with AvailableSeats, is needed");
                }
                offer.seats = offer.seats - freeSeats(offer) + seats;
                return XarAccountEndpoints.empty();
            }
        });
        server.on("POST", "/Search", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                JsonObject body = request.json();
                Search search = new Search();
                search.traveller = user;
                search.source = point(body, "Source");
                search.destination = point(body, "Destination");
                Integer time = integer(body, "Time");
                Integer seats = integer(body, "Seats");
                if (search.source == null || search.destination == null || time == null) {
                    return message(400, "Source, Destination and Time are needed");
                }
                search.time = time;
                search.seats = seats != null && seats > 0 ? seats : 1;
                search.active = XarAccountEndpoints.bool(body, "Active", false);
                search.listed = search.active;
                search.id = searches.size() + 1;
                searches.add(search);
                JsonArray options = new JsonArray();
                for (Offer offer : offersFor(search)) {
                    Proposal match = match(offer, search);
                    JsonObject option = new JsonObject();
                    option.addProperty("RideOptionId", offer.id);
                    option.add("RideInfo", rideInfo(offer));
                    option.add("PickupPoint", search.source);
                    option.add("DropoffPoint", search.destination);
                    option.addProperty("PickupTime", match.pickupTime);
                    option.addProperty("DropOffTime", dropoffTime(offer, search));
                    options.add(option);
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("SearchId", search.id);
                reply.add("RideOption", options);
                return Reply.json(reply);
            }
        });
        server.on("GET", "/Search", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                JsonArray list = new JsonArray();
                for (Search search : searches) {
                    if (search.traveller == user && search.listed) {
                        list.add(searchJson(search));
                    }
                }
                JsonObject reply = new JsonObject();
                reply.add("Search", list);
                return Reply.json(reply);
            }
        });
        server.on("GET", "/Search/(\\d+)", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                Search search = search(request.param(0));
                if (search == null || search.traveller != user) {
                    return message(404, "No such search");
                }
                return Reply.json(searchJson(search));
            }
        });
        server.on("PUT", "/Search/(\\d+)", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                Search search = search(request.param(0));
                if (search == null || search.traveller != user) {
                    return message(404, "No such search");
                }
                Boolean keep = confirmation(request.json());
                if (keep == null) {
                    return message(400, "ConfirmationRequest is needed");
                }
                if (keep) {
                    search.active = true;
                    search.listed = true;
                    return XarAccountEndpoints.empty();
                }
                search.active = false;
                for (Booking booking : bookings) {
                    if (booking.search == search && booking.active) {
                        cancel(booking, user);
                    }
                }
                closeProposals(search);
                return XarAccountEndpoints.empty();
            }
        });
        server.on("POST", "/RideRequest", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                JsonObject body = request.json();
                Search search = search(String.valueOf(integer(body, "SearchId")));
                if (search == null || search.traveller != user) {
                    return message(404, "No such search");
                }
                int made = 0;
                for (Integer offerId : ids(body, "RideOptionList", "RideOptionId")) {
                    Offer offer = offer(String.valueOf(offerId));
                    if (offer != null && offersFor(search).contains(offer)) {
                        propose(offer, search, true);
                        push(offer.driver, "New ride request", user, "asks to ride with you", search);
                        made++;
                    }
                }
                if (made == 0) {
                    return message(400, "None of these rides is available");
                }
                search.active = true;
                search.listed = true;
                return XarAccountEndpoints.empty();
            }
        });
        server.on("POST", "/TravellerRequest", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                JsonObject body = request.json();
                Offer offer = offer(String.valueOf(integer(body, "RideOfferId")));
                if (offer == null || offer.driver != user) {
                    return message(404, "No such ride offer");
                }
                int made = 0;
                for (Integer searchId : ids(body, "RideRequestList", "RideRequestId")) {
                    Search search = search(String.valueOf(searchId));
                    if (search != null && searchesFor(offer).contains(search)) {
                        propose(offer, search, false);
                        made++;
                    }
                }
                return made == 0 ? message(400, "None of these travellers is available")
                        : XarAccountEndpoints.empty();
            }
        });
        server.on("PUT", "/RideRequest/(\\d+)", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                return answer(proposal(request.param(0), true), user, request.json());
            }
        });
        server.on("PUT", "/TravellerRequest/(\\d+)", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                return answer(proposal(request.param(0), false), user, request.json());
            }
        });
        server.on("PUT", "/Booking/(\\d+)", new UserHandler() {
            @Override
            Reply handle(Request request, User user) {
                Booking booking = null;
                for (Booking each : bookings) {
                    if (String.valueOf(each.id).equals(request.param(0))) {
                        booking = each;
                    }
                }
                if (booking == null || booking.offer.driver != user && booking.search.traveller != user) {
                    return message(404, "No such booking");
                }
                if (!booking.active) {
                    return message(409, "This booking is cancelled");
                }
                JsonObject body = request.json();
                String action = XarAccountEndpoints.str(body, "Action");
                if ("cancel".equals(action)) {
                    cancel(booking, user);
                    return XarAccountEndpoints.empty();
                }
                if (!"update".equals(action)) {
                    return message(400, "Action cancel or update is needed");
                }
                Integer seats = integer(body, "Seats");
                if (seats != null && (seats < 1 || seats > freeSeats(booking.offer) + booking.seats)) {
                    return message(400, "Not enough seats");
                }
                if (seats != null) {
                    booking.seats = seats;
                }
                if (point(body, "PickupPoint") != null) {
                    booking.pickup = point(body, "PickupPoint");
                }
                if (point(body, "DropoffPoint") != null) {
                    booking.dropoff = point(body, "DropoffPoint");
                }
                if (integer(body, "PickupTime") != null) {
                    booking.pickupTime = integer(body, "PickupTime");
                }
                return XarAccountEndpoints.empty();
            }
        });
    }

    /**
     * Confirms or refuses a pending request. The side that was asked confirms, which makes a
     * booking; either side can refuse or withdraw.
     */
    private Reply answer(Proposal proposal, User user, JsonObject body) {
        if (proposal == null || proposal.offer.driver != user && proposal.search.traveller != user) {
            return message(404, "No such request");
        }
        Boolean confirm = confirmation(body);
        if (confirm == null) {
            return message(400, "ConfirmationRequest is needed");
        }
        User asked = proposal.byTraveller ? proposal.offer.driver : proposal.search.traveller;
        if (confirm && asked != user) {
            return message(403, "Only the one asked can confirm");
        }
        if (!PENDING.equals(proposal.status)) {
            return message(401, "This request is no longer available");
        }
        User asker = proposal.byTraveller ? proposal.search.traveller : proposal.offer.driver;
        if (!confirm) {
            proposal.status = CLOSED;
            if (asked == user) {
                push(asker, "Ride request declined", user, "declined your request for the ride", proposal.search);
            }
            return XarAccountEndpoints.empty();
        }
        if (!proposal.offer.active || freeSeats(proposal.offer) < proposal.search.seats
                || activeBooking(proposal.search) != null) {
            proposal.status = CLOSED;
            return message(401, "This request is no longer available");
        }
        Booking booking = new Booking();
        booking.id = bookings.size() + 1;
        booking.offer = proposal.offer;
        booking.search = proposal.search;
        booking.pickup = proposal.search.source;
        booking.dropoff = proposal.search.destination;
        booking.pickupTime = proposal.pickupTime;
        booking.seats = proposal.search.seats;
        bookings.add(booking);
        closeProposals(proposal.search);
        proposal.status = ACCEPTED;
        push(asker, "Ride request accepted", user, "accepted your request for the ride", proposal.search);
        return XarAccountEndpoints.empty();
    }

    /** Cancels a booking and tells the other party. */
    private void cancel(Booking booking, User by) {
        booking.active = false;
        push(by == booking.offer.driver ? booking.search.traveller : booking.offer.driver, "Ride cancelled", by,
                "cancelled the ride", booking.search);
    }

    /** Pushes to a user what another did, e.g. "Tia Test asks to ride with you from A to B." */
    private void push(User to, String title, User by, String did, Search search) {
        accounts.push(to, title, by.givenName + " " + by.surname + " " + did + " from "
                + XarAccountEndpoints.str(search.source, "Name", "") + " to "
                + XarAccountEndpoints.str(search.destination, "Name", "") + ".");
    }

    private void propose(Offer offer, Search search, boolean byTraveller) {
        Proposal proposal = new Proposal();
        proposal.id = proposals.size() + 1;
        proposal.offer = offer;
        proposal.search = search;
        proposal.byTraveller = byTraveller;
        proposal.pickupTime = match(offer, search).pickupTime;
        proposals.add(proposal);
    }

    private void closeProposals(Search search) {
        for (Proposal proposal : proposals) {
            if (proposal.search == search && PENDING.equals(proposal.status)) {
                proposal.status = CLOSED;
            }
        }
    }

    /** Offers a traveller can still ask: active, with seats, matching and not asked before. */
    private List<Offer> offersFor(Search search) {
        List<Offer> list = new ArrayList<>();
        for (Offer offer : offers) {
            if (offer.active && freeSeats(offer) >= search.seats && match(offer, search) != null
                    && !proposed(offer, search)) {
                list.add(offer);
            }
        }
        return list;
    }

    /** Searches a driver can still ask: waiting, unbooked, matching and not asked before. */
    private List<Search> searchesFor(Offer offer) {
        List<Search> list = new ArrayList<>();
        for (Search search : searches) {
            if (offer.active && search.active && activeBooking(search) == null
                    && freeSeats(offer) >= search.seats && match(offer, search) != null
                    && !proposed(offer, search)) {
                list.add(search);
            }
        }
        return list;
    }

    private boolean proposed(Offer offer, Search search) {
        for (Proposal proposal : proposals) {
            if (proposal.offer == offer && proposal.search == search) {
                return true;
            }
        }
        return false;
    }

    /**
     * Where a search meets an offer's route, as a proposal holding the pickup time; null when the
     * search's points are not near the route in its direction, the pickup is not within an hour
     * of the search's time, or the pickup has passed.
     */
    private static Proposal match(Offer offer, Search search) {
        if (offer.driver == search.traveller) {
            return null;
        }
        double[] end = metres(offer.destination, offer.source);
        double[] from = metres(search.source, offer.source);
        double[] to = metres(search.destination, offer.source);
        double fromAlong = along(from, end);
        double toAlong = along(to, end);
        if (fromAlong > toAlong || off(from, end, fromAlong) > NEAR_METRES
                || off(to, end, toAlong) > NEAR_METRES) {
            return null;
        }
        Proposal match = new Proposal();
        match.pickupTime = offer.beginTime + (int) Math.round(fromAlong * routeSeconds(end));
        if (Math.abs(match.pickupTime - search.time) > NEAR_SECONDS || match.pickupTime < now()) {
            return null;
        }
        return match;
    }

    private static int dropoffTime(Offer offer, Search search) {
        double[] end = metres(offer.destination, offer.source);
        double[] to = metres(search.destination, offer.source);
        return offer.beginTime + (int) Math.round(along(to, end) * routeSeconds(end));
    }

    private static double routeSeconds(double[] end) {
        return Math.hypot(end[0], end[1]) / SPEED_METRES_PER_SECOND;
    }

    /** A point in metres east and north of origin. */
    private static double[] metres(JsonObject point, JsonObject origin) {
        double latitude = origin.get("Latitude").getAsDouble();
        return new double[] {
                (point.get("Longitude").getAsDouble() - origin.get("Longitude").getAsDouble())
                        * Math.cos(Math.toRadians(latitude)) * METRES_PER_DEGREE,
                (point.get("Latitude").getAsDouble() - latitude) * METRES_PER_DEGREE};
    }

    /** How far along the route from (0, 0) to end the point is closest, from 0 to 1. */
    private static double along(double[] point, double[] end) {
        double length2 = end[0] * end[0] + end[1] * end[1];
        if (length2 == 0) {
            return 0;
        }
        return Math.max(0, Math.min(1, (point[0] * end[0] + point[1] * end[1]) / length2));
    }

    private static double off(double[] point, double[] end, double along) {
        return Math.hypot(point[0] - along * end[0], point[1] - along * end[1]);
    }

    private int freeSeats(Offer offer) {
        int free = offer.seats;
        for (Booking booking : bookings) {
            if (booking.offer == offer && booking.active) {
                free -= booking.seats;
            }
        }
        return free;
    }

    private Booking activeBooking(Search search) {
        for (Booking booking : bookings) {
            if (booking.search == search && booking.active) {
                return booking;
            }
        }
        return null;
    }

    private JsonObject offerJson(Offer offer) {
        JsonObject json = new JsonObject();
        json.addProperty("RideOfferId", offer.id);
        json.add("Source", offer.source);
        json.add("Destination", offer.destination);
        json.addProperty("BeginTime", offer.beginTime);
        json.addProperty("AvailableSeats", freeSeats(offer));
        json.addProperty("Active", offer.active);
        JsonArray booked = new JsonArray();
        for (Booking booking : bookings) {
            if (booking.offer == offer && booking.active) {
                booked.add(bookingJson(booking, false));
            }
        }
        JsonArray rideRequests = new JsonArray();
        JsonArray travellerRequests = new JsonArray();
        for (Proposal proposal : proposals) {
            if (proposal.offer == offer && PENDING.equals(proposal.status)) {
                JsonObject item = leg(proposal.search, proposal);
                item.addProperty("RideRequestId", proposal.id);
                item.add("TravellerInfo", accounts.xarUser(proposal.search.traveller));
                if (proposal.byTraveller) {
                    rideRequests.add(item);
                } else {
                    item.addProperty("TravellerRequestId", proposal.id);
                    item.addProperty("Status", PENDING);
                    travellerRequests.add(item);
                }
            }
        }
        JsonArray available = new JsonArray();
        for (Search search : searchesFor(offer)) {
            JsonObject item = leg(search, match(offer, search));
            item.addProperty("RequestId", search.id);
            item.add("TravellerInfo", accounts.xarUser(search.traveller));
            available.add(item);
        }
        json.add("BookingList", wrap("Booking", booked));
        json.add("PendingRideRequestList", wrap("PendingRideRequest", rideRequests));
        json.add("PendingTravllerRequestList", wrap("PendingTravellerRequest", travellerRequests));
        json.add("AvailableTravellers", wrap("AvailableTraveller", available));
        return json;
    }

    private JsonObject searchJson(Search search) {
        JsonObject json = new JsonObject();
        json.addProperty("SearchId", search.id);
        json.add("Source", search.source);
        json.add("Destination", search.destination);
        json.addProperty("Time", search.time);
        json.addProperty("Active", search.active);
        json.addProperty("Seats", search.seats);
        Booking booking = activeBooking(search);
        if (booking != null) {
            json.add("Booking", bookingJson(booking, true));
        }
        JsonArray rideRequests = new JsonArray();
        JsonArray travellerRequests = new JsonArray();
        for (Proposal proposal : proposals) {
            if (proposal.search == search && PENDING.equals(proposal.status)) {
                JsonObject item = leg(search, proposal);
                item.addProperty("Status", PENDING);
                item.add("RideOffer", rideInfo(proposal.offer));
                if (proposal.byTraveller) {
                    item.addProperty("RideRequestId", proposal.id);
                    item.add("TravellerInfo", accounts.xarUser(search.traveller));
                    rideRequests.add(item);
                } else {
                    item.addProperty("TravellerRequestId", proposal.id);
                    travellerRequests.add(item);
                }
            }
        }
        JsonArray available = new JsonArray();
        if (search.active && booking == null) {
            for (Offer offer : offersFor(search)) {
                JsonObject item = leg(search, match(offer, search));
                item.addProperty("RideRequestId", offer.id);
                item.add("RideOffer", rideInfo(offer));
                available.add(item);
            }
        }
        json.add("RideRequests", wrap("RideRequest", rideRequests));
        json.add("TravellerRequests", wrap("TravellerRequest", travellerRequests));
        json.add("AvailableRides", wrap("RideRequest", available));
        return json;
    }

    /** The offer as a traveller sees it, with its driver. */
    private JsonObject rideInfo(Offer offer) {
        JsonObject json = new JsonObject();
        json.addProperty("RideOfferId", offer.id);
        json.addProperty("BeginTime", offer.beginTime);
        json.addProperty("AvailableSeats", freeSeats(offer));
        json.add("Source", offer.source);
        json.add("Destination", offer.destination);
        json.add("DriverInfo", accounts.xarUser(offer.driver));
        return json;
    }

    /** The driver sees the traveller of a booking; the traveller also gets the ride and driver. */
    private JsonObject bookingJson(Booking booking, boolean withRideInfo) {
        JsonObject json = new JsonObject();
        json.addProperty("id", booking.id);
        json.add("PickupPoint", booking.pickup);
        json.add("DropoffPoint", booking.dropoff);
        json.addProperty("PickupTime", booking.pickupTime);
        json.addProperty("Seats", booking.seats);
        json.add("Traveller", accounts.xarUser(booking.search.traveller));
        json.addProperty("Active", booking.active);
        if (withRideInfo) {
            json.add("RideInfo", rideInfo(booking.offer));
        }
        return json;
    }

    /** The traveller's part of a ride: pickup and drop-off at the search's points. */
    private static JsonObject leg(Search search, Proposal match) {
        JsonObject json = new JsonObject();
        json.add("PickupPoint", search.source);
        json.add("DropoffPoint", search.destination);
        json.addProperty("PickupTime", match.pickupTime);
        json.addProperty("Seats", search.seats);
        return json;
    }

    private static JsonObject wrap(String key, JsonArray list) {
        JsonObject json = new JsonObject();
        json.add(key, list);
        return json;
    }

    private Offer offer(String id) {
        for (Offer offer : offers) {
            if (String.valueOf(offer.id).equals(id)) {
                return offer;
            }
        }
        return null;
    }

    private Search search(String id) {
        for (Search search : searches) {
            if (String.valueOf(search.id).equals(id)) {
                return search;
            }
        }
        return null;
    }

    private Proposal proposal(String id, boolean byTraveller) {
        for (Proposal proposal : proposals) {
            if (String.valueOf(proposal.id).equals(id) && proposal.byTraveller == byTraveller) {
                return proposal;
            }
        }
        return null;
    }

    /** Y active, N cancelled, P past, F future; A or none takes all. */
    private static boolean passes(String filter, boolean active, int time) {
        if ("Y".equals(filter)) {
            return active;
        } else if ("N".equals(filter)) {
            return !active;
        } else if ("P".equals(filter)) {
            return time < now();
        } else if ("F".equals(filter)) {
            return time >= now();
        }
        return true;
    }

    /** The body's "ConfirmationRequest", or else its first boolean; null when it has none. */
    private static Boolean confirmation(JsonObject body) {
        if (body.has("ConfirmationRequest")) {
            return body.get("ConfirmationRequest").getAsBoolean();
        }
        for (String key : body.keySet()) {
            JsonElement value = body.get(key);
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isBoolean()) {
                return value.getAsBoolean();
            }
        }
        return null;
    }

    /** A map point {Latitude, Longitude, Name}, or null when the body lacks one. */
    private static JsonObject point(JsonObject body, String key) {
        JsonElement element = body.get(key);
        if (element == null || !element.isJsonObject()) {
            return null;
        }
        JsonObject point = element.getAsJsonObject();
        return point.has("Latitude") && point.has("Longitude") ? point : null;
    }

    private static Integer integer(JsonObject body, String key) {
        JsonElement element = body.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsInt();
    }

    private static List<Integer> ids(JsonObject body, String list, String key) {
        List<Integer> ids = new ArrayList<>();
        JsonElement wrapper = body.get(list);
        if (wrapper != null && wrapper.isJsonObject() && wrapper.getAsJsonObject().has(key)) {
            for (JsonElement id : wrapper.getAsJsonObject().getAsJsonArray(key)) {
                ids.add(id.getAsInt());
            }
        }
        return ids;
    }

    private static int intQuery(Request request, String key, int otherwise) {
        String value = request.query.get(key);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }
}
