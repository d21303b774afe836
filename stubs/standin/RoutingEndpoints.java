// Stand-in for the ride server's routing: trips from A to B for each mode of the region holding
// both (none when no region does), worked out from the great-circle distance and each mode's speed,
// fares, CO2 and calories, each trip's moving segments between a departure and an arrival segment
// as the SDK has them; trip updates with live vehicle positions worked out from the current time;
// and the planned-trip reports, kept in memory.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * register builds one instance whose trips map ties each trip id to its legs, so the update and
 * planned-report endpoints answer only for ids that this instance's routing requests produced.
 * Trips and segments draw their ids from one shared counter. route parses the query and calls plan
 * for each mode of the area. plan builds legs through walk and ride, and trip joins them into
 * segments and costs. updated places the live vehicles, both when a trip is made and on each
 * update request, using now(), which advanceTime shifts.
 */
public class RoutingEndpoints {

    /** Every planned-trip report received: {"tripId": id, "report": the posted JSON}. */
    private static final List<JsonObject> PLANNED_TRIP_REPORTS = Collections.synchronizedList(new ArrayList<JsonObject>());

    /** The query of the last routing request received, or null before the first. */
    private static volatile Map<String, String> lastRoutingQuery;

    /** How far the server's clock runs ahead of the real one; it places the live vehicles. */
    private static volatile long clockOffsetMillis;

    private static final double EARTH_RADIUS = 6371000;
    /** Road and footpath distances are longer than the straight line by these factors. */
    private static final double ROAD_FACTOR = 1.3;
    private static final double WALK_FACTOR = 1.2;
    /** Walking speeds in m/s for the app's slow, average and fast settings. */
    private static final double[] WALKING_SPEEDS = {1.0, 1.35, 1.7};
    /** Seconds a hailed car takes to reach the pickup. */
    private static final long PICKUP_WAIT = 300;
    /** Trips of a public transport group: this many departures in a row. */
    private static final int DEPARTURES = 3;
    private static final String LYFT = "ps_tnc_lyft";

    /** A moving leg of a trip, kept so its vehicles can be placed when the trip is updated. */
    private static class Leg {
        final JsonObject segment;
        final RegionEndpoints.Mode mode;
        final List<double[]> points;
        final long start;
        final long end;

        Leg(JsonObject segment, RegionEndpoints.Mode mode, List<double[]> points, long start, long end) {
            this.segment = segment;
            this.mode = mode;
            this.points = points;
            this.start = start;
            this.end = end;
        }
    }

    private static class PlannedTrip {
        final JsonObject trip;
        final List<Leg> legs;

        PlannedTrip(JsonObject trip, List<Leg> legs) {
            this.trip = trip;
            this.legs = legs;
        }
    }

    private final StandInServer server;
    private final Map<Long, PlannedTrip> trips = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(1);

    private RoutingEndpoints(StandInServer server) {
        this.server = server;
    }

    /** A copy of the planned-trip reports received so far, oldest first. */
    public static List<JsonObject> plannedTripReports() {
        synchronized (PLANNED_TRIP_REPORTS) {
            return new ArrayList<>(PLANNED_TRIP_REPORTS);
        }
    }

    /** A copy of the last routing request's query (from, to, departAfter or arriveBefore, tt, wm, ws...). */
    public static Map<String, String> lastRoutingQuery() {
        Map<String, String> query = lastRoutingQuery;
        return query != null ? new HashMap<>(query) : null;
    }

    /** Moves the server's clock on (or back), so that the live vehicles move at once. */
    public static synchronized void advanceTime(long seconds) {
        clockOffsetMillis += seconds * 1000;
    }

    private static long now() {
        return (System.currentTimeMillis() + clockOffsetMillis) / 1000;
    }

