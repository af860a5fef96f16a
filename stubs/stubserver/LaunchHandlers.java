/*
 * Part of the stand-in for the app's servers (see StubServer): the calls of the launch path — the API list, the
 * app config, menus and their tabs, the launcher images, the beacon campaigns, the navigation event menus and the
 * launch (cover) ad.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class LaunchHandlers implements StubServer.Handlers {
    @Override
    public void register(StubServer server) {
        server.route("GET", "/apilist/get_app_constant.php", r -> server.data("launch/apilist.json"));
        server.route("POST", "/api/api_app_config", r -> {
            JsonObject config = server.data("launch/config.json").getAsJsonObject();
            JsonElement country = r.json().getAsJsonObject().get("country_code");
            if (country != null && !country.getAsString().isEmpty()) config.add("country_code", country);
            return config;
        });
        server.route("GET", "/api/menu", r -> server.data("launch/menus.json"));
        server.route("GET", "/api/tabs", r -> {
            JsonElement tabs = server.data("launch/tabs.json").getAsJsonObject().get(r.query.get("menu"));
            if (tabs == null) return null;
            tabs.getAsJsonObject().addProperty("rtnCode", 0);
            return tabs;
        });
        server.route("GET", "/api/navi_event", r -> server.data("launch/navi.json").getAsJsonObject().get("navi_event"));
        server.route("GET", "/api/navi_webview", r -> server.data("launch/navi.json").getAsJsonObject().get("navi_webview"));
        // Only the campaigns running now.
        server.route("GET", "/api/api_event_beacons", r -> {
            long now = System.currentTimeMillis() / 1000;
            JsonArray running = new JsonArray();
            for (JsonElement c : server.data("launch/beacons.json").getAsJsonArray()) {
                JsonObject campaign = c.getAsJsonObject();
                if (campaign.get("start").getAsLong() <= now && now <= campaign.get("end").getAsLong()) running.add(campaign);
            }
            return running;
        });
        // The full-screen launch ad that config.launch_ad may name (empty in the shipped data: no ad).
        server.route("GET", "/api/launch_ad", r -> server.data("launch/launch_ad.json"));
        for (String image : new String[] {"launcher_bg", "launcher_fg", "menu_on", "menu_off", "avatar"}) {
            server.route("GET", "/img/" + image + ".png", r -> server.file("img/" + image + ".png"));
        }
    }
}
