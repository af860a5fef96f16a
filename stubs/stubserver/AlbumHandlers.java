/*
 * Part of the stand-in for the app's servers (see StubServer): the calls of albums, photos and search — the album
 * menu's tabs, a tab's album list, an album's photos, and the album and video searches (the news search is
 * NewsHandlers'), answered from stubs/data/albums/albums.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Locale;

final class AlbumHandlers implements StubServer.Handlers {
    @Override
    public void register(StubServer server) {
        server.route("GET", "/api/album_tabs", r -> tabs(server));
        server.route("GET", "/api/albums", r -> albums(server, NewsHandlers.number(r.query.get("category")), null));
        server.route("POST", "/api/api_album_photo", r -> photos(server, r));
        server.route("GET", "/api/api_search_album", r -> {
            JsonObject answer = new JsonObject();
            answer.add("album", albums(server, -1, keyword(r)));
            return answer;
        });
        server.route("GET", "/api/api_search_videos", r -> searchVideos(server, keyword(r)));
    }

    /** TabMenuRespVo of the album menu: each tab lists one category's albums. */
    private static Object tabs(StubServer server) throws IOException {
        JsonArray tabs = new JsonArray();
        for (JsonElement t : data(server).getAsJsonArray("tabs")) {
            JsonObject tab = t.getAsJsonObject().deepCopy();
            tab.addProperty("url", server.baseUrl() + "/api/albums?category=" + tab.get("id").getAsLong());
            tabs.add(tab);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("rtnCode", 0);
        answer.addProperty("tab_ver", 1);
        answer.add("submenu", tabs);
        return answer;
    }

    /** [AlbumRespVo] of a category (-1: all), only those whose title holds the keyword when one is given. */
    private static JsonArray albums(StubServer server, long category, String keyword) throws IOException {
        JsonArray list = new JsonArray();
        if (keyword != null && keyword.isEmpty()) return list;
        for (JsonElement e : data(server).getAsJsonArray("albums")) {
            JsonObject a = e.getAsJsonObject();
            if (category >= 0 && a.get("category").getAsLong() != category) continue;
            if (keyword != null && !a.get("title").getAsString().toLowerCase(Locale.ROOT).contains(keyword)) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[] {"aid", "kind", "title", "img", "adult"}) item.add(key, a.get(key));
            item.addProperty("pics", a.getAsJsonArray("photos").size());
            list.add(item);
        }
        return list;
    }

    /** PhotosRespVo of the posted album_id; an unknown album: 404. */
    private static Object photos(StubServer server, StubServer.Request r) throws IOException {
        JsonObject body = r.json().getAsJsonObject();
        long id = body.has("album_id") ? body.get("album_id").getAsLong() : -1;
        for (JsonElement e : data(server).getAsJsonArray("albums")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("aid").getAsLong() != id) continue;
            JsonObject answer = new JsonObject();
            answer.addProperty("aid", String.valueOf(id));
            answer.addProperty("title", a.get("title").getAsString());
            answer.add("adult", a.get("adult"));
            answer.addProperty("fb_comment", "album" + id);
            answer.addProperty("url_share", server.baseUrl() + "/album/" + id);
            answer.add("photos", a.getAsJsonArray("photos"));
            return answer;
        }
        return null;
    }

    /** SearchVideosRespVo: the videos whose title or description holds the keyword. */
    private static Object searchVideos(StubServer server, String keyword) throws IOException {
        JsonArray found = new JsonArray();
        if (!keyword.isEmpty()) {
            for (JsonElement e : data(server).getAsJsonArray("videos")) {
                JsonObject v = e.getAsJsonObject();
                String text = (v.get("title").getAsString() + "\n" + v.get("description").getAsString()).toLowerCase(Locale.ROOT);
                if (text.contains(keyword)) found.add(v);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", 1);
        answer.addProperty("total", found.size());
        answer.add("videos", found);
        return answer;
    }

    private static String keyword(StubServer.Request r) {
        return r.query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
    }

    private static JsonObject data(StubServer server) throws IOException {
        return server.data("albums/albums.json").getAsJsonObject();
    }
}
