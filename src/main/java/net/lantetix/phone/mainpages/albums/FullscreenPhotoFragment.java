/*
 * Shows one album photo fullscreen with gesture support, set up through a Bundle written by
 * FullscreenArgsBuilder and read back in onCreate. The view loads the image with a low-resolution
 * thumbnail first, and a tap asks the host activity to toggle its controls. When the page becomes
 * visible to the user, showPage logs the screen, sends a DMP item and reports a view hit for the
 * photo. Visibility is reached either in onViewCreated, if already visible, or later through
 * setUserVisibleHint once the view exists. Hiding the page resets the image view.
 */
package net.lantetix.phone.mainpages.albums;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.request.RequestOptions;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.PhotoBean;
import net.lantetix.phone.mvp.data.requestvo.DmpReqVo;
import net.lantetix.phone.mvp.model.api.ActionReporter;
import net.lantetix.phone.mvp.model.api.HitApiClient;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtDmpClient;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.widget.GestureImageView;
import net.lantetix.phone.widget.bar.ControlsToggle;

public class FullscreenPhotoFragment extends Fragment {

    private ImageLoader imageLoader;
    private PhotoBean photo;
    private String title;
    private String m1Title;
    private String m2Title;
    private int launchType;
    private String gaScreenName;
    private GestureImageView imageView;
    private ControlsToggle controlsToggle;
    private int position;

    /**
     * Sends photo view hits in showPage; created in onCreate.
     */
    private ActionReporter dataApi;

    private static final String INTENT_POSITION = "position";
    private static final String INTENT_TITLE = "title";
    private static final String INTENT_M1_TITLE = "m1_title";
    private static final String INTENT_M2_TITLE = "m2_title";
    /**
     * Public key, unlike the other argument keys, so code outside this class can use it.
     */
    public static final String INTENT_GA_SCREEN_NAME = "net.lantetix.ETStarCN.GaScreenName";
    private static final String INTENT_LAUNCH_TYPE = "key_launch_type";
    private static final String INTENT_PHOTO_BEAN = "key_album_photo_bean";
    private final String pageName = "hit_album_page_view";

    private IEtDmpClient dmpClient;

    public FullscreenPhotoFragment() {
        // Fetched in the constructor, so it is also set when the framework recreates the fragment
        // through this no-arg constructor.
        this.dmpClient = ProviderRegistry.INSTANCE.getDmpClient();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IEtRetrofitApi retrofitApi = ProviderRegistry.INSTANCE.getRetrofitApi();
        ApiConfigProvider appConfig = ProviderRegistry.INSTANCE.getAppData();

        dataApi = new HitApiClient("FullscreenFragment", retrofitApi, appConfig);
        imageLoader = ImageLoader.Companion.forFragment(this);

        Bundle args = getArguments();
        if (args != null) {
            // Position defaults to 0 when absent.
            position = args.getInt(INTENT_POSITION, 0);
            title = args.getString(INTENT_TITLE, null);
            photo = (PhotoBean) args.getSerializable(INTENT_PHOTO_BEAN);
            m1Title = args.getString(INTENT_M1_TITLE);
            m2Title = args.getString(INTENT_M2_TITLE);
            launchType = args.getInt(INTENT_LAUNCH_TYPE, 0);
            gaScreenName = args.getString(INTENT_GA_SCREEN_NAME);
        }
        // The host must implement ControlsToggle, otherwise this cast throws ClassCastException.
        controlsToggle = (ControlsToggle) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_fullscreen, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        imageView = (GestureImageView) view.findViewById(R.id.et_full_img);
        // Shown by the image view as a default before or instead of the loaded photo.
        Drawable defaultIcon = android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_lantetix_text);
        imageView.setDefaultIcon(defaultIcon);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsToggle.toggleControls();
            }
        });
        // Skipping the memory cache keeps full-size photos out of memory between pages; fitCenter
        // scales the whole photo into the view.
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(true)
                .fitCenter();
        imageLoader.load(photo.getImg())
                .thumbnail(0.1f)
                .apply(options)
                .into(imageView);

        // Covers a page that was already visible before its view existed, where setUserVisibleHint
        // returned early.
        if (getUserVisibleHint()) {
            showPage();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels or releases this view's image load so it does not outlive the view.
        imageLoader.clear(imageView);
    }

    private void showPage() {
        // Also called from onViewCreated, so it checks visibility again here.
        if (!getUserVisibleHint()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Passes the 1-based index, so position 0 contributes 1 to the screen key.
        String key = GaUtil.joinNonEmpty(gaScreenName, title, position + 1);
        Analytics2.logScreen(key);
        reportDmp();

        if (photo != null) {
            dataApi.reportView(photo.getId());
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        // Super stores the hint even when this method returns early, so onViewCreated can read it
        // later.
        super.setUserVisibleHint(visible);
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Before the view exists imageView is null; onViewCreated will call showPage instead.
        if (getView() == null) {
            return;
        }
        if (visible) {
            showPage();
        } else {
            // Resets the image view's state when the page is hidden, so it shows fresh when
            // returned to.
            imageView.reset();
        }
    }

    /**
     * Reports the photo as a DMP item named after the title, with m2Title as its category list and
     * the URL "album/<id>". For example, id 42 gives "album/42". Nothing is sent when there is no
     * photo.
     */
    private void reportDmp() {
        if (photo == null) {
            return;
        }
        long id = photo.getId();

        DmpReqVo.Page.Item item = new DmpReqVo.Page.Item();
        item.setId(id);
        item.setName(title);
        item.setCategoryIdList(m2Title);

        String url = String.format("album/%s", id);
        dmpClient.sendItem(title, url, item);
    }

    /**
     * create writes the required photo and position, and each setter adds one optional key. The
     * keys match those read in onCreate. build returns the same Bundle instance, so setters called
     * after build still change it.
     */
    public static final class FullscreenArgsBuilder {

        private Bundle bundle;

        private FullscreenArgsBuilder(Bundle bundle) {
            this.bundle = bundle;
        }

        public static FullscreenArgsBuilder create(PhotoBean photo, int position) {
            Bundle bundle = new Bundle();
            bundle.putSerializable(INTENT_PHOTO_BEAN, photo);
            bundle.putInt(INTENT_POSITION, position);
            return new FullscreenArgsBuilder(bundle);
        }

        public FullscreenArgsBuilder setM1Title(String title) {
            bundle.putString(INTENT_M1_TITLE, title);
            return this;
        }

        public FullscreenArgsBuilder setM2Title(String title) {
            bundle.putString(INTENT_M2_TITLE, title);
            return this;
        }

        public FullscreenArgsBuilder setTitle(String title) {
            bundle.putString(INTENT_TITLE, title);
            return this;
        }

        public FullscreenArgsBuilder setGaScreenName(String screenName) {
            bundle.putString(INTENT_GA_SCREEN_NAME, screenName);
            return this;
        }

        public FullscreenArgsBuilder setLaunchType(int launchType) {
            bundle.putInt(INTENT_LAUNCH_TYPE, launchType);
            return this;
        }

        public Bundle build() {
            return bundle;
        }
    }
}
