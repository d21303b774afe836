// Stand-in for the outside web servers the app fetches from: the weather server, the ride-share
// subscription page, the map-image server, and the mode icons of the ride server. Images are
// plain solid placeholders made on the fly, in a colour that follows the requested name.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class WebEndpoints {

    /** Every ride-share subscription received, as its query parameters. */
    public static final List<Map<String, String>> SUBSCRIPTIONS =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    /** The last weather answer served. */
    public static volatile JsonObject lastWeather;

    static void register(StandInServer server) {
        server.on("GET", "/data/2.5/weather", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) {
                // The answer is made up from the hour and the city id, always a clear sky with
                // only weather, main and id, whereas the public weather service reports observed
                // conditions and many more fields.
                lastWeather = weather(request.query.get("id"), request.query.get("units"));
                return StandInServer.Reply.json(lastWeather);
            }
        });
        server.on("GET", "/subscription_confirmation.html", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) {
                if (request.query.get("email") == null || request.query.get("email").isEmpty()) {
                    return StandInServer.Reply.text(400, "email missing");
                }
                SUBSCRIPTIONS.add(request.query);
                return new StandInServer.Reply(200, "text/html; charset=utf-8",
                        ("<html><body>Thank you, " + request.query.get("email") + "</body></html>").getBytes());
            }
        });
        server.on("GET", "/maps/api/staticmap", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws IOException {
                int width = 200;
                int height = 100;
                String size = request.query.get("size");
                if (size != null && size.matches("\\d+x\\d+")) {
                    width = Math.max(1, Math.min(640, Integer.parseInt(size.split("x")[0])));
                    height = Math.max(1, Math.min(640, Integer.parseInt(size.split("x")[1])));
                }
                // Only size is read, and the image is one flat colour, whereas the public
                // static-map service draws the map for the requested centre, zoom and markers.
                return png(width, height, new Color(0xE8, 0xE4, 0xD8));
            }
        });
        server.on("GET", "/modeicons/android/([^/]+)/ic_transport_(.+)\\.png", new StandInServer.Handler() {
            @Override
            public StandInServer.Reply handle(StandInServer.Request request) throws IOException {
                return png(48, 48, Color.getHSBColor((request.param(1).hashCode() & 0xff) / 255f, 0.7f, 0.8f));
            }
        });
    }

    /** Today's weather for a city id: the temperature (Fahrenheit for "imperial") follows the hour. */
    static JsonObject weather(String cityId, String units) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        double celsius = 18 + 8 * Math.sin((hour - 9) / 24.0 * 2 * Math.PI) + (cityId == null ? 0 : Math.abs(cityId.hashCode() % 5));
        boolean day = hour >= 6 && hour < 18;
        JsonObject condition = new JsonObject();
        condition.addProperty("icon", day ? "01d" : "01n");
        condition.addProperty("description", "clear sky");
        JsonArray conditions = new JsonArray();
        conditions.add(condition);
        JsonObject main = new JsonObject();
        main.addProperty("temp", "imperial".equals(units) ? celsius * 9 / 5 + 32 : celsius);
        JsonObject answer = new JsonObject();
        answer.add("weather", conditions);
        answer.add("main", main);
        answer.addProperty("id", cityId);
        return answer;
    }

    static StandInServer.Reply png(int width, int height, Color color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new StandInServer.Reply(200, "image/png", out.toByteArray());
    }
}
