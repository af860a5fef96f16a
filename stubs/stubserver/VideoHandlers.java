/*
 * Part of the stand-in for the app's servers (see StubServer): the calls of video browsing and playback (categories, programs, subscriptions, TV wall, live lists, reminders, players) and voice news.
 * Data: stubs/data/video/video.json (videos, live programs with start/end offsets from now, categories, programs).
 * Subcategory bookmarks are MemberHandlers' calls; voice news reads the news menus, tabs and lists.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

/**
 * Registers the video routes on the StubServer, and each call reads video/video.json afresh
 * through server.data, so every url in the answers carries this server's own address. Categories
 * and programs list video ids, and video() resolves each one: it looks first in "videos", then in
 * "lives", where it builds a video object from the live program; ids found in neither are dropped
 * from lists. live() works out times in seconds on every call from the current time plus the
 * file's start_offset and end_offset, with ready_time set 1800 s (30 minutes) before the start. So
 * IS_LIVE gives true only while some live program's offsets span the present moment, and a route
 * that returns null gets StubServer's 404 answer.
 */
final class VideoHandlers implements StubServer.Handlers {
    @Override
    public void register(StubServer server) {
        // FR_BOBUTING_002: the videos of one category (its url carries category=ID).
        server.route("GET", "/api/api_fr_bobuting_002", r -> {
            JsonObject category = byId(data(server).getAsJsonArray("categories"), r.query.get("category"));
            if (category == null) return null;
            JsonObject vo = new JsonObject();
            vo.add("videos", videos(server, category.getAsJsonArray("videos")));
            return vo;
        });
        // FR_BOBUTING_003: the programs (subcategories), each with its first video.
        server.route("GET", "/api/api_fr_bobuting_003", r -> {
            JsonArray tabs = new JsonArray();
            for (JsonElement p : data(server).getAsJsonArray("programs")) tabs.add(program(server, p.getAsJsonObject(), false));
            JsonObject vo = new JsonObject();
            vo.add("tabs", tabs);
            return vo;
        });
        // FR_BOBUTING_004: one program with all its videos (its url carries id=ID).
        server.route("GET", "/api/api_fr_bobuting_004", r -> {
            JsonObject p = byId(data(server).getAsJsonArray("programs"), r.query.get("id"));
            return p == null ? null : program(server, p, true);
        });
        // FR_BOBUTING_005: one video, or a live program's stream (vid of a live), by vid; an unknown vid answers id 0.
        server.route("GET", "/api/api_fr_bobuting_005", r -> {
            JsonObject video = video(server, r.query.get("vid"));
            if (video == null) {
                video = new JsonObject();
                video.addProperty("id", 0);
            }
            return video;
        });
        // FR_BOBUTING_007: the TV wall, one cover per program.
        server.route("GET", "/api/api_fr_bobuting_007", r -> {
            JsonArray tabs = new JsonArray();
            for (JsonElement e : data(server).getAsJsonArray("programs")) {
                JsonObject p = e.getAsJsonObject();
                JsonObject tab = new JsonObject();
                tab.add("id", p.get("id"));
                tab.add("title", p.get("title"));
                tab.addProperty("url", server.baseUrl() + "/api/api_fr_bobuting_008?id=" + p.get("id").getAsLong());
                JsonArray videos = videos(server, p.getAsJsonArray("videos"));
                tab.add("first_video", videos.size() == 0 ? null : videos.get(0));
                tab.add("time", videos.size() == 0 ? null : videos.get(0).getAsJsonObject().get("on_line"));
                tabs.add(tab);
            }
            JsonObject vo = new JsonObject();
            vo.add("tabs", tabs);
            return vo;
        });
        // FR_BOBUTING_008: a TV wall cover's program with its videos.
        server.route("GET", "/api/api_fr_bobuting_008", r -> {
            JsonObject p = byId(data(server).getAsJsonArray("programs"), r.query.get("id"));
            return p == null ? null : program(server, p, true);
        });
        // FR_BOBUTING_009: the category list: a row of videos per category, then the programs channel.
        server.route("GET", "/api/api_fr_bobuting_009", r -> {
            JsonObject data = data(server);
            JsonArray tabs = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject tab = new JsonObject();
                tab.add("title", c.get("title"));
                tab.add("icon", c.get("icon"));
                tab.add("show_on_line", c.get("show_on_line"));
                tab.addProperty("url", server.baseUrl() + "/api/api_fr_bobuting_002?category=" + c.get("id").getAsLong());
                tab.add("videos", videos(server, c.getAsJsonArray("videos")));
                tabs.add(tab);
            }
            JsonObject channel = data.getAsJsonObject("channel");
            channel.addProperty("url", server.baseUrl() + "/api/api_fr_bobuting_003");
            JsonArray subtabs = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("programs")) subtabs.add(program(server, e.getAsJsonObject(), true));
            channel.add("subtabs", subtabs);
            JsonObject vo = new JsonObject();
            vo.add("tabs", tabs);
            vo.add("channel", channel);
            return vo;
        });
        // A video channel's news list (the url of a single video channel page): the category's videos.
        server.route("GET", "/api/video_news", r -> {
            JsonObject category = byId(data(server).getAsJsonArray("categories"), r.query.get("channel"));
            if (category == null) return null;
            JsonObject vo = new JsonObject();
            vo.add("videos", videos(server, category.getAsJsonArray("videos")));
            return vo;
        });
        // LIVE_LIST: the live programs with times from now.
        server.route("POST", "/api/api_live_list", r -> {
            JsonArray infos = new JsonArray();
            for (JsonElement e : data(server).getAsJsonArray("lives")) infos.add(live(server, e.getAsJsonObject()));
            JsonObject vo = new JsonObject();
            vo.addProperty("return_code", "ok");
            vo.add("liveinfos", infos);
            return vo;
        });
        // IS_LIVE: whether a live program is on air now.
        server.route("GET", "/api/api_islive", r -> {
            long now = now();
            boolean live = false;
            for (JsonElement e : data(server).getAsJsonArray("lives")) {
                JsonObject l = live(server, e.getAsJsonObject());
                live |= l.get("start_time").getAsLong() <= now && now < l.get("end_time").getAsLong();
            }
            JsonObject vo = new JsonObject();
            vo.addProperty("rtnCode", 0);
            vo.addProperty("isLive", live);
            return vo;
        });
        // GET_TAG_VIDEOS: the videos carrying the tag.
        server.route("GET", "/api/api_get_tag_videos", r -> {
            String tag = r.query.get("tag");
            JsonArray found = new JsonArray();
            for (JsonElement e : data(server).getAsJsonArray("videos")) {
                for (JsonElement t : e.getAsJsonObject().getAsJsonArray("tags")) {
                    if (t.getAsString().equals(tag)) {
                        found.add(e);
                        break;
                    }
                }
            }
            JsonObject vo = new JsonObject();
            vo.add("videos", found);
            return vo;
        });
        // VIDEO_THUMBNAILS: the seek thumbnail sheet of a video url: one frame every 10 s of the video.
        server.route("GET", "/api/api_video_thumbnails", r -> {
            String url = r.query.get("url");
            JsonObject video = null;
            for (JsonElement e : data(server).getAsJsonArray("videos")) {
                if (e.getAsJsonObject().get("play_url").getAsString().equals(url)) video = e.getAsJsonObject();
            }
            if (video == null) return null;
            JsonObject info = new JsonObject();
            info.addProperty("group_size", 25);
            info.addProperty("width", 160);
            info.addProperty("height", 90);
            info.addProperty("count", video.get("play_time").getAsLong() / 10 + 1);
            info.addProperty("interval", 10);
            JsonArray urls = new JsonArray();
            urls.add(server.baseUrl() + "/img/menu_on.png");
            JsonObject vo = new JsonObject();
            vo.add("info", info);
            vo.addProperty("VER", "1");
            vo.add("urls", urls);
            vo.add("cdns", new JsonArray());
            return vo;
        });
        // The media files: the players only open the url (playback is a renderer), a few bytes answer it.
        for (String id : new String[] {"5001", "5002", "5003", "5004", "5101", "5102"}) {
            server.route("GET", "/media/" + id + ".mp4", r -> new byte[16]);
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static JsonObject data(StubServer server) throws IOException {
        return server.data("video/video.json").getAsJsonObject();
    }

    private static JsonObject byId(JsonArray list, String id) {
        if (id == null) return null;
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject video(StubServer server, String vid) throws IOException {
        JsonObject data = data(server);
        JsonObject video = byId(data.getAsJsonArray("videos"), vid);
        if (video != null) return video;
        for (JsonElement e : data.getAsJsonArray("lives")) {
            JsonObject l = live(server, e.getAsJsonObject());
            if (!l.get("vid").getAsString().equals(vid)) continue;
            JsonObject v = new JsonObject();
            v.addProperty("id", Long.parseLong(vid));
            v.add("title", l.get("title"));
            v.add("description", l.get("description"));
            v.add("img", l.get("image"));
            v.addProperty("adult", false);
            v.add("on_line", l.get("start_time"));
            v.addProperty("video_type", 1);
            v.addProperty("play_time", 0);
            v.addProperty("play_url", server.baseUrl() + "/media/" + vid + ".mp4");
            v.add("share_link", l.get("share"));
            v.add("tags", l.get("tags"));
            v.addProperty("type", 1);
            v.add("url", l.get("url"));
            v.addProperty("raw", "");
            v.addProperty("copyright", true);
            v.addProperty("copyright_message", "");
            v.add("start_time", l.get("start_time"));
            v.add("end_time", l.get("end_time"));
            v.add("room_id", l.get("room_id"));
            v.add("room_type", l.get("room_type"));
            return v;
        }
        return null;
    }

    private static JsonArray videos(StubServer server, JsonArray ids) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject v = video(server, id.getAsString());
            if (v != null) list.add(v);
        }
        return list;
    }

    /** A program as FrBoBuTing003's item (with first_video) or, with all, as 004/008 (with videos). */
    private static JsonObject program(StubServer server, JsonObject p, boolean all) throws IOException {
        JsonObject vo = new JsonObject();
        for (String key : new String[] {"id", "title", "subtitle", "description", "icon", "img"}) vo.add(key, p.get(key));
        vo.addProperty("url", server.baseUrl() + "/api/api_fr_bobuting_004?id=" + p.get("id").getAsLong());
        vo.addProperty("isFocus", false);
        JsonArray videos = videos(server, p.getAsJsonArray("videos"));
        if (all) vo.add("videos", videos);
        vo.add("first_video", videos.size() == 0 ? null : videos.get(0));
        return vo;
    }

    private static JsonObject live(StubServer server, JsonObject l) {
        long now = now();
        JsonObject vo = new JsonObject();
        for (String key : new String[] {"id", "vid", "title", "description", "type", "type_name", "tags", "room_id", "room_type"}) {
            vo.add(key, l.get(key));
        }
        long start = now + l.get("start_offset").getAsLong();
        vo.addProperty("url", server.baseUrl() + "/web/live/" + l.get("id").getAsLong());
        vo.addProperty("share", server.baseUrl() + "/web/live/" + l.get("id").getAsLong());
        vo.addProperty("image", server.baseUrl() + "/img/menu_on.png");
        vo.addProperty("ready_time", start - 1800);
        vo.addProperty("start_time", start);
        vo.addProperty("end_time", now + l.get("end_offset").getAsLong());
        vo.addProperty("adult", false);
        return vo;
    }
}
