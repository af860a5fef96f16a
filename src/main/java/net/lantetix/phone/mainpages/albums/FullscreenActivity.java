/*
 * Full-screen album viewer that pages left and right through photos and ad pages, with a caption
 * area and controls. onCreate reads the launch Bundle made by Builder, then sets up the warning
 * page, the views and the pager, and asks a FullscreenPresenterImpl to load the album's photos by
 * id. The presenter answers through the PhotoGalleryView callbacks (showPhotos, showLoadError,
 * showAlbumUnavailable, showCommentCount, setAdultMaskEnabled and others), which fill
 * PhotoPagerAdapter and update the header, captions and buttons. A transparent touch overlay
 * decides for each gesture whether the pager or the caption scroll gets it. Lifecycle callbacks
 * are forwarded to the presenter.
 */
package net.lantetix.phone.mainpages.albums;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.List;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.WebNewsFragment;
import net.lantetix.phone.logging.CollectionUtilsKt;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.mainpages.MainPageActivity;
import net.lantetix.phone.modules.AdultPage;
import net.lantetix.phone.modules.UserDialogs;
import net.lantetix.phone.mvp.data.bean.AdBean;
import net.lantetix.phone.mvp.data.bean.AlbumBean;
import net.lantetix.phone.mvp.data.bean.PhotoBean;
import net.lantetix.phone.mvp.data.bean.TrimmedNewsBean;
import net.lantetix.phone.mvp.data.responsevo.TrimmedNewsMapperKt;
import net.lantetix.phone.mvp.data.responsevo.TrimmedNewsRespVo;
import net.lantetix.phone.mvp.presenter.IFullscreenPresenter;
import net.lantetix.phone.mvp.presenter.impl.FullscreenPresenterImpl;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.PhotoGalleryView;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.CommonUtils;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.BoundedScrollView;
import net.lantetix.phone.widget.WarningPageView;
import net.lantetix.phone.widget.bar.ControlsToggle;

/**
 * 大圖瀏覽器，可以左右滑拖並顯示文字說明。
 */
public class FullscreenActivity extends MainPageActivity implements PhotoGalleryView, ControlsToggle {

    /**
     * A builder class for creating the launch arguments of {@link FullscreenActivity}.
     */
    public static final class Builder {

        /**
         * Collects the launch extras; the same key constants are read back in onCreate.
         */
        private Bundle bundle;

        /**
         * Private, so a Builder can only come from of(), which guarantees the album bean is
         * present; onCreate reads its title and id directly.
         */
        private Builder(Bundle bundle) {
            this.bundle = bundle;
        }

        public static Builder of(AlbumBean albumBean) {
            // The capacity of 3 is only an initial size; the Bundle grows when more setters are
            // called.
            Bundle bundle = new Bundle(3);
            bundle.putSerializable(KEY_ALBUM_BEAN, albumBean);
            return new Builder(bundle);
        }

        public Builder setMainTitle(String mainTitle) {
            bundle.putString(KEY_MAIN_TITLE, mainTitle);
            return this;
        }

        public Builder setSecondaryTitle(String secondaryTitle) {
            bundle.putString(KEY_SECOND_TITLE, secondaryTitle);
            return this;
        }

        /**
         * putParcelableArrayList needs an ArrayList, so any List is converted first; onCreate
         * hands this list to the presenter through setAds.
         */
        public Builder setFlipAds(List<AdBean> ads) {
            ArrayList<AdBean> adList = CollectionUtilsKt.toArrayList(ads);
            bundle.putParcelableArrayList(KEY_FLIP_ADS, adList);
            return this;
        }

        public Builder setBackToPrevious(boolean backToPrevious) {
            bundle.putBoolean("net.lantetix.ETStarCN.ActionBackToPrevious", backToPrevious);
            return this;
        }

        /**
         * The literal key must match the one read by getStringExtra in onCreate.
         */
        public Builder setGaScreenName(String gaScreenName) {
            bundle.putString("net.lantetix.ETStarCN.GaScreenName", gaScreenName);
            return this;
        }

        /**
         * onCreate reads this with a default of 0 when it was never set, and passes it on to every
         * photo fragment.
         */
        public Builder setLaunchType(int launchType) {
            bundle.putInt(KEY_LAUNCH_TYPE, launchType);
            return this;
        }

