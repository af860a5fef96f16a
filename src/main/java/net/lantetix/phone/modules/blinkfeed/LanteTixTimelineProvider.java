/*
 * Supplies BlinkFeed with a timeline of news stories fetched from the app's backend. getTimeline
 * first builds two API clients through initModel, asks the config API for the endpoint list, then
 * calls the news API with the BlinkFeed news entry from that list and maps the response to a
 * BlinkFeedBean. Each news item becomes a link Story whose cover, publisher and filter are filled
 * by the prepare helpers and whose action is a VIEW intent on an app deep link. A missing response
 * or an empty news list yields null instead of a timeline.
 */
package net.lantetix.phone.modules.blinkfeed;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.htc.blinkfeed.BlinkFeed;
import com.htc.blinkfeed.annotation.Inject;
import com.htc.blinkfeed.data.Cover;
import com.htc.blinkfeed.data.Story;
import com.htc.blinkfeed.data.Timeline;
import com.htc.blinkfeed.data.User;
import com.htc.blinkfeed.provider.TimelineProvider;

import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mvp.data.bean.BlinkFeedBean;
import net.lantetix.phone.mvp.data.responsevo.ApiListRespVo;
import net.lantetix.phone.mvp.data.responsevo.BlinkFeedMapper;
import net.lantetix.phone.mvp.data.responsevo.GetBlinkFeedNewsRespVo;
import net.lantetix.phone.mvp.model.api.AppApiClient;
import net.lantetix.phone.mvp.model.api.ConfigApi;
import net.lantetix.phone.mvp.model.api.NewsApi;
import net.lantetix.phone.mvp.model.api.NewsApi2;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Logger;

/**
 * A {@link TimelineProvider} for {@link BlinkFeed}
 */
public class LanteTixTimelineProvider implements TimelineProvider<Long> {

    private static final String TAG = "LanteTixTimelineProvider";

    private static final String JPEG_EXTENSION = ".jpg";

    /**
     * Created once by initModel and reused on later getTimeline calls; null until the first call.
     */
    private ConfigApi entryModel;

    private NewsApi2 newsApiModel;

    /**
     * Filled by the BlinkFeed framework through the Inject annotation; getTimeline reads the
     * deep-link strings from it, so it must be set before the first fetch.
     */
    @Inject(name = "context")
    public Context mContext;

    @Override
    public boolean getIsClearTimeline() {
        return false;
    }

    @Override
    public Timeline getTimeline(Account account, String storyName, Long position) {

        ProviderRegistry.INSTANCE.getRetrofitApi();

        initModel();

        // The endpoint list comes first because the BlinkFeed news address is taken from it; a
        // null list ends the fetch with no timeline. The account and position arguments are never
        // read, so every call fetches the same feed.
        ApiListRespVo entryRespVo = entryModel.getApiList();
        if (entryRespVo == null) {
            return null;
        }

        GetBlinkFeedNewsRespVo apiRespVo = newsApiModel.getBlinkFeedNews(entryRespVo.getApiBlinkfeedNews());
        if (apiRespVo == null) {
            return null;
        }

        BlinkFeedBean feedBean = BlinkFeedMapper.toBlinkFeedBean(apiRespVo);
        List<BlinkFeedBean.News> newsList = feedBean.getNewsList();
        int count = newsList.size();
        if (count == 0) {
            Logger.logWarn(TAG, "[getTimeline] no data");
            return null;
        }

        Timeline timeline = BlinkFeed.createTimeline();

        // The storyName argument is replaced by the name the feed itself carries, which then
        // serves as each story's filter and publisher name.
        storyName = feedBean.getStoryName();
        count = newsList.size();

        Logger.logDebug(TAG, "[getTimeline] fetch count: " + count);

        Story story = null;
        for (int i = 0; i < count; i++) {
            BlinkFeedBean.News news = newsList.get(i);
            // A fresh Story per news item; its cover and publisher objects are taken from the
            // story itself and filled in place.
            story = new Story();

            prepareStory(story, news, storyName);
            prepareCover(story.getCover(), news.getImgs());
            prepareUser(story.getPublisher(), storyName);

            String scheme = mContext.getString(R.string.deeplink_et_scheme);
            String host = mContext.getString(R.string.deeplink_et_host_news);
            String referer = mContext.getString(R.string.deeplink_referer_blinkfeed);
            Uri deeplinkUri = Uri.parse(String.format("%s://%s/%s?referer=%s",
                    scheme, host, news.getId(), referer));
            Intent intent = new Intent(Intent.ACTION_VIEW, deeplinkUri);
            story.setAction(intent);

            timeline.addStory(story);
        }

        return timeline;
    }

    /**
     * Builds each client only while its field is null, so repeated getTimeline calls reuse them;
     * both share the retrofit API and app data from the ProviderRegistry singleton.
     */
    private void initModel() {
        IEtRetrofitApi retrofitApi = ProviderRegistry.INSTANCE.getRetrofitApi();
        ApiConfigProvider appData = ProviderRegistry.INSTANCE.getAppData();
        if (entryModel == null) {
            entryModel = new AppApiClient(TAG, retrofitApi, appData);
        }
        if (newsApiModel == null) {
            newsApiModel = new NewsApi(TAG, retrofitApi, appData);
        }
    }

    @Override
    public void setOfflineOption(int i) {

    }

    private void prepareStory(Story story, BlinkFeedBean.News news, String storyName) {
        // The numeric news id becomes the story id through String.valueOf, so 123 becomes "123".
        story.setId(String.valueOf(news.getId()));
        story.setTitle(news.getTitle());
        story.setCreated(news.getDate());
        story.setType(Story.Type.LINK);
        story.addFilter(storyName);
        story.setHighlight(true);
    }

    private void prepareUser(User user, String storyName) {
        user.setName(storyName);
    }

    /**
     * Each of the three sizes is set only when its URL is non-empty and ends in .jpg, so a .png or
     * empty URL leaves that quality unset; for example large a.jpg with normal b.png sets only the
     * high-quality image.
     */
    private void prepareCover(Cover cover, BlinkFeedBean.Images img) {

        String imgHigh = img.getLarge();
        if (!TextUtils.isEmpty(imgHigh) && imgHigh.endsWith(JPEG_EXTENSION)) {
            cover.setHighQualityImage(imgHigh);
        }

        String imgNormal = img.getNormal();
        if (!TextUtils.isEmpty(imgNormal) && imgNormal.endsWith(JPEG_EXTENSION)) {
            cover.setNormalQualityImage(imgNormal);
        }

        String imgLow = img.getSmall();
        if (!TextUtils.isEmpty(imgLow) && imgLow.endsWith(JPEG_EXTENSION)) {
            cover.setLowQualityImage(imgLow);
        }
    }
}
