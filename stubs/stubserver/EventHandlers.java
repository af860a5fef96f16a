/*
 * Part of the stand-in for the app's servers (see StubServer): the calls of native events (event pages, participants, votes, follows).
 * Answered from stubs/data/event/events.json. Votes keep real state: each accepted vote adds to the participant's
 * count, and a member (acc) may cast vote_info.max votes per event and day (date), one per participant unless
 * vote_info.repeat; a vote over the limit is refused with rtnCode 1.
 * -Dstub.event.down=N: the N-th vote call fails (HTTP 500), a failed call in a start run.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class EventHandlers implements StubServer.Handlers {
    private StubServer server;
    /** Votes cast through the server, by event/participant. */
    private final Map<String, AtomicInteger> votes = new ConcurrentHashMap<>();
    /** Votes a member cast, by event/acc/date and by event/acc/date/participant. */
    private final Map<String, AtomicInteger> memberVotes = new ConcurrentHashMap<>();
    private final AtomicInteger voteCalls = new AtomicInteger();

    /** Each server gets its own instance, as the answers hold its address and the votes. */
    @Override
    public void register(StubServer server) {
        new EventHandlers().routes(server);
    }

    private void routes(StubServer server) {
        this.server = server;
        server.route("GET", "/api/api_nevent_info", r -> info(event(r)));
        server.route("GET", "/api/api_nevent_channels", r -> channels(event(r)));
        server.route("GET", "/api/api_nevent_videos", this::videos);
        server.route("GET", "/api/api_nevent_video_info", this::videoInfo);
        server.route("GET", "/api/api_nevent_participant_list", r -> participants(event(r)));
        server.route("GET", "/api/api_nevent_live_info", r -> new JsonArray());
        server.route("POST", "/api/api_nevent_get_votes", this::voteRecord);
        server.route("POST", "/api/api_nevent_vote", this::vote);
    }

    private JsonObject event(StubServer.Request r) throws IOException {
        return event(r.query.get("e_id"));
    }

    private JsonObject event(String id) throws IOException {
        for (JsonElement e : server.data("event/events.json").getAsJsonObject().getAsJsonArray("events")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject ok(JsonObject answer) {
        answer.addProperty("rtnCode", 0);
        answer.addProperty("rtnMsg", "");
        return answer;
    }

    /** NEInfoRespVo. */
    private Object info(JsonObject event) {
        if (event == null) return null;
        JsonObject info = event.deepCopy();
        info.remove("channels");
        info.remove("participants");
        info.remove("videos");
        return ok(info);
    }

    /** NEChannelRespVo: each channel with its videos. */
    private Object channels(JsonObject event) {
        if (event == null) return null;
        JsonArray channels = new JsonArray();
        for (JsonElement c : event.getAsJsonArray("channels")) {
            JsonObject channel = c.getAsJsonObject().deepCopy();
            JsonArray videos = new JsonArray();
            for (JsonElement id : channel.getAsJsonArray("video_ids")) {
                for (JsonElement v : event.getAsJsonArray("videos")) {
                    if (v.getAsJsonObject().get("id").getAsLong() == id.getAsLong()) videos.add(video(event, v.getAsJsonObject()));
                }
            }
            channel.remove("video_ids");
            channel.add("videos", videos);
            channels.add(channel);
        }
        JsonObject answer = new JsonObject();
        answer.add("channels", channels);
        return ok(answer);
    }

    /** NEVideosRespVo: the event's videos, or one participant's (part_id), by page and size. */
    private Object videos(StubServer.Request r) throws IOException {
        JsonObject event = event(r);
        if (event == null) return null;
        long partId = r.query.containsKey("part_id") ? Long.parseLong(r.query.get("part_id")) : -1;
        int size = r.query.containsKey("size") ? Integer.parseInt(r.query.get("size")) : 20;
        int page = r.query.containsKey("page") ? Integer.parseInt(r.query.get("page")) : 1;
        JsonArray all = new JsonArray();
        for (JsonElement v : event.getAsJsonArray("videos")) {
            if (partId == -1 || v.getAsJsonObject().get("part_id").getAsLong() == partId) all.add(video(event, v.getAsJsonObject()));
        }
        JsonArray videos = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) videos.add(all.get(i));
        JsonObject answer = new JsonObject();
        answer.add("videos", videos);
        answer.addProperty("page", page);
        answer.addProperty("total", all.size());
        return answer;
    }

    /** NEVideoInfoRespVo; an unknown video is answered with id 0 (the app's "no video"). */
    private Object videoInfo(StubServer.Request r) throws IOException {
        JsonObject event = event(r);
        if (event == null) return null;
        for (JsonElement v : event.getAsJsonArray("videos")) {
            if (v.getAsJsonObject().get("id").getAsString().equals(r.query.get("v_id"))) {
                JsonObject info = video(event, v.getAsJsonObject());
                info.addProperty("description", info.get("title").getAsString());
                info.addProperty("copyright_message", "");
                info.addProperty("hasCopyright", true);
                info.addProperty("start_time", 0);
                info.addProperty("end_time", 0);
                return info;
            }
        }
        JsonObject none = new JsonObject();
        none.addProperty("id", 0);
        return none;
    }

    private JsonObject video(JsonObject event, JsonObject v) {
        JsonObject video = v.deepCopy();
        long partId = video.remove("part_id").getAsLong();
        String url = server.baseUrl() + "/video/nevent_" + video.get("id").getAsLong() + ".mp4";
        video.addProperty("url", url);
        video.addProperty("play_url", url);
        video.addProperty("img_dynamic", "");
        video.addProperty("adult", false);
        video.addProperty("raw", "");
        video.addProperty("share_link", "");
        video.add("tags", new JsonArray());
        for (JsonElement p : event.getAsJsonArray("participants")) {
            if (p.getAsJsonObject().get("id").getAsLong() == partId) video.add("participant", participant(event, p.getAsJsonObject()));
        }
        return video;
    }

    /** NEParticipantListRespVo, with the votes as they stand. */
    private Object participants(JsonObject event) {
        if (event == null) return null;
        JsonArray list = new JsonArray();
        for (JsonElement p : event.getAsJsonArray("participants")) list.add(participant(event, p.getAsJsonObject()));
        JsonObject answer = new JsonObject();
        answer.add("participants", list);
        return ok(answer);
    }

    private JsonObject participant(JsonObject event, JsonObject p) {
        JsonObject participant = p.deepCopy();
        int base = participant.remove("base_votes").getAsInt();
        int cast = count(votes, event.get("id").getAsString() + "/" + participant.get("id").getAsString());
        JsonObject counts = new JsonObject();
        counts.addProperty("votes", base + cast);
        counts.addProperty("et_votes", base + cast);
        counts.addProperty("m_votes", 0);
        participant.add("votes", counts);
        participant.add("tabs", new JsonArray());
        return participant;
    }

    private static int count(Map<String, AtomicInteger> map, String key) {
        AtomicInteger n = map.get(key);
        return n == null ? 0 : n.get();
    }

    /** NEVoteRecordRespVo: the votes the member (acc) cast in the event on the date. */
    private Object voteRecord(StubServer.Request r) throws IOException {
        JsonObject body = r.json().getAsJsonObject();
        JsonObject event = event(body.get("e_id").getAsString());
        if (event == null) return null;
        JsonObject answer = new JsonObject();
        answer.addProperty("e_id", event.get("id").getAsLong());
        answer.addProperty("max", event.getAsJsonObject("vote_info").get("max").getAsInt());
        answer.addProperty("memberId", body.get("acc").getAsString());
        answer.addProperty("vote_id", body.get("vote_id").getAsLong());
        answer.addProperty("votes", count(memberVotes, memberKey(body)));
        return ok(answer);
    }

    /** NEVoteResultRespVo; rtnCode 1 when the member has no votes left today or already voted for the participant. */
    private Object vote(StubServer.Request r) throws IOException {
        if (String.valueOf(voteCalls.incrementAndGet()).equals(System.getProperty("stub.event.down"))) throw new IOException("vote server down");
        JsonObject body = r.json().getAsJsonObject();
        JsonObject event = event(body.get("e_id").getAsString());
        if (event == null) return null;
        JsonObject voteInfo = event.getAsJsonObject("vote_info");
        String partId = body.get("part_id").getAsString();
        boolean known = false;
        for (JsonElement p : event.getAsJsonArray("participants")) known |= p.getAsJsonObject().get("id").getAsString().equals(partId);
        JsonObject answer = new JsonObject();
        String member = memberKey(body);
        String error = null;
        long now = System.currentTimeMillis() / 1000;
        if (!known) error = "no such participant";
        else if (body.get("vote_id").getAsLong() != voteInfo.get("id").getAsLong()) error = "no such vote";
        else if (now < voteInfo.get("start_time").getAsLong() || now > voteInfo.get("end_time").getAsLong()) error = "vote closed";
        else if (count(memberVotes, member) >= voteInfo.get("max").getAsInt()) error = "no votes left today";
        else if (!voteInfo.get("repeat").getAsBoolean() && count(memberVotes, member + "/" + partId) > 0) error = "already voted";
        if (error != null) {
            answer.addProperty("rtnCode", 1);
            answer.addProperty("rtnMsg", error);
            return answer;
        }
        synchronized (this) {
            votes.computeIfAbsent(event.get("id").getAsString() + "/" + partId, k -> new AtomicInteger()).incrementAndGet();
            memberVotes.computeIfAbsent(member, k -> new AtomicInteger()).incrementAndGet();
            memberVotes.computeIfAbsent(member + "/" + partId, k -> new AtomicInteger()).incrementAndGet();
        }
        answer.addProperty("e_id", event.get("id").getAsLong());
        answer.addProperty("memberId", body.get("acc").getAsString());
        answer.addProperty("part_id", Long.parseLong(partId));
        answer.addProperty("vote_id", body.get("vote_id").getAsLong());
        return ok(answer);
    }

    private static String memberKey(JsonObject body) {
        return body.get("e_id").getAsString() + "/" + body.get("acc").getAsString() + "/" + body.get("date").getAsString();
    }
}
