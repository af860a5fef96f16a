/*
 * Part of the stand-in for the app's servers (see StubServer): the calls of settings, push channels, tutorials and showcases, push registration, reminders and beacons.
 * get_push_channel answers the channel list of stubs/data/settings/push_channels.json (GetPushChannelRespVo);
 * api_register_device_token keeps, per token, the last push flag, channel switches, cid and member id sent, and echoes
 * push and channel back (RegPushRespVo); rs_tutorial answers stubs/data/settings/tutorials.json (FeatureTutorialRespVo),
 * and each video tip's file ("type" 1, a "data" under {base}) answers a few bytes (the player only opens the url).
 * /web/beacon_ID is the campaign page of each beacon of stubs/data/launch/beacons.json (the "url" of the beacon): it names
 * the campaign and the beacon and lists the beacons the device collected (query "collect", "device_id").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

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
        try {
            String tutorials = new String(server.file("settings/tutorials.json"), StandardCharsets.UTF_8);
            for (JsonElement section : new JsonParser().parse(tutorials).getAsJsonObject().getAsJsonArray("sections")) {
                for (JsonElement tip : section.getAsJsonObject().getAsJsonArray("tips")) {
                    String data = tip.getAsJsonObject().get("data").getAsString();
                    if (tip.getAsJsonObject().get("type").getAsInt() == 1 && data.startsWith("{base}/")) {
                        server.route("GET", data.substring("{base}".length()), r -> new byte[16]);
                    }
                }
            }
            for (JsonElement c : new JsonParser().parse(new String(server.file("launch/beacons.json"), StandardCharsets.UTF_8)).getAsJsonArray()) {
                for (JsonElement b : c.getAsJsonObject().getAsJsonArray("beacons")) {
                    String campaign = c.getAsJsonObject().get("name").getAsString();
                    String beacon = b.getAsJsonObject().get("name").getAsString();
                    server.route("GET", "/web/beacon_" + b.getAsJsonObject().get("id").getAsLong(), r ->
                            "<html><body><h1>" + campaign + "：" + beacon + "</h1><p>collected: " + r.query.getOrDefault("collect", "")
                                    + "</p><p>device: " + r.query.getOrDefault("device_id", "") + "</p></body></html>");
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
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
