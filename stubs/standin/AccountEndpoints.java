// Stand-in for the ride server's device and Google log-ins of the routing account: a device logs
// in silently by its Android id, a user by a Google token. Users and tokens are kept in memory.
// Password accounts, the Facebook log-in, the log-out, the user and push registrations are in
// XarAccountEndpoints.
package standin;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;

public class AccountEndpoints {

    private static class Account {
        String id;
        String deviceId;
        String googleToken;
    }

    private static final Map<StandInServer, AccountEndpoints> INSTANCES = new WeakHashMap<>();

    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();

    public static void register(StandInServer server) {
        of(server);
    }

    /** The account store of a server, created and registered on first use. */
    public static AccountEndpoints of(StandInServer server) {
        synchronized (INSTANCES) {
            AccountEndpoints accountEndpoints = INSTANCES.get(server);
            if (accountEndpoints == null) {
                accountEndpoints = new AccountEndpoints();
                accountEndpoints.registerEndpoints(server);
                INSTANCES.put(server, accountEndpoints);
            }
            return accountEndpoints;
        }
    }

    /** The id of the user a token was given to here, or null. */
    public synchronized String userIdFor(String userToken) {
        Account account = tokens.get(userToken);
        return account == null ? null : account.id;
    }

    /** Ends the session of a token given here; false when there was none. */
    public synchronized boolean logOut(String userToken) {
        return tokens.remove(userToken) != null;
    }

    private void registerEndpoints(StandInServer server) {
        server.on("POST", "/account/android/([^/]+)", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                return logIn("android", request.param(0));
            }
        });
        server.on("POST", "/account/google/([^/]+)", new StandInServer.Handler() {
            @Override
            public Reply handle(Request request) {
                return logIn("google", request.param(0));
            }
        });
    }

    /** Finds or makes the account of the device or Google token and gives it a new token. */
    private synchronized Reply logIn(String kind, String key) {
        Account account = null;
        for (Account each : accounts) {
            if (key.equals("android".equals(kind) ? each.deviceId : each.googleToken)) {
                account = each;
            }
        }
        boolean newUser = account == null;
        if (newUser) {
            account = new Account();
            account.id = kind + "-" + (accounts.size() + 1);
            if ("android".equals(kind)) {
                account.deviceId = key;
            } else {
                account.googleToken = key;
            }
            accounts.add(account);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        JsonObject reply = new JsonObject();
        reply.addProperty("userToken", token);
        reply.addProperty("userID", account.id);
        reply.addProperty("changed", newUser);
        reply.addProperty("newUser", newUser);
        return Reply.json(reply);
    }
}
