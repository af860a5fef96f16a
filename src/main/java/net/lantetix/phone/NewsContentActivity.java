/*
 * Shows one news item by hosting a WebNewsFragment in a single frame. onCreate reads the launching
 * extras (id, kind, titles, submenu, search flag, JSON, continue position, back bundle) and
 * configures the inherited voice player with them. It then forwards these values, plus the
 * player's support flag and start position, as the fragment's arguments. A voice action appears
 * only for a positive id when voice is allowed. Both that action and up navigation, when voice is
 * supported and the page was not opened from search, open VoicePageActivity with the current
 * playback state.
 */
package net.lantetix.phone;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.view.activity.SearchPageActivity;
import net.lantetix.phone.mvp.view.activity.VoicePageActivity;
import net.lantetix.phone.mvp.view.activity.VoicePlayerActivity;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.video.modules.PlayerStateBean;

/**
 * 新聞內容<br />
 */
public class NewsContentActivity extends VoicePlayerActivity {
    private static final String TAG = "NewsContentActivity";
    private boolean fromSearch;
    private String menuTitle = "";
    private String jsonData = "";
    private long newsId = 0L;
    private long subMenuId = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_news_content_single); //fragment id: news_content_single_frame

        initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle argBundle = getIntent().getExtras();

        // Short.MIN_VALUE marks a missing kind; it is forwarded unchanged to the fragment.
        short kind = argBundle.getShort("kind", Short.MIN_VALUE);
        fromSearch = argBundle.getBoolean("key_is_from_search", false);
        // Prefers m2_title and falls back to title; both may be absent, leaving null.
        String title = argBundle.getString("m2_title");
        if (title == null) {
            title = argBundle.getString("title");
        }
        // No default here, so menuTitle becomes null when the extra is missing, while jsonData
        // falls back to "".
        menuTitle = argBundle.getString("m1_title");
        jsonData = argBundle.getString("m1_json", "");

        newsId = argBundle.getLong("net.lantetix.ETStarCN.Id", 0L);
        subMenuId = argBundle.getLong("net.lantetix.ETStarCN.SubMenuId", 0L);

        // Auto-play and start position are set before initVoicePlayer so the player starts with
        // them; auto-play defaults to true.
        setAutoPlayOnLoad(argBundle.getBoolean("key_auto_play_audio", true));
        setInitObservable(argBundle.getLong("net.lantetix.ETStarCN.ContinuePlayPosition", 0L));
        Bundle backBundle = argBundle.getBundle("key_back_to_previous_bundle");

        initVoicePlayer();

        Bundle subArgBundle = new Bundle(9);
        subArgBundle.putLong("net.lantetix.ETStarCN.Id", newsId);
        subArgBundle.putShort("kind", kind);
        subArgBundle.putString("m1_title", menuTitle);
        subArgBundle.putString("m2_title", title);
        subArgBundle.putLong("net.lantetix.ETStarCN.SubMenuId", subMenuId);
        subArgBundle.putBoolean("key_is_from_search", fromSearch);
        subArgBundle.putBoolean("net.lantetix.ETStarCN.SupportVoicePlayer", isSupportVoicePlayer());
        // Read after initVoicePlayer, so the fragment gets whatever start position the player
        // holds after init.
        subArgBundle.putLong("net.lantetix.ETStarCN.ContinuePlayPosition", getInitObservable());
        subArgBundle.putString("m1_json", jsonData);
        subArgBundle.putBundle("key_back_to_previous_bundle", backBundle);

        Fragment fragment = new WebNewsFragment();
        fragment.setArguments(subArgBundle);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();

        trans.replace(R.id.news_content_single_frame, fragment);
        trans.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); // fade transition
        trans.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // newsId defaults to 0, so without a real id no voice action is added; returning true
        // still shows the menu.
        if (newsId > 0L && isVoiceAllowed()) {
            addMenuItems(menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.et_action_voice) {
            // Logs the voice-play event before opening the voice page with the current player
            // state.
            Analytics2.logEvent(getString(R.string.ga_voice_play), null);
            startActivity(createVoicePageIntent());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public Intent getParentActivityIntent() {
        // Opened from search, up always returns to the search page; otherwise to the voice page
        // when the player is supported, else the declared parent.
        if (fromSearch) {
            return new Intent(this, SearchPageActivity.class);
        }

        if (isSupportVoicePlayer()) {
            return createVoicePageIntent();
        } else {
            return super.getParentActivityIntent();
        }
    }

    private Intent createVoicePageIntent() {
        Intent intent = new Intent(this, VoicePageActivity.class);
        intent.putExtra("m1_title", menuTitle);
        intent.putExtra("net.lantetix.ETStarCN.SubMenuId", subMenuId);
        // ActionBackToPrevious tells the voice page that back should return here rather than
        // navigate up.
        intent.putExtra("net.lantetix.ETStarCN.ActionBackToPrevious", true);

        // Carries the news id, current position and playing flag so the voice page can continue
        // where this page is.
        PlayerStateBean playerStateBean = new PlayerStateBean();
        playerStateBean.setId(newsId);
        playerStateBean.setContentPosition(getCurrentPosition2());
        playerStateBean.setPlaying(isPlayingNow());
        intent.putExtra("key_player_state_bean", playerStateBean);
        return intent;
    }
}