        /**
         * Returns the live Bundle rather than a copy, so setters called afterwards still change
         * it.
         */
        public Bundle build() {
            return bundle;
        }
    }

    /**
     * Builds one fragment per PhotoBean; the list is swapped through setPhotos and must be
     * followed by notifyDataSetChanged.
     */
    private class PhotoPagerAdapter extends FragmentPagerAdapter {
        private List<PhotoBean> photos;

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // photos is non-null here because getCount() reports 0 pages while it is null.
            PhotoBean photoBean = photos.get(position);
            Fragment fragment;
            // A photo carrying an ad is shown as a web news page instead of an image.
            if (photoBean.getAd() != null) {
                // An empty news bean is made from a blank response object, and only its ad is
                // filled in.
                TrimmedNewsBean trimmedNewsBean = TrimmedNewsMapperKt.toTrimmedNewsBean(new TrimmedNewsRespVo());
                trimmedNewsBean.setAdBean(photoBean.getAd());

                Bundle args = new Bundle(4);
                args.putBoolean("key_hide_footer", true);
                args.putBoolean("is_view_pager", true);
                // The header's current height is used as top padding so the ad content starts
                // below the overlaid header.
                args.putInt("extra_content_top_padding", getHeader().getHeight());
                args.putParcelable("key_news_item", trimmedNewsBean);

                fragment = new WebNewsFragment();
                fragment.setArguments(args);
            } else {
                // Photo pages get the titles, GA screen name and launch type held by the activity
                // when the fragment is created, so a later showTitle only affects pages created
                // afterwards.
                Bundle args = FullscreenPhotoFragment.FullscreenArgsBuilder.create(photoBean, position)
                        .setM1Title(primaryTitle)
                        .setM2Title(secondaryTitle)
                        .setTitle(albumTitle)
                        .setGaScreenName(gaScreenName)
                        .setLaunchType(launchType)
                        .build();
                fragment = new FullscreenPhotoFragment();
                fragment.setArguments(args);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return photos != null ? photos.size() : 0;
        }

        public void setPhotos(List<PhotoBean> photos) {
            this.photos = photos;
        }

        /**
         * Bounds-checked lookup used by every click handler and caption update; for example,
         * position 5 with 5 photos, or any position while photos is null, gives null instead of
         * throwing.
         */
        public PhotoBean getPhoto(int position) {
            if (photos == null || position < 0 || position >= photos.size()) {
                return null;
            }
            try {
                return photos.get(position);
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        }
    }

    private static final String KEY_ALBUM_BEAN = "key_album_bean";
    private static final String KEY_MAIN_TITLE = "m1_title";
    private static final String KEY_SECOND_TITLE = "m2_title";
    private static final String KEY_LAUNCH_TYPE = "key_launch_type";
    private static final String KEY_FLIP_ADS = "list_flip_ads";

    private IFullscreenPresenter presenter;
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Last selected page, compared in onPageSelected to tell the swipe direction.
     */
    private int currentPage = 0;
    private View controlBar;

    // UI references.
    private ViewPager viewPager;
    private BoundedScrollView commandScroll;
    private ImageView shareButton, messageButton;
    private TextView titleText;
    private TextView subtitleText;
    private TextView messageText;
    private WarningPageView warningPage;
    private AdultPage adultMask;
    private AlertDialog adultDialog;

    /**
     * Set once in onCreate and read by updateTitle for the photo count before the adapter exists.
     */
    private AlbumBean album;
    private String albumTitle;
    private String primaryTitle;
    private String secondaryTitle;
    private String gaScreenName;

    // Analytics Helper
    private int swipeCount = 0; // 翻頁數紀錄

    private int launchType;

    private AlertDialog errorDialog;

    /**
     * Written by setAdultMaskEnabled; hideAdultMask does nothing while it is false.
     */
    private boolean adultMaskEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_fullscreen);
        setupToolbar();
        getHeader().setHomeButtonEnabled(true);
        getHeader().setTitleEnabled(true);

