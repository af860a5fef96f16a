/*
 * Part of the stand-in for the app's servers (see StubServer): the hits and analytics calls — the api_hit_* page,
 * content and video hits, the ad video track hit, ad impressions and the DMP posts. Each is accepted and
 * counted (StubServer.counts counts every path) and answered 200 with an empty body, as the app reads them as
 * Void.
 */
package stubserver;

final class HitHandlers implements StubServer.Handlers {
    static final String[] PATHS = {
            "/api/api_hit_news_list", "/api/api_hit_news_content", "/api/api_hit_video_content",
            "/api/api_hit_video_play", "/api/api_hit_video_track", "/api/ad_api_hit_video_track",
            "/api/api_hit_album_content", "/api/api_hit_lemon_content", "/api/api_hit_live_video",
            "/api/api_hit_member_page", "/api/api_hit_bobuting_list", "/api/const_dmp", "/api/const_dmp_test",
            // Not in the API list: where an ad's impression_url may point.
            "/api/ad_impression"};

    @Override
    public void register(StubServer server) {
        for (String path : PATHS) server.route("ANY", path, r -> "");
    }
}
