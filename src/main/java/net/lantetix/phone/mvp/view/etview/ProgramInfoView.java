/*
 * Shows one program's details inside a LinearLayout: cover image, titles, a description cut to fit
 * its height, and a countdown, live-status label, remind checkbox and chat button whose visibility
 * the PlayerControlView methods switch. bindData stores the VideoBean, loads the cover and passes
 * the bean to a presenter built with the live-reminder DAO; showControls, setAdultMask and update
 * read that stored bean, so bindData must come first. Several visibility changes set
 * needsRelayout, and the next layout pass runs fitDescription once. Ticking the remind box goes to
 * the presenter when the live notification channel is on, and otherwise opens a dialog pointing to
 * notification settings. As an Observer it follows read status, the adult mask flag and which
 * program titles have been read.
 */
package net.lantetix.phone.mvp.view.etview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Layout;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Observable;
import java.util.Observer;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.config.PlayerEventCodes;
import net.lantetix.phone.helper.ActivityLauncher;
import net.lantetix.phone.helper.AlarmManagerHelper;
import net.lantetix.phone.modules.DateTimeHelper;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.VideoBean;
import net.lantetix.phone.mvp.model.ReadStatusTracker;
import net.lantetix.phone.mvp.presenter.ProgramInfoPresenter;
import net.lantetix.phone.mvp.presenter.impl.ProgramInfoPresenterImpl;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.PlayerControlView;
import net.lantetix.phone.mvp.view.fragment.TvWallFragment;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.NotificationUtils;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.widget.BaseTextView;
import net.lantetix.phone.widget.LiveTimeTextView;

/**
 * The view that shows program information.
 */
public class ProgramInfoView extends LinearLayout implements Observer, PlayerControlView {
    private static final String TAG = "h";
    /**
     * Identity hash taken at init and written to the debug log by bindData, so log lines can be
     * matched to this instance.
     */
    private int viewHash;
    /**
     * the cover view
     */
    private ImageView coverView;

    /**
     * the title view
     */
    private TextView titleView;

    /**
     * the program title view
     */
    private TextView programTitleView;

    /**
     * the countdown view
     */
    private LiveTimeTextView countdownView;

    /**
     * the live status view
     */
    private TextView liveStatusView;

    /**
     * the remind checkbox
     */
    private AppCompatCheckBox remindCheckBox;

    /**
     * the description view
     */
    private BaseTextView descriptionView;

    /**
     * the chat button
     */
    private ImageButton chatButton;

    /**
     * the mask when adult content needs filtered
     */
    private View adultMask;

    /**
     * the time format
     */
    private SimpleDateFormat timeFormat;

    /**
     * whether the description view needs laid out
     */
    private boolean needsRelayout;

    /**
     * whether adult content is enabled
     */
    private boolean adultEnabled;

    /**
     * the click listener
     */
    private View.OnClickListener clickListener;

    /**
     * the listener used when live state is changed for this view
     */
    private LiveStateListener liveStateListener;
    /**
     * Built in initViews with this view and the live-reminder DAO; every reminder and info action
     * goes through it.
     */
    private ProgramInfoPresenter presenter;
    /**
     * Bean from the latest bindData; null until then.
     */
    private VideoBean videoBean;
    /**
     * Notification dialog currently shown, kept so a second one is not opened while it is up and
     * so dismissDialog can close it.
     */
    private Dialog permissionDialog;