        // Read the inputs
        Intent intent = getIntent();
        // No null check follows, so every launch has to carry the album bean that Builder.of
        // stores.
        album = (AlbumBean) intent.getSerializableExtra(KEY_ALBUM_BEAN);
        albumTitle = album.getTitle();
        primaryTitle = intent.getStringExtra(KEY_MAIN_TITLE);
        secondaryTitle = intent.getStringExtra(KEY_SECOND_TITLE);
        launchType = intent.getIntExtra(KEY_LAUNCH_TYPE, 0);
        gaScreenName = intent.getStringExtra("net.lantetix.ETStarCN.GaScreenName");

        // Setup error page
        initWarningPage(this, findViewById(R.id.et_root));

        // Setup views
        initViews();
        // The pager must exist before setupPager attaches the adapter to it.
        initViewPager();

        // Setup pager and initial state
        setupPager();

        // Ads are read only after the pager is set up and are handed to the presenter before
        // loadPhotos, so they are there when it builds the photo list.
        ArrayList<AdBean> ads = intent.getParcelableArrayListExtra(KEY_FLIP_ADS);
        long albumId = album.getId();

        Logger.logDebug("FullscreenActivity", "launch type: ", launchType, ", id: ", albumId);

        // The presenter is created last, after every view it may call back into has been
        // initialised.
        presenter = new FullscreenPresenterImpl(this,
                ProviderRegistry.INSTANCE.getRetrofitApi(),
                ProviderRegistry.INSTANCE.getPreference(),
                ProviderRegistry.INSTANCE.getAppData(),
                ProviderRegistry.INSTANCE.getDataBase());