    static void register(StandInServer server) {
        final RoutingEndpoints endpoints = new RoutingEndpoints(server);
        server.on("GET", "/routing\\.json", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) {
                return endpoints.route(request);
            }
        });
        server.on("GET", "/trip/update/(\\d+)", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) {
                PlannedTrip trip = endpoints.trips.get(Long.parseLong(request.param(0)));
                if (trip == null) {
                    return StandInServer.Reply.error(404, "unknown trip " + request.param(0));
                }
                return StandInServer.Reply.json(groups(endpoints.updated(trip)));
            }
        });
        server.on("POST", "/trip/planned/(\\d+)", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) {
                if (!endpoints.trips.containsKey(Long.parseLong(request.param(0)))) {
                    return StandInServer.Reply.error(404, "unknown trip " + request.param(0));
                }
                JsonObject report = new JsonObject();
                report.addProperty("tripId", Long.parseLong(request.param(0)));
                report.add("report", request.json());
                PLANNED_TRIP_REPORTS.add(report);
                return StandInServer.Reply.json(new JsonObject());
            }
        });
        server.on("GET", "/booking/flitways", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) {
                return StandInServer.Reply.text(200, "FlitWays ride from " + request.query.get("pickup")
                        + " to " + request.query.get("dropoff") + " at " + request.query.get("time"));
            }
        });
    }

    /**
     * Answers from=lat,lng&to=lat,lng with departAfter or arriveBefore (seconds), wm (maximum
     * walking minutes), ws (walking speed 0-2), co2 (mode:grams per km,...) and avoid (mode ids).
     */
    private StandInServer.Reply route(StandInServer.Request request) {
        lastRoutingQuery = new HashMap<>(request.query);
        double[] from = point(request.query.get("from"));
        double[] to = point(request.query.get("to"));
        if (from == null || to == null) {
            return StandInServer.Reply.error(400, "from and to are needed as lat,lng");
        }
        boolean arriveBy = request.query.containsKey("arriveBefore");
        long time = arriveBy ? Long.parseLong(request.query.get("arriveBefore"))
                : request.query.containsKey("departAfter") ? Long.parseLong(request.query.get("departAfter"))
                : now();
        int walkingSpeed = request.query.containsKey("ws") ? Integer.parseInt(request.query.get("ws")) : 1;
        double walkSpeed = WALKING_SPEEDS[Math.max(0, Math.min(WALKING_SPEEDS.length - 1, walkingSpeed))];
        Map<String, Double> co2 = new HashMap<>();
        if (request.query.get("co2") != null) {
            for (String entry : request.query.get("co2").split(",")) {
                String[] parts = entry.split(":");
                co2.put(parts[0], Double.parseDouble(parts[1]));
            }
        }
        RegionEndpoints.Area area = RegionEndpoints.at(from[0], from[1]);
        JsonArray groups = new JsonArray();
        List<RegionEndpoints.Mode> modes = area.contains(from[0], from[1]) && area.contains(to[0], to[1])
                ? RegionEndpoints.modesWithout(area, request.query.get("avoid")) : new ArrayList<RegionEndpoints.Mode>();
        for (RegionEndpoints.Mode mode : modes) {
            JsonArray groupTrips = new JsonArray();
            for (PlannedTrip trip : plan(area, mode, from, to, arriveBy, time, walkSpeed, co2)) {
                trips.put(trip.trip.get("id").getAsLong(), trip);
                groupTrips.add(trip.trip);
            }
            if (groupTrips.size() > 0) {
                JsonObject group = new JsonObject();
                group.add("trips", groupTrips);
                groups.add(group);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("groups", groups);
        return StandInServer.Reply.json(answer);
    }

    /** The trips by one mode, earliest first; none when the mode does not suit the distance. */
    private List<PlannedTrip> plan(RegionEndpoints.Area area, RegionEndpoints.Mode mode, double[] from, double[] to,
                                   boolean arriveBy, long time, double walkSpeed, Map<String, Double> co2) {
        List<PlannedTrip> planned = new ArrayList<>();
        double distance = distance(from[0], from[1], to[0], to[1]);
        switch (mode.kind) {
            case WALK: {
                long duration = Math.round(distance * WALK_FACTOR / walkSpeed);
                long start = arriveBy ? time - duration - 60 : time;
                List<Leg> legs = new ArrayList<>();
                legs.add(walk(area, from, to, start, walkSpeed));
                planned.add(trip(area, legs, co2));
                break;
            }
            case PUBLIC:
            case BIKE_SHARE: {
                if (distance < 1000) {
                    break;
                }
                // Stops or docks a short walk from each end, on the way.
                double access = Math.min(mode.kind == RegionEndpoints.Kind.PUBLIC ? 400 : 200, distance * 0.15);
                double[] stopA = along(from, to, access / distance);
                double[] stopB = along(from, to, 1 - access / distance);
                long walkA = Math.round(distance(from[0], from[1], stopA[0], stopA[1]) * WALK_FACTOR / walkSpeed);
                long ride = Math.round(distance(stopA[0], stopA[1], stopB[0], stopB[1]) * ROAD_FACTOR / (mode.kmh / 3.6));
                long walkB = Math.round(distance(stopB[0], stopB[1], to[0], to[1]) * WALK_FACTOR / walkSpeed);
                int departures = mode.kind == RegionEndpoints.Kind.PUBLIC ? DEPARTURES : 1;
                long headway = Math.max(1, mode.headway) * 60L;
                for (int k = 0; k < departures; k++) {
                    long departure;
                    if (mode.kind == RegionEndpoints.Kind.BIKE_SHARE) {
                        departure = arriveBy ? time - 60 - walkB - ride : time + walkA;
                    } else if (arriveBy) {
                        // The k-th last departure that arrives before the time.
                        departure = (Math.floorDiv(time - 1 - ride - walkB, headway) - k) * headway;
                    } else {
                        // The k-th departure once the stop is reached.
                        departure = (-Math.floorDiv(-(time + walkA), headway) + k) * headway;
                    }
                    List<Leg> legs = new ArrayList<>();
                    legs.add(walk(area, from, stopA, departure - walkA, walkSpeed));
                    legs.add(ride(area, mode, stopA, stopB, departure, departure + ride, headway));
                    legs.add(walk(area, stopB, to, departure + ride, walkSpeed));
                    planned.add(trip(area, legs, co2));
                }
                break;
            }
            default: {
                if (distance < 300) {
                    break;
                }
                double speed = mode.kmh / 3.6;
                long withoutTraffic = Math.round(distance * ROAD_FACTOR / speed);
                long duration = mode.kind == RegionEndpoints.Kind.CYCLE ? withoutTraffic
                        : Math.round(withoutTraffic * traffic(area, arriveBy ? time - withoutTraffic : time));
                long start = arriveBy ? time - 60 - duration : time + (mode.kind == RegionEndpoints.Kind.HAIL ? PICKUP_WAIT : 0);
                List<Leg> legs = new ArrayList<>();
                Leg leg = ride(area, mode, from, to, start, start + duration, 0);
                if (mode.kind != RegionEndpoints.Kind.CYCLE) {
                    leg.segment.addProperty("durationWithoutTraffic", withoutTraffic);
                }
                legs.add(leg);
                planned.add(trip(area, legs, co2));
                break;
            }
        }
        Collections.sort(planned, new Comparator<PlannedTrip>() {
            @Override
            public int compare(PlannedTrip a, PlannedTrip b) {
                return Long.compare(a.trip.get("depart").getAsLong(), b.trip.get("depart").getAsLong());
            }
        });
        return planned;
    }

    /** A trip of the legs, with its costs and its URLs on this server. */
    private PlannedTrip trip(RegionEndpoints.Area area, List<Leg> legs, Map<String, Double> co2) {
        long id = nextId.getAndIncrement();
        double money = 0;
        double carbon = 0;
        double calories = 0;
        double walkingMinutes = 0;
        JsonArray segments = new JsonArray();
        long depart = legs.get(0).start;
        long arrive = legs.get(legs.size() - 1).end;
        double[] start = legs.get(0).points.get(0);
        double[] end = legs.get(legs.size() - 1).points.get(legs.get(legs.size() - 1).points.size() - 1);
        segments.add(endpoint(area, "departure", "Leave " + name(start), start, depart));
        for (Leg leg : legs) {
            double km = pathLength(leg.points) / 1000 * (leg.mode.kind == RegionEndpoints.Kind.WALK ? WALK_FACTOR : ROAD_FACTOR);
            double gramsPerKm = co2.containsKey(leg.mode.id) ? co2.get(leg.mode.id) : leg.mode.co2PerKm;
            money += leg.mode.baseCost + leg.mode.costPerKm * km;
            carbon += gramsPerKm * km / 1000;
            calories += leg.mode.kcalPerKm * km;
            if (leg.mode.kind == RegionEndpoints.Kind.WALK) {
                walkingMinutes += (leg.end - leg.start) / 60.0;
            }
            if (leg.mode.id.equals(LYFT)) {
                // Quick bookings for the ride are the booking endpoints', tied to this trip.
                double[] a = leg.points.get(0);
                double[] b = leg.points.get(leg.points.size() - 1);
                JsonObject booking = new JsonObject();
                booking.addProperty("title", leg.mode.title);
                booking.addProperty("quickBookingsUrl",
                        BookingEndpoints.of(server).quickBookingsUrl(String.valueOf(id), a[0], a[1], b[0], b[1]));
                leg.segment.add("booking", booking);
            }
            segments.add(leg.segment);
        }
        segments.add(endpoint(area, "arrival", "Arrive at " + name(end), end, arrive));
        double hassle = (legs.size() - 1) * 5 + walkingMinutes;
        JsonObject trip = new JsonObject();
        trip.addProperty("id", id);
        trip.addProperty("depart", depart);
        trip.addProperty("arrive", arrive);
        trip.addProperty("moneyCost", round(money));
        trip.addProperty("carbonCost", round(carbon));
        trip.addProperty("caloriesCost", Math.round(calories));
        trip.addProperty("hassleCost", round(hassle));
        trip.addProperty("weightedScore", round(money + (arrive - depart) / 60.0 * 0.25 + hassle * 0.1));
        trip.addProperty("currencySymbol", area.currency);
        trip.addProperty("updateURL", server.url() + "trip/update/" + id);
        trip.addProperty("plannedURL", server.url() + "trip/planned/" + id);
        trip.add("segments", segments);
        PlannedTrip planned = new PlannedTrip(trip, legs);
        updated(planned);
        return planned;
    }

    /**
     * The departure or arrival segment that opens or closes every trip, as the SDK has them: a
     * point in time at one place, without a mode, shown on the map but not in the summary.
     */
    private JsonObject endpoint(RegionEndpoints.Area area, String type, String action, double[] point, long time) {
        JsonObject segment = new JsonObject();
        segment.addProperty("id", nextId.getAndIncrement());
        segment.addProperty("action", action);
        segment.addProperty("startTime", time);
        segment.addProperty("endTime", time);
        segment.add("location", location(point));
        segment.addProperty("type", type);
        segment.addProperty("visibility", "on map");
        segment.addProperty("timeZone", area.timeZone);
        return segment;
    }

    private static String name(double[] point) {
        return String.format(Locale.US, "%.5f, %.5f", point[0], point[1]);
    }

    private Leg walk(RegionEndpoints.Area area, double[] a, double[] b, long start, double walkSpeed) {
        long end = start + Math.round(distance(a[0], a[1], b[0], b[1]) * WALK_FACTOR / walkSpeed);
        Leg leg = leg(area, RegionEndpoints.WALK, a, b, start, end, "Walk<DURATION>");
        JsonObject street = new JsonObject();
        street.addProperty("name", "Footpath");
        street.addProperty("encodedWaypoints", encode(leg.points));
        JsonArray streets = new JsonArray();
        streets.add(street);
        leg.segment.add("streets", streets);
        return leg;
    }

    /** A leg by a vehicle; a public transport leg carries its service and a live vehicle. */
    private Leg ride(RegionEndpoints.Area area, RegionEndpoints.Mode mode, double[] a, double[] b, long start, long end, long headway) {
        String action;
        if (mode.kind == RegionEndpoints.Kind.DRIVE && mode.id.startsWith("me_car") && !mode.id.contains("-")) {
            action = "Drive<DURATION>";
        } else if (mode.kind == RegionEndpoints.Kind.DRIVE || mode.kind == RegionEndpoints.Kind.CYCLE || mode.kind == RegionEndpoints.Kind.BIKE_SHARE) {
            action = "Ride " + mode.title + "<DURATION>";
        } else if (mode.kind == RegionEndpoints.Kind.PUBLIC) {
            action = "Take " + mode.title + " " + serviceNumber(mode, a) + " at <TIME><DURATION>";
        } else {
            action = "Take " + mode.title + "<DURATION>";
        }
        Leg leg = leg(area, mode, a, b, start, end, action);
        JsonObject segment = leg.segment;
        JsonObject shape = new JsonObject();
        shape.addProperty("encodedWaypoints", encode(leg.points));
        shape.addProperty("travelled", true);
        JsonArray shapes = new JsonArray();
        shapes.add(shape);
        segment.add("shapes", shapes);
        if (mode.kind == RegionEndpoints.Kind.PUBLIC) {
            String number = serviceNumber(mode, a);
            segment.addProperty("type", "scheduled");
            segment.addProperty("serviceNumber", number);
            segment.addProperty("serviceName", mode.title + " " + number);
            segment.addProperty("serviceOperator", area.operatorOf(mode.id));
            segment.addProperty("serviceTripID", mode.id + "-" + number + "-" + start);
            segment.add("serviceColor", RegionEndpoints.color(mode.rgb));
            segment.addProperty("serviceDirection", compass(bearing(a, b)));
            segment.addProperty("frequency", headway / 60);
            segment.addProperty("startStopCode", stopCode(a));
            segment.addProperty("endStopCode", stopCode(b));
            segment.addProperty("notes", "Runs every " + headway / 60 + " min, a <DURATION> ride");
            segment.addProperty("realTime", true);
        } else if (mode.id.equals("ps_tax_flitways")) {
            JsonObject booking = new JsonObject();
            booking.addProperty("title", mode.title);
            booking.addProperty("url", server.url() + "booking/flitways");
            JsonArray externalActions = new JsonArray();
            externalActions.add("flitways");
            booking.add("externalActions", externalActions);
            segment.add("booking", booking);
        }
        return leg;
    }

    private Leg leg(RegionEndpoints.Area area, RegionEndpoints.Mode mode, double[] a, double[] b, long start, long end, String action) {
        List<double[]> points = path(a, b);
        JsonObject segment = new JsonObject();
        segment.addProperty("id", nextId.getAndIncrement());
        segment.addProperty("action", action);
        segment.addProperty("startTime", start);
        segment.addProperty("endTime", end);
        segment.add("from", location(a));
        segment.add("to", location(b));
        segment.add("modeInfo", mode.modeInfo());
        segment.addProperty("modeIdentifier", mode.id);
        segment.addProperty("type", "unscheduled");
        segment.addProperty("visibility", "in summary");
        segment.addProperty("timeZone", area.timeZone);
        segment.addProperty("templateHashCode", (long) (mode.id + stopCode(a) + stopCode(b)).hashCode());
        return new Leg(segment, mode, points, start, end);
    }

    /** The trip with its live vehicles placed for the current time. */
    private JsonObject updated(PlannedTrip trip) {
        long now = now();
        synchronized (trip) {
            for (Leg leg : trip.legs) {
                if (leg.mode.kind == RegionEndpoints.Kind.PUBLIC) {
                    leg.segment.add("realtimeVehicle", vehicle(leg.segment.get("serviceTripID").getAsString(), vehiclePosition(leg, now), now));
                } else if (leg.mode.id.equals(LYFT)) {
                    // The cars near the pick-up, and the booked ride's confirmation and driver.
                    BookingEndpoints.of(server).addRealtime(trip.trip.get("id").getAsString(), leg.segment);
                }
            }
            return new JsonParser().parse(trip.trip.toString()).getAsJsonObject();
        }
    }

    /**
     * Where a public transport vehicle is: coming up to the first stop before the departure, along
     * the way during the ride, at the last stop after it. Gives lat, lng and bearing.
     */
    private static double[] vehiclePosition(Leg leg, long now) {
        double[] a = leg.points.get(0);
        double[] b = leg.points.get(leg.points.size() - 1);
        double bearing = bearing(a, b);
        double length = pathLength(leg.points);
        double speed = length / Math.max(1, leg.end - leg.start);
        double[] position;
        if (now < leg.start) {
            position = offset(a, Math.min(3000, (leg.start - now) * speed), (bearing + 180) % 360);
        } else if (now < leg.end) {
            position = along(a, b, (now - leg.start) / (double) (leg.end - leg.start));
        } else {
            position = b;
        }
        return new double[]{position[0], position[1], bearing};
    }

    private static JsonObject vehicle(String id, double[] position, long now) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", position[0]);
        location.addProperty("lng", position[1]);
        location.addProperty("bearing", (int) Math.round(position[2]));
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("id", id);
        vehicle.add("location", location);
        vehicle.addProperty("lastUpdate", now);
        return vehicle;
    }

    private static JsonObject groups(JsonObject trip) {
        JsonArray trips = new JsonArray();
        trips.add(trip);
        JsonObject group = new JsonObject();
        group.add("trips", trips);
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject answer = new JsonObject();
        answer.add("groups", groups);
        return answer;
    }

    /** Rush hours slow the roads most, the night least. */
    private static double traffic(RegionEndpoints.Area area, long time) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(area.timeZone));
        calendar.setTimeInMillis(time * 1000);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        if ((hour >= 7 && hour < 10) || (hour >= 16 && hour < 19)) {
            return 1.4;
        }
        return hour >= 6 && hour < 22 ? 1.15 : 1.0;
    }

    private static String serviceNumber(RegionEndpoints.Mode mode, double[] stop) {
        int hash = Math.abs((mode.id + Math.round(stop[0] * 100) + "," + Math.round(stop[1] * 100)).hashCode());
        return String.valueOf(1 + hash % 99);
    }

    private static String stopCode(double[] point) {
        return "S" + Math.abs((Math.round(point[0] * 1000) + ":" + Math.round(point[1] * 1000)).hashCode() % 100000);
    }

    private static String compass(double bearing) {
        String[] directions = {"Northbound", "Eastbound", "Southbound", "Westbound"};
        return directions[(int) Math.round(bearing / 90) % 4];
    }

    private static JsonObject location(double[] point) {
        JsonObject location = new JsonObject();
        location.addProperty("lat", point[0]);
        location.addProperty("lng", point[1]);
        return location;
    }

    private static double[] point(String latLng) {
        if (latLng == null || !latLng.contains(",")) {
            return null;
        }
        String[] parts = latLng.split(",");
        return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** Great-circle distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** Initial bearing from a to b in degrees clockwise from north. */
    private static double bearing(double[] a, double[] b) {
        double lat1 = Math.toRadians(a[0]);
        double lat2 = Math.toRadians(b[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double y = Math.sin(dLng) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLng);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    /** The point a fraction of the way from a to b. */
    private static double[] along(double[] a, double[] b, double fraction) {
        return new double[]{a[0] + (b[0] - a[0]) * fraction, a[1] + (b[1] - a[1]) * fraction};
    }

    /** The point some metres from p in a direction. */
    private static double[] offset(double[] p, double metres, double bearing) {
        double angle = metres / EARTH_RADIUS;
        double lat1 = Math.toRadians(p[0]);
        double lng1 = Math.toRadians(p[1]);
        double theta = Math.toRadians(bearing);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angle) + Math.cos(lat1) * Math.sin(angle) * Math.cos(theta));
        double lng2 = lng1 + Math.atan2(Math.sin(theta) * Math.sin(angle) * Math.cos(lat1), Math.cos(angle) - Math.sin(lat1) * Math.sin(lat2));
        return new double[]{Math.toDegrees(lat2), Math.toDegrees(lng2)};
    }

    /** Points from a to b, about one every 200 m. */
    private static List<double[]> path(double[] a, double[] b) {
        int steps = (int) Math.max(1, Math.min(20, distance(a[0], a[1], b[0], b[1]) / 200));
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= steps; i++) {
            points.add(along(a, b, i / (double) steps));
        }
        return points;
    }

    private static double pathLength(List<double[]> points) {
        double length = 0;
        for (int i = 1; i < points.size(); i++) {
            length += distance(points.get(i - 1)[0], points.get(i - 1)[1], points.get(i)[0], points.get(i)[1]);
        }
        return length;
    }

    /** Google's polyline encoding: 1e5 degrees, zigzag deltas in 5-bit chunks offset by 63. */
    static String encode(List<double[]> points) {
        StringBuilder encoded = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] point : points) {
            long lat = Math.round(point[0] * 1e5);
            long lng = Math.round(point[1] * 1e5);
            encodeValue(lat - lastLat, encoded);
            encodeValue(lng - lastLng, encoded);
            lastLat = lat;
            lastLng = lng;
        }
        return encoded.toString();
    }

    private static void encodeValue(long value, StringBuilder encoded) {
        long zigzag = value < 0 ? ~(value << 1) : value << 1;
        while (zigzag >= 0x20) {
            encoded.append((char) ((0x20 | (zigzag & 0x1f)) + 63));
            zigzag >>= 5;
        }
        encoded.append((char) (zigzag + 63));
    }
}
