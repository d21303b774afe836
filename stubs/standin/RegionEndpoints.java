// Stand-in for the ride server's regions: the regions it serves (Bengaluru, Los Angeles, Denver,
// Boulder) with their cities, bounds and servers, each region's info (transit modes, paratransit,
// operators, bike shares) and the transport modes around a point. The routing endpoints work from
// the same regions and modes.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegionEndpoints {

    /** How a mode moves, which decides how a trip by it is worked out. */
    enum Kind { WALK, PUBLIC, DRIVE, HAIL, CYCLE, BIKE_SHARE }

    /** A transport mode with what a trip by it costs. */
    static class Mode {
        final String id;
        final String title;
        final String icon;
        final Kind kind;
        /** Speed in km/h, over the road distance. */
        final double kmh;
        /** Fare or fixed cost of a trip, and the cost per km, in the region's currency. */
        final double baseCost;
        final double costPerKm;
        /** Grams of CO2 per km and kilocalories per km. */
        final double co2PerKm;
        final double kcalPerKm;
        /** Minutes between two services, for public transport. */
        final int headway;
        final int[] rgb;

        Mode(String id, String title, String icon, Kind kind, double kmh, double baseCost, double costPerKm,
             double co2PerKm, double kcalPerKm, int headway, int[] rgb) {
            this.id = id;
            this.title = title;
            this.icon = icon;
            this.kind = kind;
            this.kmh = kmh;
            this.baseCost = baseCost;
            this.costPerKm = costPerKm;
            this.co2PerKm = co2PerKm;
            this.kcalPerKm = kcalPerKm;
            this.headway = headway;
            this.rgb = rgb;
        }

        JsonObject modeInfo() {
            JsonObject modeInfo = new JsonObject();
            modeInfo.addProperty("identifier", id);
            modeInfo.addProperty("alt", title);
            modeInfo.addProperty("description", title);
            modeInfo.addProperty("localIcon", icon);
            modeInfo.add("color", color(rgb));
            return modeInfo;
        }
    }

    /** A transit operator and the mode ids it runs. */
    static class Operator {
        final String name;
        final List<String> modeIds;

        Operator(String name, String... modeIds) {
            this.name = name;
            this.modeIds = Arrays.asList(modeIds);
        }
    }

    /** A region the server serves. */
    static class Area {
        final String name;
        final String city;
        final double lat;
        final double lng;
        final double south;
        final double west;
        final double north;
        final double east;
        final String timeZone;
        final String currency;
        final List<Mode> modes;
        final List<Operator> operators;
        final String paratransitName;
        final String paratransitNumber;

        Area(String name, String city, double lat, double lng, double[] bounds, String timeZone, String currency,
             List<Mode> modes, List<Operator> operators, String paratransitName, String paratransitNumber) {
            this.name = name;
            this.city = city;
            this.lat = lat;
            this.lng = lng;
            this.south = bounds[0];
            this.west = bounds[1];
            this.north = bounds[2];
            this.east = bounds[3];
            this.timeZone = timeZone;
            this.currency = currency;
            this.modes = modes;
            this.operators = operators;
            this.paratransitName = paratransitName;
            this.paratransitNumber = paratransitNumber;
        }

        boolean contains(double pointLat, double pointLng) {
            return pointLat >= south && pointLat <= north && pointLng >= west && pointLng <= east;
        }

        /** The operator running the mode, or null. */
        String operatorOf(String modeId) {
            for (Operator operator : operators) {
                if (operator.modeIds.contains(modeId)) {
                    return operator.name;
                }
            }
            return null;
        }
    }

    private static final int[] GREY = {120, 120, 120};

    static final Mode WALK = new Mode("wa_wal", "Walk", "walk", Kind.WALK, 5, 0, 0, 0, 55, 0, GREY);
    private static final Mode BUS = new Mode("pt_pub_bus", "Bus", "bus", Kind.PUBLIC, 20, 1.75, 0, 70, 0, 12, new int[]{0, 114, 188});
    private static final Mode SUBWAY = new Mode("pt_pub_subway", "Subway", "subway", Kind.PUBLIC, 35, 1.75, 0, 40, 0, 8, new int[]{229, 57, 53});
    private static final Mode TRAIN = new Mode("pt_pub_train", "Train", "train", Kind.PUBLIC, 45, 3.0, 0, 45, 0, 15, new int[]{67, 160, 71});
    private static final Mode CAR = new Mode("me_car", "Car", "car", Kind.DRIVE, 40, 0, 0.2, 180, 0, 0, new int[]{33, 33, 33});
    private static final Mode MOTORBIKE = new Mode("me_mot", "Motorbike", "motorbike", Kind.DRIVE, 40, 0, 0.08, 100, 0, 0, new int[]{97, 97, 97});
    private static final Mode CAR_SHARE = new Mode("me_car-s_zip", "Car share", "car-share", Kind.DRIVE, 40, 8, 0.35, 160, 0, 0, new int[]{101, 163, 53});
    private static final Mode TAXI = new Mode("ps_tax", "Taxi", "taxi", Kind.HAIL, 40, 3.5, 2.2, 180, 0, 0, new int[]{249, 168, 37});
    private static final Mode LYFT = new Mode("ps_tnc_lyft", "Lyft", "lyft", Kind.HAIL, 40, 2.0, 1.2, 180, 0, 0, new int[]{255, 0, 191});
    private static final Mode UBER = new Mode("ps_tnc_uber", "Uber", "uber", Kind.HAIL, 40, 2.5, 1.3, 180, 0, 0, new int[]{0, 0, 0});
    private static final Mode FLITWAYS = new Mode("ps_tax_flitways", "FlitWays", "taxi", Kind.HAIL, 40, 10, 2.5, 180, 0, 0, new int[]{0, 150, 136});
    private static final Mode OLA = new Mode("ps_tnc_ola", "Ola", "taxi", Kind.HAIL, 30, 50, 12, 150, 0, 0, new int[]{205, 220, 57});
    private static final Mode AUTO_RICKSHAW = new Mode("ps_ars", "Auto rickshaw", "auto-rickshaw", Kind.HAIL, 25, 25, 13, 90, 0, 0, new int[]{255, 193, 7});
    private static final Mode BICYCLE = new Mode("cy_bic", "Bicycle", "bicycle", Kind.CYCLE, 15, 0, 0, 0, 25, 0, new int[]{124, 179, 66});
    private static final Mode DENVER_BIKE_SHARE = new Mode("cy_bic-s_denv", "Denver Bike Share", "bicycle-share", Kind.BIKE_SHARE, 15, 2, 0, 0, 25, 0, new int[]{211, 47, 47});
    private static final Mode BOULDER_BIKE_SHARE = new Mode("cy_bic-s_bld", "Boulder Bike Share", "bicycle-share", Kind.BIKE_SHARE, 15, 2, 0, 0, 25, 0, new int[]{255, 111, 0});
    private static final Mode BENGALURU_BUS = new Mode("pt_pub_bus", "Bus", "bus", Kind.PUBLIC, 18, 25, 0, 60, 0, 10, new int[]{0, 114, 188});
    private static final Mode BENGALURU_METRO = new Mode("pt_pub_subway", "Metro", "subway", Kind.PUBLIC, 34, 30, 0, 35, 0, 6, new int[]{123, 31, 162});
    private static final Mode BENGALURU_CAR = new Mode("me_car", "Car", "car", Kind.DRIVE, 25, 0, 8, 180, 0, 0, new int[]{33, 33, 33});
    private static final Mode BENGALURU_MOTORBIKE = new Mode("me_mot", "Motorbike", "motorbike", Kind.DRIVE, 28, 0, 3, 100, 0, 0, new int[]{97, 97, 97});

    static final List<Area> AREAS = Arrays.asList(
            new Area("IN_KA_Bengaluru", "Bengaluru, India", 12.9716, 77.5946,
                    new double[]{12.640491, 77.180462, 13.311840, 77.972170}, "Asia/Kolkata", "\u20b9",
                    Arrays.asList(WALK, BENGALURU_BUS, BENGALURU_METRO, BENGALURU_CAR, BENGALURU_MOTORBIKE, OLA, AUTO_RICKSHAW, BICYCLE),
                    Arrays.asList(new Operator("City Bus Transport Corporation", "pt_pub_bus"),
                            new Operator("Metro Rail Corporation", "pt_pub_subway")),
                    "City Paratransit Service", "+91 80 5550 0100"),
            new Area("US_CA_LosAngeles", "Los Angeles, CA, USA", 34.0522, -118.2437,
                    new double[]{33.703732, -118.668167, 34.336781, -118.155212}, "America/Los_Angeles", "$",
                    Arrays.asList(WALK, BUS, SUBWAY, CAR, CAR_SHARE, TAXI, LYFT, UBER, FLITWAYS, BICYCLE),
                    Arrays.asList(new Operator("Metro Transit Authority", "pt_pub_bus", "pt_pub_subway"),
                            new Operator("Westside Bus Agency", "pt_pub_bus")),
                    "County Access Paratransit", "(213) 555-0142"),
            new Area("US_CO_Denver", "Denver, CO, USA", 39.7392, -104.9903,
                    new double[]{39.614231, -105.109840, 39.914082, -104.617737}, "America/Denver", "$",
                    Arrays.asList(WALK, BUS, TRAIN, CAR, TAXI, LYFT, DENVER_BIKE_SHARE),
                    Arrays.asList(new Operator("Regional Transit District", "pt_pub_bus", "pt_pub_train")),
                    "Access-a-Ride Paratransit", "(303) 555-0199"),
            new Area("US_CO_Boulder", "Boulder, CO, USA", 40.0150, -105.2705,
                    new double[]{39.964111, -105.301758, 40.094410, -105.178490}, "America/Denver", "$",
                    Arrays.asList(WALK, BUS, CAR, LYFT, BOULDER_BIKE_SHARE),
                    Arrays.asList(new Operator("Regional Transit District", "pt_pub_bus"),
                            new Operator("Boulder Community Transit Agency", "pt_pub_bus")),
                    "Boulder Paratransit", "(303) 555-0123"));

    static void register(final StandInServer server) {
        server.on("GET", "/regions\\.json", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) {
                JsonArray regions = new JsonArray();
                for (Area area : AREAS) {
                    regions.add(region(area, regionUrl(server)));
                }
                JsonObject answer = new JsonObject();
                answer.add("regions", regions);
                return StandInServer.Reply.json(answer);
            }
        });
        server.on("POST", "/regionInfo\\.json", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) {
                String name = request.json().has("region") ? request.json().get("region").getAsString() : null;
                Area area = byName(name);
                if (area == null) {
                    return StandInServer.Reply.error(404, "unknown region " + name);
                }
                JsonArray regions = new JsonArray();
                regions.add(regionInfo(area, server.url()));
                JsonObject answer = new JsonObject();
                answer.add("regions", regions);
                return StandInServer.Reply.json(answer);
            }
        });
        server.on("GET", "/modes\\.json", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) {
                Area area = at(Double.parseDouble(request.query.get("lat")), Double.parseDouble(request.query.get("lng")));
                JsonArray modes = new JsonArray();
                for (Mode mode : area.modes) {
                    JsonObject json = new JsonObject();
                    json.addProperty("id", mode.id);
                    json.addProperty("title", mode.title);
                    json.addProperty("icon", mode.icon);
                    json.addProperty("URL", iconUrl(server.url(), mode.icon));
                    modes.add(json);
                }
                JsonObject answer = new JsonObject();
                answer.add("modes", modes);
                return StandInServer.Reply.json(answer);
            }
        });
    }

    /** The base URL a region's server has: the server's own address without its final "/". */
    static String regionUrl(StandInServer server) {
        String url = server.url();
        return url.substring(0, url.length() - 1);
    }

    static Area byName(String name) {
        for (Area area : AREAS) {
            if (area.name.equals(name)) {
                return area;
            }
        }
        return null;
    }

    /** The region holding the point, else the one whose city is nearest. */
    static Area at(double lat, double lng) {
        Area nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Area area : AREAS) {
            if (area.contains(lat, lng)) {
                return area;
            }
            double distance = RoutingEndpoints.distance(lat, lng, area.lat, area.lng);
            if (distance < nearestDistance) {
                nearestDistance = distance;
                nearest = area;
            }
        }
        return nearest;
    }

    static JsonObject color(int[] rgb) {
        JsonObject color = new JsonObject();
        color.addProperty("red", rgb[0]);
        color.addProperty("green", rgb[1]);
        color.addProperty("blue", rgb[2]);
        return color;
    }

    private static String iconUrl(String serverUrl, String icon) {
        return serverUrl + "modeicons/android/xxhdpi/ic_transport_" + icon + ".png";
    }

    private static JsonObject region(Area area, String url) {
        JsonObject region = new JsonObject();
        region.addProperty("name", area.name);
        JsonArray urls = new JsonArray();
        urls.add(url);
        region.add("urls", urls);
        JsonObject city = new JsonObject();
        city.addProperty("lat", area.lat);
        city.addProperty("lng", area.lng);
        city.addProperty("name", area.city);
        JsonArray cities = new JsonArray();
        cities.add(city);
        region.add("cities", cities);
        JsonArray modes = new JsonArray();
        for (Mode mode : area.modes) {
            modes.add(mode.id);
        }
        region.add("modes", modes);
        region.addProperty("south", area.south);
        region.addProperty("west", area.west);
        region.addProperty("north", area.north);
        region.addProperty("east", area.east);
        return region;
    }

    private static JsonObject regionInfo(Area area, String serverUrl) {
        JsonObject info = new JsonObject();
        info.addProperty("region", area.name);
        JsonArray transitModes = new JsonArray();
        for (Mode mode : area.modes) {
            if (mode.kind == Kind.PUBLIC) {
                transitModes.add(mode.modeInfo());
            }
        }
        info.add("transitModes", transitModes);
        JsonObject paratransit = new JsonObject();
        paratransit.addProperty("name", area.paratransitName);
        paratransit.addProperty("number", area.paratransitNumber);
        info.add("paratransit", paratransit);
        info.addProperty("supportsConcessionPricing", false);
        JsonArray operators = new JsonArray();
        for (Operator operator : area.operators) {
            JsonObject json = new JsonObject();
            json.addProperty("name", operator.name);
            JsonArray types = new JsonArray();
            for (String modeId : operator.modeIds) {
                Mode mode = modeOf(area, modeId);
                JsonObject type = new JsonObject();
                type.addProperty("identifier", modeId);
                type.addProperty("alt", mode.title);
                type.addProperty("localIcon", mode.icon);
                type.addProperty("operatorRemoteIcon", iconUrl(serverUrl, mode.icon));
                types.add(type);
            }
            json.add("types", types);
            operators.add(json);
        }
        info.add("operators", operators);
        // A bike share's title is its mode's description, which the app compares with segments'.
        JsonArray bikeShares = new JsonArray();
        for (Mode mode : area.modes) {
            if (mode.kind == Kind.BIKE_SHARE) {
                JsonObject json = new JsonObject();
                json.addProperty("title", mode.title);
                json.add("color", color(mode.rgb));
                json.addProperty("icon", mode.icon);
                bikeShares.add(json);
            }
        }
        info.add("bikeShare", bikeShares);
        return info;
    }

    static Mode modeOf(Area area, String modeId) {
        for (Mode mode : area.modes) {
            if (mode.id.equals(modeId)) {
                return mode;
            }
        }
        return null;
    }

    /** The area's modes less those named in a comma-separated list. */
    static List<Mode> modesWithout(Area area, String avoid) {
        List<String> avoided = avoid == null ? new ArrayList<String>() : Arrays.asList(avoid.split(","));
        List<Mode> modes = new ArrayList<>();
        for (Mode mode : area.modes) {
            if (!avoided.contains(mode.id)) {
                modes.add(mode);
            }
        }
        return modes;
    }
}
