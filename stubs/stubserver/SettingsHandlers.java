/*
 * Part of the stand-in for the app's servers (see StubServer): the calls of settings, push channels, tutorials and showcases, push registration, reminders and beacons.
 * get_push_channel answers the channel list of stubs/data/settings/push_channels.json (GetPushChannelRespVo);
 * api_register_device_token keeps, per token, the last push flag, channel switches, cid and member id sent, and echoes
 * push and channel back (RegPushRespVo); rs_tutorial answers stubs/data/settings/tutorials.json (FeatureTutorialRespVo).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public final class SettingsHandlers implements StubServer.Handlers {
    private static final Map<StubServer, Map<String, Map<String, String>>> REGISTRATIONS =
            Collections.synchronizedMap(new WeakHashMap<StubServer, Map<String, Map<String, String>>>());

    @Override
    public void register(StubServer server) {
        Map<String, Map<String, String>> tokens = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
        REGISTRATIONS.put(server, tokens);
        server.route("GET", "/api/get_push_channel", r -> server.data("settings/push_channels.json"));
        server.route("GET", "/api/rs_tutorial", r -> server.data("settings/tutorials.json"));
        server.route("GET", "/api/api_register_device_token", r -> {
            String token = r.query.get("token");
            String push = r.query.get("push");
            if (token == null || token.isEmpty() || push == null) {
                JsonObject error = new JsonObject();
                error.addProperty("push", "");
                error.add("channel", new JsonArray());
                return error;
            }
            tokens.put(token, new LinkedHashMap<>(r.query));
            JsonObject answer = new JsonObject();
            answer.addProperty("push", push);
            JsonArray channel = new JsonArray();
            String switches = r.query.get("channel");
            if (switches != null) {
                for (String s : switches.replaceAll("[\\[\\]\\s]", "").split(",")) {
                    if (s.matches("-?\\d+")) channel.add(Integer.parseInt(s));
                }
            }
            answer.add("channel", channel);
            return answer;
        });
    }

    /** The query of the last registration of each token (cid, push, token, ver, channel, mid, country_code). */
    public static Map<String, Map<String, String>> registrations(StubServer server) {
        Map<String, Map<String, String>> tokens = REGISTRATIONS.get(server);
        if (tokens == null) return Collections.emptyMap();
        synchronized (tokens) {
            return new LinkedHashMap<>(tokens);
        }
    }
}
