// Stand-in for the ride server's account API as the ride-sharing (Xar) screens call it: sign-up,
// log-in with a password or Facebook, log-out (of every account, those of AccountEndpoints
// too), password reset, e-mails and aliases, phones and their verification codes, app data,
// profile photos, push registrations and the pushes sent to them. Everything is kept in memory.
// Phone codes, verification e-mails, new passwords and pushes are printed on the console.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.regex.Pattern;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class XarAccountEndpoints {

    static class Email {
        String address;
        boolean validated;

        Email(String address) {
            this.address = address;
        }
    }

    static class Phone {
        String id;
        String phoneCode;
        String phone;
        String type;
        boolean validated;
    }

    static class User {
        String id;
        String password;
        String facebookToken;
        String givenName = "";
        String surname = "";
        Email email;
        final List<Email> aliases = new ArrayList<>();
        final List<Phone> phones = new ArrayList<>();
        String gender = "";
        boolean smoker;
        boolean talker;
        boolean notifyRideSharing;
        byte[] photo;
    }

    /** A code sent to a phone, kept under the phone id the app sent it for. */
    private static class PhoneCode {
        final Phone phone;
        final int code;

        PhoneCode(Phone phone, int code) {
            this.phone = phone;
            this.code = code;
        }
    }

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    private static final Map<StandInServer, XarAccountEndpoints> INSTANCES = new WeakHashMap<>();

    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, PhoneCode> pendingCodes = new HashMap<>();
    private final Map<String, Integer> codesByNumber = new HashMap<>();
    private final Map<String, JsonObject> pushRegistrations = new HashMap<>();
    private final Map<String, List<JsonObject>> pushes = new HashMap<>();

    private XarAccountEndpoints(StandInServer server) {
        this.server = server;
    }

    public static void register(StandInServer server) {
        of(server);
    }

    /** The account store of a server, created and registered on first use. */
    public static XarAccountEndpoints of(StandInServer server) {
        synchronized (INSTANCES) {
            XarAccountEndpoints accounts = INSTANCES.get(server);
            if (accounts == null) {
                accounts = new XarAccountEndpoints(server);
                accounts.registerEndpoints();
                INSTANCES.put(server, accounts);
            }
            return accounts;
        }
    }

    /** The last code sent to a phone, e.g. phoneCode("44", "7911123456"); null when none. */
    public synchronized Integer phoneCode(String countryCode, String phone) {
        return codesByNumber.get(digits(countryCode) + digits(phone));
    }

    /** The last push registration posted with a user token ({platform, deviceId, token}), or null. */
    public synchronized JsonObject pushRegistration(String userToken) {
        return pushRegistrations.get(userToken);
    }

    /** The pushes ({title, message}) sent to a device's Firebase token since the last call, oldest first. */
    public synchronized List<JsonObject> takePushes(String deviceToken) {
        List<JsonObject> sent = pushes.remove(deviceToken);
        return sent == null ? new ArrayList<JsonObject>() : sent;
    }

    /** Sends a push to each device the user registered while logged in. */
    synchronized void push(User user, String title, String message) {
        Set<String> devices = new LinkedHashSet<>();
        for (Map.Entry<String, JsonObject> registration : pushRegistrations.entrySet()) {
            if (tokens.get(registration.getKey()) == user && str(registration.getValue(), "token") != null) {
                devices.add(str(registration.getValue(), "token"));
            }
        }
        for (String device : devices) {
            JsonObject push = new JsonObject();
            push.addProperty("title", title);
            push.addProperty("message", message);
            if (!pushes.containsKey(device)) {
                pushes.put(device, new ArrayList<JsonObject>());
            }
            pushes.get(device).add(push);
            System.out.println("stand-in server: push to " + device + ": " + title + ": " + message);
        }
    }

    /** The answer of the user with this e-mail to "tell me when ride sharing opens" (false until given). */
    public synchronized boolean notifyRideSharing(String address) {
        return userByEmail(address).notifyRideSharing;
    }

    /**
     * Marks an e-mail validated, as following the link of a verification e-mail would. An alias
     * of a user who has no e-mail becomes that user's e-mail. False when no user has it.
     */
    public synchronized boolean validateEmail(String address) {
        User user = userByEmail(address);
        if (user == null) {
            return false;
        }
        Email email = findEmail(user, address);
        email.validated = true;
        if (user.email == null) {
            user.aliases.remove(email);
            user.email = email;
        }
        return true;
    }

    /** The user whose token the request carries in its userToken header, or null. */
    synchronized User userFor(Request request) {
        String token = request.header("userToken");
        return token == null ? null : tokens.get(token);
    }

    /** The user as the ride-sharing API shows a partner. */
    synchronized JsonObject xarUser(User user) {
        JsonObject json = new JsonObject();
        boolean phoneValidated = !user.phones.isEmpty() && user.phones.get(0).validated;
        boolean emailValidated = user.email != null && user.email.validated;
        json.addProperty("Status", phoneValidated && emailValidated ? "Verified" : "Not verified");
        json.addProperty("FirstName", user.givenName);
        json.addProperty("LastName", user.surname);
        json.addProperty("Gender", user.gender);
        json.addProperty("Smoker", user.smoker);
        json.addProperty("Talker", user.talker);
        Email email = user.email != null ? user.email : user.aliases.isEmpty() ? null : user.aliases.get(0);
        if (email != null) {
            json.addProperty("Email", email.address);
        }
        if (!user.phones.isEmpty()) {
            json.addProperty("Phone", "+" + user.phones.get(0).phoneCode + user.phones.get(0).phone);
        }
        if (user.photo != null) {
            json.addProperty("ImageURL", "api/user/image/large/" + user.id);
        }
        return json;
    }

    /** Registers a handler that runs under this store's lock. */
    private void on(String method, String path, final StandInServer.Handler handler) {
        server.on(method, path, new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) throws Exception {
                synchronized (XarAccountEndpoints.this) {
                    return handler.handle(request);
                }
            }
        });
    }

    private void registerEndpoints() {
        on("POST", "/account/esignup", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                return signUp(request.json());
            }
        });
        on("POST", "/account/signup", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                String address = str(request.json(), "username");
                User user = address == null ? null : userByEmail(address);
                if (user == null) {
                    return Reply.error(404, "No account uses this e-mail");
                }
                Email email = findEmail(user, address);
                if (email.validated) {
                    return Reply.error(400, "This e-mail is already verified");
                }
                sendVerificationEmail(email);
                JsonObject reply = new JsonObject();
                reply.addProperty("userID", user.id);
                reply.addProperty("changed", false);
                return Reply.json(reply);
            }
        });
        on("POST", "/account/login", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                JsonObject body = request.json();
                String address = str(body, "username");
                User user = address == null ? null : userByEmail(address);
                if (user == null || user.password == null || !user.password.equals(str(body, "password"))) {
                    return Reply.error(401, "Wrong e-mail or password");
                }
                return Reply.json(loginReply(user, false));
            }
        });
        on("POST", "/account/facebook/([^/]+)", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                User user = null;
                for (User each : users) {
                    if (request.param(0).equals(each.facebookToken)) {
                        user = each;
                    }
                }
                boolean newUser = user == null;
                if (newUser) {
                    user = newUser();
                    user.facebookToken = request.param(0);
                }
                return Reply.json(loginReply(user, newUser));
            }
        });
        on("POST", "/account/logout", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                // One log-out for every session: device and Google tokens come from AccountEndpoints.
                String token = String.valueOf(request.header("userToken"));
                if (tokens.remove(token) == null && !AccountEndpoints.of(server).logOut(token)) {
                    return Reply.error(401, "Not logged in");
                }
                JsonObject reply = new JsonObject();
                reply.addProperty("changed", true);
                return Reply.json(reply);
            }
        });
        on("POST", "/account/reset/([^/]+)", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                User user = userByEmail(request.param(0));
                if (user == null) {
                    return Reply.error(404, "No account uses this e-mail");
                }
                StringBuilder password = new StringBuilder();
                while (password.length() < 8) {
                    password.append(Character.forDigit(random.nextInt(36), 36));
                }
                user.password = password.toString();
                System.out.println("stand-in server: new password for " + request.param(0) + ": " + user.password);
                return empty();
            }
        });
        on("POST", "/account/alias/([^/]+)", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                User user = userFor(request);
                if (user == null) {
                    return Reply.error(401, "Not logged in");
                }
                String address = request.param(0);
                if (!EMAIL.matcher(address).matches()) {
                    return Reply.error(400, "Not an e-mail address");
                }
                User owner = userByEmail(address);
                if (owner != null && owner != user) {
                    return Reply.error(409, "Another account uses this e-mail");
                }
                if (owner == null) {
                    Email alias = new Email(address);
                    user.aliases.add(alias);
                    sendVerificationEmail(alias);
                }
                return empty();
            }
        });
        on("DELETE", "/account/alias/([^/]+)", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                User user = userFor(request);
                if (user == null) {
                    return Reply.error(401, "Not logged in");
                }
                Email alias = findEmail(user, request.param(0));
                if (alias == null || alias == user.email) {
                    return Reply.error(404, "No such alias");
                }
                user.aliases.remove(alias);
                return empty();
            }
        });
        on("GET", "/api/user", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                User user = userFor(request);
                return user == null ? Reply.error(401, "Not logged in") : Reply.json(userJson(user));
            }
        });
        // Push registrations of both the ride-sharing account and the routing account, whose
        // tokens come from another store: any token is taken.
        on("POST", "/api/user/push", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                String token = request.header("userToken");
                JsonObject body = request.json();
                if (token == null || token.isEmpty()) {
                    return Reply.error(401, "Not logged in");
                }
                if (str(body, "platform") == null || str(body, "deviceId") == null) {
                    return Reply.error(400, "platform and deviceId are needed");
                }
                pushRegistrations.put(token, body);
                return empty();
            }
        });
        on("POST", "/api/appdata/me", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                User user = userFor(request);
                if (user == null) {
                    return Reply.error(401, "Not logged in");
                }
                JsonObject body = request.json();
                user.gender = str(body, "gender", user.gender);
                user.smoker = bool(body, "smoker", user.smoker);
                user.talker = bool(body, "talker", user.talker);
                user.notifyRideSharing = bool(body, "notifyRideSharing", user.notifyRideSharing);
                return empty();
            }
        });
        on("POST", "/api/user/phone", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                User user = userFor(request);
                if (user == null) {
                    return Reply.error(401, "Not logged in");
                }
                JsonObject body = request.json();
                Phone phone = newPhone(str(body, "phoneCode"), str(body, "phone"), str(body, "type"));
                if (phone == null) {
                    return Reply.error(400, "phoneCode and phone are needed");
                }
                if (str(body, "id") != null) {
                    phone.id = str(body, "id");
                }
                user.phones.remove(findPhone(user, phone.id));
                user.phones.add(phone);
                return Reply.json(phoneJson(phone));
            }
        });
        on("DELETE", "/api/user/phone/([^/]+)", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                User user = userFor(request);
                if (user == null) {
                    return Reply.error(401, "Not logged in");
                }
                Phone phone = findPhone(user, request.param(0));
                if (phone == null) {
                    return Reply.error(404, "No such phone");
                }
                user.phones.remove(phone);
                return empty();
            }
        });
        on("POST", "/api/user/image", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                User user = userFor(request);
                if (user == null) {
                    return Reply.error(401, "Not logged in");
                }
                byte[] image = multipartFile(request);
                if (image == null || image.length == 0) {
                    return Reply.error(400, "No image in the request");
                }
                user.photo = image;
                JsonObject reply = new JsonObject();
                reply.addProperty("smallImageURL", "api/user/image/small/" + user.id);
                reply.addProperty("largeImageURL", "api/user/image/large/" + user.id);
                return Reply.json(reply);
            }
        });
        // Both sizes give the uploaded picture, which the app scales itself.
        on("GET", "/api/user/image/(small|large)/([^/]+)", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                if (userFor(request) == null) {
                    return Reply.error(401, "Not logged in");
                }
                User user = userById(request.param(1));
                if (user == null || user.photo == null) {
                    return Reply.error(404, "No photo");
                }
                return new Reply(200, "image/jpeg", user.photo);
            }
        });
        on("POST", "/Mobile/sendOTP", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                User user = userFor(request);
                if (user == null) {
                    return XarEndpoints.message(401, "Not logged in");
                }
                JsonObject body = request.json();
                String phoneId = String.valueOf(str(body, "PhoneID"));
                Phone phone = findPhone(user, phoneId);
                if (phone == null) {
                    String number = digits(str(body, "CountryCode")) + digits(str(body, "MobileNumber"));
                    for (Phone each : user.phones) {
                        if ((each.phoneCode + each.phone).equals(number)) {
                            phone = each;
                        }
                    }
                }
                if (phone == null) {
                    return XarEndpoints.message(404, "This phone is not on the account");
                }
                int code = 100000 + random.nextInt(900000);
                pendingCodes.put(user.id + " " + phoneId, new PhoneCode(phone, code));
                codesByNumber.put(phone.phoneCode + phone.phone, code);
                System.out.println("stand-in server: phone code for +" + phone.phoneCode + " " + phone.phone + ": " + code);
                return empty();
            }
        });
        on("POST", "/Mobile/verifyOTP", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                User user = userFor(request);
                if (user == null) {
                    return XarEndpoints.message(401, "Not logged in");
                }
                JsonObject body = request.json();
                String key = user.id + " " + str(body, "PhoneID");
                PhoneCode sent = pendingCodes.get(key);
                if (sent == null) {
                    return XarEndpoints.message(400, "No code was sent to this phone");
                }
                if (!body.has("OTP") || body.get("OTP").getAsInt() != sent.code) {
                    return XarEndpoints.message(400, "Wrong code");
                }
                sent.phone.validated = true;
                pendingCodes.remove(key);
                return empty();
            }
        });
    }

    private Reply signUp(JsonObject body) {
        String address = str(body, "username");
        String password = str(body, "password");
        if (address == null || !EMAIL.matcher(address).matches()) {
            return Reply.error(400, "Not an e-mail address");
        }
        if (password == null || password.length() < 8) {
            return Reply.error(400, "The password needs at least 8 characters");
        }
        if (userByEmail(address) != null) {
            return Reply.error(409, "An account already uses this e-mail");
        }
        User user = newUser();
        user.password = password;
        user.email = new Email(address);
        // The routing account's sign-up (SDK SignUpBody) sends one "name" instead.
        user.givenName = str(body, "givenName", str(body, "name", ""));
        user.surname = str(body, "surname", "");
        JsonObject appData = body.has("appData") && body.get("appData").isJsonObject()
                ? body.getAsJsonObject("appData") : new JsonObject();
        user.gender = str(appData, "gender", "");
        user.smoker = bool(appData, "smoker", false);
        user.talker = bool(appData, "talker", false);
        JsonObject phone = body.has("phone") && body.get("phone").isJsonObject()
                ? body.getAsJsonObject("phone") : new JsonObject();
        Phone newPhone = newPhone(str(phone, "phoneCode"), str(phone, "phone"), str(phone, "type"));
        if (newPhone != null) {
            user.phones.add(newPhone);
        }
        sendVerificationEmail(user.email);
        return Reply.json(loginReply(user, true));
    }

    private User newUser() {
        User user = new User();
        user.id = String.valueOf(users.size() + 1);
        users.add(user);
        return user;
    }

    /** A phone whose id is its country code and number, as the app names it after a sign-up. */
    private static Phone newPhone(String phoneCode, String number, String type) {
        if (phoneCode == null || number == null) {
            return null;
        }
        Phone phone = new Phone();
        phone.phoneCode = digits(phoneCode);
        phone.phone = digits(number);
        phone.type = type != null ? type : "mobile";
        phone.id = phone.phoneCode + phone.phone;
        return phone;
    }

    /** A new token for the user: {userToken, userID, changed, newUser}. */
    private JsonObject loginReply(User user, boolean newUser) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        JsonObject reply = new JsonObject();
        reply.addProperty("userToken", token);
        reply.addProperty("userID", user.id);
        reply.addProperty("changed", newUser);
        reply.addProperty("newUser", newUser);
        return reply;
    }

    private static void sendVerificationEmail(Email email) {
        System.out.println("stand-in server: verification e-mail sent to " + email.address);
    }

    private JsonObject userJson(User user) {
        JsonObject json = new JsonObject();
        json.addProperty("userID", user.id);
        json.addProperty("givenName", user.givenName);
        json.addProperty("surname", user.surname);
        JsonArray phones = new JsonArray();
        for (Phone phone : user.phones) {
            phones.add(phoneJson(phone));
        }
        json.add("phones", phones);
        JsonObject appData = new JsonObject();
        appData.addProperty("gender", user.gender);
        appData.addProperty("smoker", user.smoker);
        appData.addProperty("talker", user.talker);
        appData.addProperty("notifyRideSharing", user.notifyRideSharing);
        json.add("appData", appData);
        if (user.email != null) {
            JsonObject email = new JsonObject();
            email.addProperty("userID", user.id);
            email.addProperty("email", user.email.address);
            email.addProperty("primary", true);
            email.addProperty("validated", user.email.validated);
            json.add("email", email);
        }
        JsonArray aliases = new JsonArray();
        for (Email alias : user.aliases) {
            JsonObject email = new JsonObject();
            email.addProperty("email", alias.address);
            email.addProperty("validated", alias.validated);
            aliases.add(email);
        }
        json.add("aliases", aliases);
        if (user.photo != null) {
            json.addProperty("smallImageURL", "api/user/image/small/" + user.id);
            json.addProperty("largeImageURL", "api/user/image/large/" + user.id);
        }
        return json;
    }

    private static JsonObject phoneJson(Phone phone) {
        JsonObject json = new JsonObject();
        json.addProperty("id", phone.id);
        json.addProperty("phone", phone.phone);
        json.addProperty("phoneCode", phone.phoneCode);
        json.addProperty("type", phone.type);
        json.addProperty("validated", phone.validated);
        return json;
    }

    private User userById(String id) {
        for (User user : users) {
            if (user.id.equals(id)) {
                return user;
            }
        }
        return null;
    }

    private User userByEmail(String address) {
        for (User user : users) {
            if (findEmail(user, address) != null) {
                return user;
            }
        }
        return null;
    }

    private static Email findEmail(User user, String address) {
        if (user.email != null && user.email.address.equalsIgnoreCase(address)) {
            return user.email;
        }
        for (Email alias : user.aliases) {
            if (alias.address.equalsIgnoreCase(address)) {
                return alias;
            }
        }
        return null;
    }

    private static Phone findPhone(User user, String id) {
        for (Phone phone : user.phones) {
            if (phone.id.equals(id)) {
                return phone;
            }
        }
        return null;
    }

    /**
     * The content of the first part of a multipart body: what follows the part's blank line, up
     * to the last boundary.
     */
    private static byte[] multipartFile(Request request) {
        String type = String.valueOf(request.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        byte[] body = request.bodyBytes;
        int start = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), 0);
        String boundary = type.substring(at + "boundary=".length()).split(";")[0].replace("\"", "").trim();
        byte[] end = ("\r\n--" + boundary).getBytes(StandardCharsets.US_ASCII);
        int stop = -1;
        int next = start < 0 ? -1 : indexOf(body, end, start);
        while (next >= 0) {
            stop = next;
            next = indexOf(body, end, next + 1);
        }
        if (start < 0 || stop < start + 4) {
            return null;
        }
        byte[] file = new byte[stop - start - 4];
        System.arraycopy(body, start + 4, file, 0, file.length);
        return file;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        for (int i = from; i <= data.length - pattern.length; i++) {
            int j = 0;
            while (j < pattern.length && data[i + j] == pattern[j]) {
                j++;
            }
            if (j == pattern.length) {
                return i;
            }
        }
        return -1;
    }

    static String digits(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    static String str(JsonObject json, String key) {
        return str(json, key, null);
    }

    static String str(JsonObject json, String key, String otherwise) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? otherwise : element.getAsString();
    }

    static boolean bool(JsonObject json, String key, boolean otherwise) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() ? otherwise : element.getAsBoolean();
    }

    static Reply empty() {
        return new Reply(200, "application/json; charset=utf-8", new byte[0]);
    }
}