    /**
     * Basic constructor
     *
     * @param context the context
     */
    public ProgramInfoView(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * initialize the views
     *
     * @param context the context
     */
    private void initViews(Context context) {
        viewHash = hashCode();
        // Inflating with this as the root attaches the layout, so the findViewById calls below
        // find its children.
        inflate(context, R.layout.layout_program_info, this);

        coverView = (ImageView) findViewById(R.id.et_video_cover);
        programTitleView = (TextView) findViewById(R.id.tv_program_title);
        chatButton = (ImageButton) findViewById(R.id.tv_chat_button);
        titleView = (TextView) findViewById(R.id.tv_video_title);
        descriptionView = (BaseTextView) findViewById(R.id.tv_video_description);
        countdownView = (LiveTimeTextView) findViewById(R.id.tv_countdown);
        liveStatusView = (TextView) findViewById(R.id.tv_live_status);
        remindCheckBox = (AppCompatCheckBox) findViewById(R.id.tv_remind_me);
        adultMask = findViewById(R.id.et_video_adult_mask);
        presenter = new ProgramInfoPresenterImpl(this,
                ProviderRegistry.INSTANCE.getDataBase().liveReminderDao());

        // Layout changes run fitDescription only when needsRelayout was set, so ordinary layout
        // passes cost nothing.
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5,
                    int i6, int i7) {
                if (needsRelayout) {
                    needsRelayout = false;
                    fitDescription();
                }
            }
        });

        programTitleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });

        // A font size change refits at once and clears the flag, so the next layout pass does not
        // refit again.
        descriptionView.setFontSizeChangeListener(new BaseTextView.FontSizeListener() {
            @Override
            public void onFontSizeChanged() {
                needsRelayout = false;
                fitDescription();
            }
        });

        initTimeFormat();
    }

    /**
     * Selected state marks a read title; for an unread one the left and right padding are zeroed
     * while top and bottom stay.
     */
    public void setProgramTitle(String prgTitle, boolean haveRead) {
        if (programTitleView != null) {
            programTitleView.setText(prgTitle);
            programTitleView.setSelected(haveRead);

            if (!haveRead) {
                programTitleView.setPadding(0, programTitleView.getPaddingTop(), 0, programTitleView.getPaddingBottom());
            }
        }
    }

    /**
     * initialize time format
     */
    private void initTimeFormat() {
        // 24-hour hours and minutes, with locale and time zone fixed by DateTimeHelper rather than
        // taken from the device.
        timeFormat = new SimpleDateFormat("HH:mm", DateTimeHelper.LOCALE_TAIWAN);
        timeFormat.setTimeZone(DateTimeHelper.TIMEZONE_GMT8);
    }

    /**
     * Set live state listener.
     *
     * @param liveStateListener live state listener
     */
    public void setLiveStateListener(LiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }

    @Override
    public void seekTo(long positionMillis) {
        // The position value is handed to the countdown view as its countdown time.
        countdownView.setCountDownTime(positionMillis);
    }

    @Override
    public void setPlaying(boolean playing) {
        // Each of these setters shows or hides one widget and flags a refit only when the
        // visibility actually changes.
        int value = playing ? VISIBLE : GONE;
        if (countdownView.getVisibility() != value) {
            countdownView.setVisibility(value);
            needsRelayout = true;
        }
    }

    @Override
    public void setShowProgress(boolean showOnce) {
        // Toggles the remind checkbox; unlike the others it does not flag a refit.
        int value = showOnce ? VISIBLE : GONE;
        if (remindCheckBox.getVisibility() != value) {
            remindCheckBox.setVisibility(value);
        }
    }

    @Override
    public void setMuted(boolean muted) {
        int value = muted ? VISIBLE : GONE;
        // True shows the label with the live-now text and color; false hides it.
        if (muted) {
            liveStatusView.setText(R.string.live_status_living);
            liveStatusView.setTextColor(android.support.v4.content.ContextCompat.getColor(ViewUtils.getContext(this),R.color.live_started_text_color));
        }
        if (liveStatusView.getVisibility() != value) {
            liveStatusView.setVisibility(value);
            needsRelayout = true;
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        int value = fullscreen ? VISIBLE : GONE;
        // True shows the same label with the upcoming text and countdown color, so the last of
        // these two calls decides what it shows.
        if (fullscreen) {
            liveStatusView.setText(R.string.live_status_upcoming);
            liveStatusView.setTextColor(android.support.v4.content.ContextCompat.getColor(ViewUtils.getContext(this),R.color.live_countdown_text_color));
        }
        if (liveStatusView.getVisibility() != value) {
            liveStatusView.setVisibility(value);
            needsRelayout = true;
        }
    }

    @Override
    public void setBuffering(boolean buffering) {
        int value = buffering ? VISIBLE : GONE;
        if (chatButton.getVisibility() != value) {
            chatButton.setVisibility(value);
            needsRelayout = true;
        }
    }

    /**
     * fit the description view
     */
    private void fitDescription() {
        // The outer post runs after pending layout; resetting maxLines to unlimited then needs
        // another pass, hence the inner post, before line counts reflect the full text.
        post(new Runnable() {
            @Override
            public void run() {
                CharSequence text = descriptionView.getText();
                if (text == null || text.length() == 0) {
                    return;
                }
                descriptionView.setMaxLines(Integer.MAX_VALUE);
                post(new Runnable() {
                    @Override
                    public void run() {
                        int lineCount = descriptionView.getLineCount();

                        // Usable height is the measured height minus bottom padding and extended
                        // bottom padding. Example: height 200, both paddings 10, gives 180; line
                        // bottoms 40, 80, 120, 160, 200 let four lines fit, so maxLines becomes 4.
                        int maxHeight = descriptionView.getMeasuredHeight() - descriptionView
                                .getPaddingBottom() - descriptionView
                                .getExtendedPaddingBottom();
                        CharSequence cs = descriptionView.getText();
                        // One line, or no usable height, keeps the text unlimited.
                        if (lineCount <= 1 || maxHeight <= 0) {
                            return;
                        }
                        Layout layout = descriptionView.getLayout();
                        int fittingLines = 0;
                        // If every line fits, maxLines stays unlimited.
                        for (int i = 0; i < lineCount; i++) {
                            if (layout.getLineBottom(i) < maxHeight) {
                                fittingLines++;
                            } else {
                                descriptionView.setMaxLines(fittingLines);
                                break;
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void showVideo(final VideoBean video) {

        titleView.setSelected(video.isHaveRead());
        titleView.setText(video.getTitle());
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });

        descriptionView.setText(video.getDescription());

        // New text needs a refit once the next layout happens.
        needsRelayout = true;

        chatButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });
        // Countdown, remind box and live label start hidden for each video; later setter calls
        // show them.
        countdownView.setVisibility(View.GONE);
        remindCheckBox.setVisibility(View.GONE);
        liveStatusView.setVisibility(View.GONE);
        final short videoType = video.getVideoType();
        // no chat button for these video types
        if (videoType == 0 || videoType == 2) {
            chatButton.setVisibility(View.GONE);
        }

        presenter.onWatchLater(video);
    }

    @Override
    public void setAdMode(boolean adMode) {
        // The mask shows only in ad mode with the adult flag on.
        if (adMode) {
            adultMask.setVisibility(adultEnabled ? View.VISIBLE : View.GONE);
        } else {
            adultMask.setVisibility(View.GONE);
        }
    }

    @Override
    public void showVideoWithState(boolean isFavorite, final VideoBean bean) {
        // Dropping the listener before setChecked keeps the programmatic change from reaching the
        // presenter or tracking.
        remindCheckBox.setOnCheckedChangeListener(null);
        remindCheckBox.setChecked(isFavorite);
        remindCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // With the live channel on, the check state goes to the presenter and is tracked;
                // with it off, the box is reset and a dialog opens.
                if (NotificationUtils.INSTANCE.isChannelEnabled(getContext(), getContext().getString(R.string.notification_channel_id_live))) {
                    if (isChecked) {

                        presenter.onShare(bean);

                        Toast.makeText(getContext(), R.string.bobuting_remind_in_five_mins, Toast.LENGTH_SHORT)
                                .show();

                        // GA
                        trackEvent(PlayerEventCodes.PlayerEvent.REMIND_ON, bean);
                    } else {

                        presenter.onFavoriteClick(bean);

                        // GA
                        trackEvent(PlayerEventCodes.PlayerEvent.REMIND_OFF, bean);
                    }
                } else {
                    // show dialog
                    if (permissionDialog != null && permissionDialog.isShowing()) {
                        // While the dialog is showing, further changes stop here, including the
                        // posted reset below.
                        return;
                    }

                    // Posted, so the uncheck runs after the dialog is created and showing; its own
                    // callback then hits the early return instead of opening a second dialog.
                    getHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            remindCheckBox.setChecked(false);
                        }
                    });

                    permissionDialog = new android.support.v7.app.AlertDialog.Builder(new ContextThemeWrapper(getContext(), R
                            .style.EtDialogTheme))
                            .setMessage(R.string.dlg_msg_please_enable_notification)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ActivityLauncher.openAppNotificationSettings((Context) ViewUtils.getActivity(compoundButton));
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, null)
                            .setCancelable(false)
                            .show();
                }
            }
        });
    }

    @Override
    public void showVideoOverlay(boolean reminder, VideoBean video) {
        // Schedules or cancels the alarm keyed by the video id, then enables the checkbox again.
        if (reminder) {
            AlarmManagerHelper.INSTANCE.scheduleAlarm(getContext(), video.getStartTime(), video.getId());
        } else {
            AlarmManagerHelper.INSTANCE.cancelAlarm(getContext(), video.getId());
        }
        remindCheckBox.setEnabled(true);
    }

    private void setProgramInfo(VideoBean videoBean) {
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop();
        ImageLoader.Companion.forContext(getContext()).load(videoBean.getImg()).apply(options).into(coverView);
    }

    /**
     * Send a GA event
     *
     * @param action    The action which user did
     * @param videoBean The video
     */
    private void trackEvent(PlayerEventCodes.PlayerEvent action, VideoBean videoBean) {
        // A null bean sends nothing.
        if (videoBean == null) {
            return;
        }
        Context context = ViewUtils.getContext(this);

        String category = GaUtil.getVideoEventName(videoBean.getVideoType(), action);
        // Label joins program title, video id and title with slashes, as in Evening/123/News.
        String label = String.format("%s/%s/%s", programTitleView.getText().toString(), videoBean.getId(), videoBean.getTitle());

        Analytics2.logParams(new com.google.android.gms.analytics.HitBuilders.EventBuilder()
                .setCategory("android")
                .setAction(category)
                .setLabel(label)
                .build());
    }

    /**
     * Stores the listener instead of setting it on this layout; clicks on the program title, title
     * and chat button are forwarded to it.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * bind data
     */
    public void bindData(VideoBean item) {
        Logger.logDebug(TAG, "[onBindData] ", viewHash);
        videoBean = item;
        setProgramInfo(item);
        setPrepareData(item);
    }

    public void dismissDialog() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            // Cleared so the next denied check can open a fresh dialog.
            permissionDialog = null;
        }
    }

    public void unbind() {
        // Hands off to the presenter; nothing here is cleared.
        presenter.loadProgramInfo();
    }

    public void setPrepareData(VideoBean videoBean) {
        presenter.showVideoInfo(videoBean);
    }

    @Override
    public void showControls() {
        // Reads videoBean, so it must be bound first.
        countdownView.setStartedTime(videoBean.getStartTime());
    }

    @Override
    public void hideControls() {
        // Only tells the listener the live state changed; no widget changes here.
        if (liveStateListener != null) {
            liveStateListener.onLiveStateChanged();
        }
    }

    @Override
    public void update(Observable observable, Object data) {

        // Marks the bound video read, then changes the title only if its selected state differs,
        // avoiding a needless redraw.
        if (observable instanceof ReadStatusTracker) {
            ((ReadStatusTracker) observable).markRead(videoBean);

            if (videoBean.isHaveRead() != titleView.isSelected()) {
                titleView.setSelected(videoBean.isHaveRead());
                titleView.invalidate();
            }
        } else if (observable instanceof TvWallFragment.RefreshGate) {
            // data must be a Boolean; it becomes the adult flag.
            setAdultMask((Boolean) data);
        }

        // Runs on its own, not as part of the chain above, and selects the program title if the
        // index has it.
        if (observable instanceof TvWallFragment.ProgramIndex) {
            boolean isReaded = ((TvWallFragment.ProgramIndex) observable).hasProgramTitle(programTitleView.getText());
            programTitleView.setSelected(isReaded);
        }
    }

    public void setAdultMask(boolean enabled) {
        // Stores the flag setAdMode reads and passes the bound video's adult value to the
        // presenter, so bindData must already have run.
        adultEnabled = enabled;
        presenter.setFavorite(videoBean.isAdult());
    }

    public interface LiveStateListener {
        /**
         * called when live state is changed
         */
        void onLiveStateChanged();
    }
}