        presenter.setAds(ads);
        presenter.loadPhotos(albumId);
    }

    /**
     * updateTitle runs before pagerAdapter is assigned, so the first title uses the album's own
     * picture count: with 12 pictures it shows "1/12".
     */
    private void setupPager() {
        updateTitle(0);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
    }

    private void initViewPager() {
        viewPager = findViewById(R.id.et_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The title updates on every selection, even when the position has not changed.
                updateTitle(position);

                // Re-selecting the current page skips analytics, the swipe count and the caption
                // update.
                if (position != currentPage) {
                    // Analytics: 檢查是向左?還是向右翻頁
                    String gaLabel = (position > currentPage)
                            ? getString(R.string.ga_label_pager_swipe_to_right)
                            : getString(R.string.ga_label_pager_swipe_to_left);
                    Analytics2.logParams(new HitBuilders.EventBuilder()
                            .setCategory("android")
                            .setAction(getString(R.string.ga_action_album_swipe))
                            .setLabel(gaLabel)
                            .build());

                    // Analytics: 紀錄總共已翻幾頁
                    ++swipeCount;

                    // 廣告頁不顯示說明文字
                    PhotoBean photo = pagerAdapter.getPhoto(position);
                    // Ad pages and out-of-range positions get null, so showSubtitle clears the
                    // subtitle.
                    String caption = (photo != null && photo.getAd() == null)
                            ? photo.getDescription()
                            : null;
                    showSubtitle(caption);
                }
                // Stored after the comparison above so the next selection is measured against this
                // page.
                currentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * The page is prepared in the Reload state; showLoadError and showAlbumUnavailable make it
     * visible.
     */
    private void initWarningPage(Activity activity, View view) {
        warningPage = view.findViewById(R.id.warning_page);
        warningPage.putPageResources(WarningPageView.PageState.Reload,
                R.drawable.ic_error_pic, R.string.something_error, R.string.back_to_list);
        warningPage.setUiMode(1);
        warningPage.setBackgroundColor(ContextCompat.getColor(activity, R.color.error_page_background_dark));
        warningPage.showPage(WarningPageView.PageState.Reload);

        warningPage.setButtonClickListener(new WarningPageView.OnButtonClickListener() {
            @Override
            public void onButtonClick(WarningPageView.PageState state) {
                // The warning page button leaves the viewer instead of retrying.
                onActionBack();
            }
        });
    }

    private void initViews() {
        shareButton = findViewById(R.id.et_command_btn_share);
        messageButton = findViewById(R.id.et_command_btn_message);
        messageText = findViewById(R.id.et_command_btn_message_text);
        titleText = findViewById(R.id.et_primary_text);
        subtitleText = findViewById(R.id.et_secondary_text);
        commandScroll = findViewById(R.id.et_command_scroll_container);

        // Overlay that receives every touch and splits each gesture between the pager and the
        // caption scroll; both start the gesture, and the first move beyond 5 pixels decides which
        // one keeps it.
        findViewById(R.id.et_touch_view).setOnTouchListener(new View.OnTouchListener() {
            // Flags for which target still receives events in the current gesture; reset()
            // restores both after UP or CANCEL.
            private boolean scrollTouchActive = true;
            private boolean pagerTouchActive = true;

            // Down state
            private float downX = 0;
            private float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Down state: pass to scroll first
                        downX = event.getX();
                        downY = event.getY();
                        // A touch above the caption area, or any touch while it is hidden, never
                        // reaches the scroll; the flag is cleared before dispatching so the scroll
                        // does not even get the DOWN.
                        if (commandScroll.getVisibility() != View.VISIBLE ||
                                downY < commandScroll.getTop()) {
                            scrollTouchActive = false;
                        }
                        dispatchToScroll(event);
                        dispatchToPager(event);
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Multi-touch: pass to pager and scroll both
                        dispatchToPager(event);
                        dispatchToScroll(event);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The direction is decided only once per gesture, while both targets are
                        // still active.
                        if (scrollTouchActive && pagerTouchActive) {
                            float x = event.getX();
                            float y = event.getY();
                            // Horizontal is checked first, so a diagonal move of 6 by 6 pixels
                            // counts as a page swipe.
                            if (Math.abs(downX - x) > 5) {
                                // Move to horizontal. Keep passing to pager, cancel scroll
                                cancelScrollTouch(event);
                                scrollTouchActive = false;
                            } else if (Math.abs(downY - y) > 5) {
                                // Move to vertical. Keep passing to scroll, cancel pager
                                cancelPagerTouch(event);
                                pagerTouchActive = false;
                            }
                        }
                        dispatchToPager(event);
                        dispatchToScroll(event);
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    default:
                        // Reset the state and keep passing to both
                        dispatchToPager(event);
                        dispatchToScroll(event);
                        reset();
                        break;
                }
                // Returning true keeps the rest of the gesture coming to this overlay.
                return true;
            }

            // The loser of the split gets a synthetic CANCEL so it drops its half-started gesture
            // state.
            private MotionEvent copyAsCancel(MotionEvent from) {
                MotionEvent copy = MotionEvent.obtain(from);
                copy.setAction(MotionEvent.ACTION_CANCEL);
                return copy;
            }

            // Must run while scrollTouchActive is still true, because dispatchToScroll checks it;
            // this is why the callers clear the flag only afterwards.
            private void cancelScrollTouch(MotionEvent cause) {
                if (scrollTouchActive) {
                    dispatchToScroll(copyAsCancel(cause));
                }
            }

            private void dispatchToScroll(MotionEvent event) {
                if (scrollTouchActive) {
                    commandScroll.dispatchTouchEvent(event);
                }
            }

            private void cancelPagerTouch(MotionEvent cause) {
                if (pagerTouchActive) {
                    dispatchToPager(copyAsCancel(cause));
                }
            }

            private void dispatchToPager(MotionEvent event) {
                if (pagerTouchActive) {
                    viewPager.dispatchTouchEvent(event);
                }
            }

            private void reset() {
                scrollTouchActive = true;
                pagerTouchActive = true;
                downX = 0;
                downY = 0;
            }
        });

        // Toggled together with the header and caption scroll in toggleControls.
        controlBar = findViewById(R.id.et_control_bar);

        // 先顯示舊資訊
        titleText.setText(albumTitle);

        // 分享照片
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the pager's current item, so the shared URL is the photo on screen; nothing
                // happens while no photos are loaded.
                int newPosition = viewPager.getCurrentItem();
                PhotoBean photo = pagerAdapter.getPhoto(newPosition);
                if (photo != null) {
                    ActivityLauncher.shareContent(FullscreenActivity.this, photo.getUrlShare(), albumTitle);

                    // Analytics
                    String gaLabel = GaUtil.joinNonEmpty(secondaryTitle, albumTitle, newPosition + 1);
                    Analytics2.logParams(new HitBuilders.EventBuilder()
                            .setCategory("android")
                            .setAction(getString(R.string.ga_action_album_share))
                            .setLabel(gaLabel)
                            .build());
                }
            }
        });

        messageButton.setOnClickListener(commentClickListener);
        messageText.setOnClickListener(commentClickListener);
    }

    /**
     * Initialised as a field during construction, so it already exists when initViews attaches it
     * to both the comment icon and the count text.
     */
    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int newPosition = viewPager.getCurrentItem();
            PhotoBean photo = pagerAdapter.getPhoto(newPosition);
            if (photo != null) {
                // 進入留言頁面。
                ActivityLauncher.openCommentPage(FullscreenActivity.this,
                        photo.getUrlShare(), albumTitle, 0L, 0);

                // Analytics
                String gaLabel = GaUtil.joinNonEmpty(secondaryTitle, albumTitle, newPosition + 1);
                Analytics2.logParams(new HitBuilders.EventBuilder()
                        .setCategory("android")
                        .setAction(getString(R.string.ga_action_album_comment))
                        .setLabel(gaLabel)
                        .build());
            }
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The presenter is resumed before the comment count is requested.
        presenter.onResume();

        // 更新分享用網址
        updateShareUrl();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On pause the number of swipes made since the last pause is logged and then cleared.
        presenter.onPause();

        // Analytics
        Analytics2.logParams(new HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(getString(R.string.ga_action_album_swipe_count))
                .setLabel(String.valueOf(swipeCount))
                .build());
        swipeCount = 0; // 重設計數

        if (adultDialog != null) {
            if (adultDialog.isShowing()) {
                adultDialog.dismiss();
            }
            // The reference is dropped, so the next positive click passes null to
            // createAdultChoiceDialog.
            adultDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
        warningPage.setButtonClickListener(null);
    }

    @Override
    protected int getToolbarStyle() {
        return 1;
    }

    @Override
    protected String getBackTargetType() {
        return "i";
    }

    /**
     * Always requests the count for page 0, whichever page is showing; passes null when no photos
     * have been loaded yet.
     */
    private void updateShareUrl() {
        PhotoBean photo = pagerAdapter.getPhoto(0);
        String url = (photo != null) ? photo.getUrlShare() : null;
        presenter.loadCommentCount(url);
    }

    private void updateTitle(int position) {
        // 有可能因為新圖片還沒載入，pagerAdapter 裡可能沒有圖片，
        // 因此這時顯示原本從上個 Activity 傳來的數量
        int photoCount = (pagerAdapter != null) ? pagerAdapter.getCount() : album.getPics();
        // For example, position 2 with 10 photos gives "3/10".
        setTitle(String.format("%d%c%d", position + 1, '/', photoCount));
    }

    // 顯示或隱藏文字說明與控制列
    @Override
    public void toggleControls() {
        // The caption scroll's visibility is the single toggle state; the touch overlay also reads
        // it, so while captions are hidden every touch goes to the pager.
        if (commandScroll.getVisibility() == View.VISIBLE) {
            // 隱藏標題列與控制列
            getHeader().setVisible(false);
            commandScroll.setVisibility(View.GONE);
            controlBar.setVisibility(View.GONE);
        } else {
            // 顯示標題列與控制列
            getHeader().setVisible(true);
            commandScroll.setVisibility(View.VISIBLE);
            controlBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each call makes a new mask over the content view and shows it only when the mask is enabled.
     */
    private void initAdultMask() {
        adultMask = new AdultPage(this);
        adultMask.attachToView(findViewById(android.R.id.content));

        adultMask.setListener(new AdultPage.AdultPageListener() {
            @Override
            public void onPositiveClick() {
                if (isFinishing()) {
                    return;
                }

                // 按確定按鈕時, 顯示詢問是否要關閉
                adultDialog = net.lantetix.phone.helper.CommonUtils.createAdultChoiceDialog(
                        FullscreenActivity.this, adultDialog, new UserDialogs.AdultChoiceListener() {
                            @Override
                            public void onRemindLater(DialogInterface dialog, int which) {
                                if (isFinishing()) {
                                    return;
                                }
                                hideAdultMask();
                            }

                            @Override
                            public void onTurnOff(DialogInterface dialog, int which) {
                                if (isFinishing()) {
                                    return;
                                }

                                // Turning the mask off also broadcasts a close event, tagged with
                                // this activity's hashCode, before hiding the mask here.
                                Intent intent = new Intent("event_id_close_adult_mask");
                                LocalBroadcastHelper.sendBroadcast(FullscreenActivity.this, intent,
                                        FullscreenActivity.this.hashCode());
                                hideAdultMask();
                            }
                        });
                adultDialog.show();
            }

            @Override
            public void onNegativeClick() {
                if (isFinishing()) {
                    return;
                }

                // Declining the adult prompt leaves the viewer.
                onBackPressed();
            }
        });

        if (adultMaskEnabled) {
            adultMask.setVisibilityState(View.VISIBLE);
        }
    }

    private void hideAdultMask() {
        if (!adultMaskEnabled) {
            return;
        }

        if (adultMask != null) {
            adultMask.setVisibilityState(View.GONE);
        }
    }

    @Override
    public void showLoadError() {
        // Clearing the list makes getCount return 0; notifyDataSetChanged must follow, because
        // ViewPager throws when the adapter count changes without it.
        pagerAdapter.setPhotos(null);
        pagerAdapter.notifyDataSetChanged();

        warningPage.setVisibility(View.VISIBLE);
    }

    @Override
    public void showAlbumUnavailable() {
        pagerAdapter.setPhotos(null);
        pagerAdapter.notifyDataSetChanged();

        warningPage.setVisibility(View.VISIBLE);

        // Something went wrong.
        UserDialogs.MessageDialog messageDialog = new UserDialogs.MessageDialog();
        messageDialog.setTitle(getResources().getString(R.string.dlg_title_error));
        messageDialog.setMessage(getResources().getString(R.string.dlg_alert_msg_unavailable_album));
        messageDialog.setButtons(
                getResources().getString(R.string.dlg_btn_ok),
                null,
                null);
        messageDialog.setListener(new UserDialogs.TripleButtonListener() {
            @Override
            public void onNeutral(DialogInterface dialog, int which) {
                // Do nothing
            }

            @Override
            public void onPositive(DialogInterface dialog, int which) {
                // Confirming the error closes the viewer.
                onActionBack();
            }

            @Override
            public void onNegative(DialogInterface dialog, int which) {
                // Do nothing
            }
        });

        // Any earlier error dialog is dismissed before the reference is replaced, so only one
        // stays on screen.
        net.lantetix.phone.helper.CommonUtils.dismissDialog(errorDialog);
        errorDialog = messageDialog.createDialog(FullscreenActivity.this);
        errorDialog.show();
    }

    @Override
    public void showPhotos(List<PhotoBean> photos) {
        // Replaces the pages, then resets the title to page 1 over the new count.
        pagerAdapter.setPhotos(photos);
        pagerAdapter.notifyDataSetChanged();
        updateTitle(0);

        // 設定分享網址
        PhotoBean firstPhoto = pagerAdapter.getPhoto(0);
        presenter.loadCommentCount(firstPhoto != null ? firstPhoto.getUrlShare() : null);
    }

    @Override
    public void showTitle(String caption) {
        // Stored as well as shown, so later share and comment labels and newly created photo
        // fragments use the new title.
        albumTitle = caption;
        titleText.setText(caption);
    }

    @Override
    public void showSubtitle(String desc) {
        subtitleText.setText(desc);
    }

    @Override
    public void setAdultMaskEnabled(boolean enabled) {
        adultMaskEnabled = enabled;

        if (enabled) {
            initAdultMask();
        }
    }

    @Override
    public void showCommentCount(int count) {
        // Counts of 0 or less hide the badge; INVISIBLE keeps its space in the layout.
        if (count > 0) {
            String message = CommonUtils.formatBadge(count);
            messageText.setText(message);
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setShareEnabled(boolean enabled) {
        shareButton.setEnabled(enabled);
    }

    @Override
    public void setVisible(boolean visible) {
        // Only enables or disables the comment controls; their visibility is not changed.
        messageText.setEnabled(visible);
        messageButton.setEnabled(visible);
    }

}
