/*
 * Part of the stand-in for the app's servers (see StubServer): the news calls — a channel's news list (the URL of
 * each news tab and sub-channel chip), the article contents and the article page, coverages, the realtime
 * ticker, the weather and its news feed, the news search, the Blinkfeed news, the live-news banner and the
 * "專題" menu's web page, an article's comment page — answered from the data files in stubs/data/news (channels, articles, coverages,
 * weather, live).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class NewsHandlers implements StubServer.Handlers {
    private static final int PAGE_SIZE = 20;
    private static final int REALTIME_SIZE = 5;
    private StubServer server;

    /** Each server gets its own instance, as the answers hold its address. */
    @Override
    public void register(StubServer server) {
        new NewsHandlers().routes(server);
    }

    private void routes(StubServer server) {
        this.server = server;
        server.route("GET", "/api/news_list", this::newsList);
        // An article's spoken version (the voice player only opens the url; a few bytes answer it).
        server.route("GET", "/media/news_audio", r -> article(number(r.query.get("id"))) == null ? null : new byte[16]);
        server.route("POST", "/api/api_news_api", this::newsContent);
        server.route("GET", "/api/api_get_app_finaldata", this::newsPage);
        server.route("GET", "/api/api_coverage", this::coverage);
        server.route("GET", "/api/realtime", r -> realtime());
        server.route("GET", "/api/api_weather_info", r -> weather());
        server.route("GET", "/api/api_weather_news_feed", r -> server.data("news/weather.json").getAsJsonObject().get("feed"));
        server.route("GET", "/api/api_search_news", this::search);
        server.route("GET", "/api/api_blinkfeed_news", this::blinkFeed);
        server.route("GET", "/api/api_live_news", r -> liveNews());
        // A live stream's media (the player only opens the url; a few bytes answer it).
        server.route("GET", "/media/live_news", r -> new byte[16]);
        server.route("GET", "/web/board", r -> board());
        server.route("GET", "/api/api_fbcomment", this::commentPage);
        for (int i = 1; i <= 6; i++) {
            String image = "img/news" + i + ".png";
            server.route("GET", "/" + image, r -> server.file(image));
        }
    }

    /** The channel's news (newest first, by page), its sub-channel chips and its coverages: NewsFocusRespVo. */
    private Object newsList(StubServer.Request r) throws IOException {
        JsonObject channel = channel(number(r.query.get("channel")));
        if (channel == null) return null;
        long id = channel.get("id").getAsLong();
        boolean focus = channel.get("focus").getAsBoolean();
        List<JsonObject> news = new ArrayList<>();
        for (JsonObject a : articles()) {
            if (focus ? a.get("focus").getAsBoolean() : a.get("channel").getAsLong() == id) news.add(a);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("rtnCode", 0);
        answer.addProperty("rtnMsg", "");
        answer.add("news", page(news, r.query.get("page"), NewsHandlers::listItem));
        JsonArray chips = new JsonArray();
        for (JsonElement sub : channel.getAsJsonArray("subchannels")) {
            JsonObject subChannel = channel(sub.getAsLong());
            if (subChannel == null) continue;
            JsonObject chip = new JsonObject();
            chip.addProperty("id", subChannel.get("id").getAsLong());
            chip.addProperty("type", "a");
            chip.addProperty("url", server.baseUrl() + "/api/news_list?channel=" + subChannel.get("id").getAsLong());
            chip.addProperty("title", subChannel.get("title").getAsString());
            chip.addProperty("img", "");
            chips.add(chip);
        }
        answer.add("subchannels", chips);
        JsonArray coverages = new JsonArray();
        for (JsonElement c : channel.getAsJsonArray("coverages")) {
            JsonObject coverage = coverage(c.getAsLong());
            if (coverage == null) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[] {"id", "tag_name", "tag_txtcolor", "tag_bgcolor", "title", "txtcolor", "pos"}) {
                item.add(key, coverage.get(key));
            }
            item.add("news", coverageNews(coverage));
            item.add("tags", new JsonArray());
            coverages.add(item);
        }
        answer.add("coverage_list", coverages);
        return answer;
    }

    /** NewsContentRespVo of the article with the posted id (kind as posted, else the article's). */
    private Object newsContent(StubServer.Request r) throws IOException {
        JsonObject body = r.json().getAsJsonObject();
        JsonObject a = article(body.has("id") ? body.get("id").getAsLong() : -1);
        if (a == null) return null;
        JsonObject answer = new JsonObject();
        answer.addProperty("id", a.get("id").getAsLong());
        answer.addProperty("title", a.get("title").getAsString());
        answer.addProperty("url", pageUrl(a));
        answer.addProperty("picture", a.get("img").getAsString());
        answer.addProperty("date", a.get("date").getAsLong());
        answer.addProperty("adult", a.get("adult").getAsBoolean());
        answer.addProperty("fb_feed_id", "");
        answer.addProperty("mp3_url", server.baseUrl() + "/media/news_audio?id=" + a.get("id").getAsLong());
        answer.addProperty("newskind", a.get("kind").getAsInt());
        answer.addProperty("subcategory", a.get("subcategory").getAsInt());
        return answer;
    }

    /** The article page the app shows in its WebView (fkind, ftips = article id, fontsize). */
    private Object newsPage(StubServer.Request r) throws IOException {
        JsonObject a = article(number(r.query.get("ftips")));
        if (a == null) return null;
        long fontSize = number(r.query.get("fontsize"));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width\"><title>").append(escape(a.get("title").getAsString()))
                .append("</title></head><body style=\"font-size:").append(fontSize > 0 ? fontSize : 18).append("px\">")
                .append("<h1>").append(escape(a.get("title").getAsString())).append("</h1><p>")
                .append(taipeiTime(a.get("date").getAsLong()))
                .append("</p>");
        if (!a.get("img").getAsString().isEmpty()) html.append("<img src=\"").append(a.get("img").getAsString()).append("\" width=\"100%\">");
        for (JsonElement p : a.getAsJsonArray("paragraphs")) html.append("<p>").append(escape(p.getAsString())).append("</p>");
        return html.append("</body></html>").toString();
    }

    /** CoverageRespVo of ?cid=. */
    private Object coverage(StubServer.Request r) throws IOException {
        JsonObject coverage = coverage(number(r.query.get("cid")));
        if (coverage == null) return null;
        JsonObject answer = new JsonObject();
        for (String key : new String[] {"id", "title", "description", "img"}) answer.add(key, coverage.get(key));
        answer.add("news", coverageNews(coverage));
        answer.addProperty("ad1_code", "");
        answer.addProperty("ad2_code", "");
        answer.addProperty("ad2_time", 0);
        answer.addProperty("ad3_code", "");
        answer.add("tags", new JsonArray());
        return answer;
    }

    /** The newest articles as RealTimeRespVo: type "a" for news kind 1, "b" for the others; breaking ones in red. */
    private Object realtime() throws IOException {
        JsonArray answer = new JsonArray();
        List<JsonObject> all = articles();
        for (int i = 0; i < all.size() && i < REALTIME_SIZE; i++) {
            JsonObject a = all.get(i);
            boolean breaking = a.get("breaking").getAsBoolean();
            JsonObject item = new JsonObject();
            item.addProperty("news_id", a.get("id").getAsLong());
            item.addProperty("title", a.get("title").getAsString());
            item.addProperty("type", a.get("kind").getAsInt() == 1 ? "a" : "b");
            item.addProperty("url", "");
            item.addProperty("pics", a.get("img").getAsString().isEmpty() ? 0 : 1);
            item.addProperty("adult", a.get("adult").getAsBoolean());
            item.addProperty("bg_color", breaking ? "#FFE60012" : "");
            item.addProperty("font_color", breaking ? "#FFFFFFFF" : "");
            answer.add(item);
        }
        return answer;
    }

    /** Each city's forecast laid on today and the following days: city code → [DailyWeatherRespVo]. */
    private Object weather() throws IOException {
        JsonObject cities = server.data("news/weather.json").getAsJsonObject().getAsJsonObject("cities");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JsonObject answer = new JsonObject();
        for (Map.Entry<String, JsonElement> city : cities.entrySet()) {
            String name = city.getValue().getAsJsonObject().get("name").getAsString();
            Calendar day = Calendar.getInstance();
            JsonArray days = new JsonArray();
            for (JsonElement d : city.getValue().getAsJsonObject().getAsJsonArray("days")) {
                JsonObject item = d.getAsJsonObject().deepCopy();
                item.addProperty("locationName", name);
                item.addProperty("date", format.format(day.getTime()));
                days.add(item);
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            answer.add(city.getKey(), days);
        }
        return answer;
    }

    /** SearchNewsRespVo: the articles whose title or text holds ?keyword=, newest first, by ?page= (from 1). */
    private Object search(StubServer.Request r) throws IOException {
        String keyword = r.query.getOrDefault("keyword", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (JsonObject a : articles()) {
                StringBuilder text = new StringBuilder(a.get("title").getAsString());
                for (JsonElement p : a.getAsJsonArray("paragraphs")) text.append('\n').append(p.getAsString());
                if (text.toString().toLowerCase(Locale.ROOT).contains(keyword)) found.add(a);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("page", Math.max(1, number(r.query.get("page"))));
        answer.addProperty("total", found.size());
        answer.add("news", page(found, r.query.get("page"), a -> {
            JsonObject item = new JsonObject();
            item.addProperty("id", a.get("id").getAsLong());
            item.addProperty("type", a.get("kind").getAsInt());
            item.addProperty("title", a.get("title").getAsString());
            item.addProperty("img", a.get("img").getAsString());
            item.addProperty("date", a.get("date").getAsLong());
            item.addProperty("adult", a.get("adult").getAsBoolean());
            return item;
        }));
        return answer;
    }

    /** GetBlinkFeedNewsRespVo: the newest articles (of ?channel= when given). */
    private Object blinkFeed(StubServer.Request r) throws IOException {
        long channelId = number(r.query.get("channel"));
        JsonObject channel = channelId > 0 ? channel(channelId) : null;
        JsonArray news = new JsonArray();
        for (JsonObject a : articles()) {
            if (channel != null && !channel.get("focus").getAsBoolean() && a.get("channel").getAsLong() != channelId) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", a.get("id").getAsLong());
            item.addProperty("title", a.get("title").getAsString());
            JsonObject imgs = new JsonObject();
            for (String size : new String[] {"large", "small", "normal"}) imgs.addProperty(size, a.get("img").getAsString());
            item.add("imgs", imgs);
            item.addProperty("date", a.get("date").getAsLong());
            news.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("storyName", channel != null ? channel.get("title").getAsString() : "新聞");
        answer.add("news", news);
        return answer;
    }

    /** LiveNewsRespVo: the streams not yet ended, their times laid from now (video_type 1: live). */
    private Object liveNews() throws IOException {
        long now = System.currentTimeMillis() / 1000;
        JsonArray streams = new JsonArray();
        for (JsonElement e : server.data("news/live.json").getAsJsonObject().getAsJsonArray("live_news")) {
            JsonObject l = e.getAsJsonObject();
            long start = now + l.get("start_offset").getAsLong();
            long end = now + l.get("end_offset").getAsLong();
            if (end <= now) continue;
            JsonObject item = new JsonObject();
            for (String key : new String[] {"id", "title", "description", "img"}) item.add(key, l.get(key));
            item.addProperty("start_time", start);
            item.addProperty("end_time", end);
            item.addProperty("on_line", start);
            item.addProperty("video_type", 1);
            item.addProperty("type", 2);
            item.addProperty("adult", false);
            item.addProperty("play_time", 0);
            item.addProperty("play_url", server.baseUrl() + "/media/live_news?id=" + l.get("id").getAsLong());
            item.addProperty("share_link", server.baseUrl() + "/web/live/" + l.get("id").getAsLong());
            item.addProperty("url", "");
            item.addProperty("raw", "");
            item.add("tags", new JsonArray());
            streams.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("rtnCode", 0);
        answer.addProperty("rtnMsg", "");
        answer.add("live_news", streams);
        return answer;
    }

    /**
     * The "專題" menu's page: the coverages with their articles as news:// links. Its script, as the app's pages do,
     * asks androidInterface for the member (the app answers by calling push_member_code(id, code)), names itself
     * with setNavigationTitle, and closes with closeCurrentWebview.
     */
    private Object board() throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>專題</title>")
                .append("<script>function push_member_code(id, code){document.getElementById('member').textContent='會員 '+id;}")
                .append("window.onload=function(){if(window.androidInterface){androidInterface.setNavigationTitle('專題報導');")
                .append("androidInterface.requestMemberInfo();}};</script></head><body><p id=\"member\">訪客</p>");
        for (JsonElement c : server.data("news/coverages.json").getAsJsonObject().getAsJsonArray("coverages")) {
            JsonObject coverage = c.getAsJsonObject();
            html.append("<h2>").append(escape(coverage.get("title").getAsString())).append("</h2><ul>");
            for (JsonElement n : coverageNews(coverage)) {
                JsonObject a = n.getAsJsonObject();
                html.append("<li><a href=\"news://").append(a.get("type").getAsInt()).append('/').append(a.get("id").getAsLong())
                        .append("\">").append(escape(a.get("title").getAsString())).append("</a></li>");
            }
            html.append("</ul>");
        }
        return html.append("<button onclick=\"androidInterface.closeCurrentWebview()\">關閉</button></body></html>").toString();
    }

    /** The comment page of the article whose page is ?url= (no comments are kept: it says so). */
    private Object commentPage(StubServer.Request r) throws IOException {
        String url = r.query.getOrDefault("url", "");
        for (JsonObject a : articles()) {
            if (!pageUrl(a).equals(url)) continue;
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>留言</title></head><body><h1>"
                    + escape(a.get("title").getAsString()) + "</h1><p>0 則留言</p></body></html>";
        }
        return null;
    }

    private interface ItemMapper {
        JsonObject map(JsonObject article);
    }

    /** NewsRespVo of an article. */
    private static JsonObject listItem(JsonObject a) {
        JsonObject item = new JsonObject();
        item.addProperty("id", a.get("id").getAsLong());
        item.addProperty("title", a.get("title").getAsString());
        item.addProperty("img", a.get("img").getAsString());
        item.addProperty("big_pic", a.get("big_pic").getAsBoolean());
        item.addProperty("video", a.get("video").getAsBoolean());
        item.addProperty("adult", a.get("adult").getAsBoolean());
        item.addProperty("date", a.get("date").getAsLong());
        item.addProperty("type", a.get("kind").getAsInt());
        return item;
    }

    /** One page (from 1; no page given: the first) of the list. */
    private static JsonArray page(List<JsonObject> list, String page, ItemMapper mapper) {
        int from = (int) (Math.max(1, number(page)) - 1) * PAGE_SIZE;
        JsonArray items = new JsonArray();
        for (int i = from; i < list.size() && i < from + PAGE_SIZE; i++) items.add(mapper.map(list.get(i)));
        return items;
    }

    /** CoverageNewsRespVo of a coverage's articles, in the coverage's order. */
    private JsonArray coverageNews(JsonObject coverage) throws IOException {
        JsonArray news = new JsonArray();
        for (JsonElement id : coverage.getAsJsonArray("news")) {
            JsonObject a = article(id.getAsLong());
            if (a == null) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", a.get("id").getAsLong());
            item.addProperty("title", a.get("title").getAsString());
            item.addProperty("data_type", 1);
            item.addProperty("type", a.get("kind").getAsInt());
            item.addProperty("img", a.get("img").getAsString());
            item.addProperty("date", a.get("date").getAsLong());
            item.addProperty("adult", a.get("adult").getAsBoolean());
            item.addProperty("video_type", 0);
            item.addProperty("play_time", 0);
            item.addProperty("pics", a.get("img").getAsString().isEmpty() ? 0 : 1);
            news.add(item);
        }
        return news;
    }

    private String pageUrl(JsonObject a) {
        return server.baseUrl() + "/api/api_get_app_finaldata?fkind=" + a.get("kind").getAsInt() + "&ftips=" + a.get("id").getAsLong();
    }

    /** All articles, newest first. */
    private List<JsonObject> articles() throws IOException {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement a : server.data("news/articles.json").getAsJsonObject().getAsJsonArray("articles")) list.add(a.getAsJsonObject());
        list.sort((a, b) -> Long.compare(b.get("date").getAsLong(), a.get("date").getAsLong()));
        return list;
    }

    private JsonObject article(long id) throws IOException {
        for (JsonObject a : articles()) if (a.get("id").getAsLong() == id) return a;
        return null;
    }

    private JsonObject channel(long id) throws IOException {
        for (JsonElement c : server.data("news/channels.json").getAsJsonObject().getAsJsonArray("channels")) {
            if (c.getAsJsonObject().get("id").getAsLong() == id) return c.getAsJsonObject();
        }
        return null;
    }

    private JsonObject coverage(long id) throws IOException {
        for (JsonElement c : server.data("news/coverages.json").getAsJsonObject().getAsJsonArray("coverages")) {
            if (c.getAsJsonObject().get("id").getAsLong() == id) return c.getAsJsonObject();
        }
        return null;
    }

    /** A query number, or -1 when absent or not a number. */
    static long number(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String taipeiTime(long sec) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        return format.format(new Date(sec * 1000));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
