/*
 * Hosts a chat room behind a small stage machine: setChatroomStage shows exactly one of the chat,
 * login and reload panels and starts the matching work. connect() checks the room id, the member's
 * login and a cached session token, and fetches a new key through RxJava when none is usable. The
 * CONNECT stage passes the token to the output view. Its load callback then hands over the
 * messaging client, and its chat listener feeds connect, disconnect, error and message events back
 * into the stages. Separately, the header drags the whole view between topY (expanded, small
 * header) and bottomY (collapsed, large header), both fixed on first layout. The touch listener,
 * ExpandAnimator and setExpanded share these bounds, the expanded flag and the slide button's
 * progress.
 */
package net.lantetix.phone.chatroom;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import io.privobex.android.sdk.messaging.ChatMode;
import io.privobex.android.sdk.messaging.ChatroomState;
import io.privobex.android.sdk.messaging.ui.ChatroomInputView;
import io.privobex.android.sdk.messaging.ui.ChatroomOutputView;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.CommonUtils;
import net.lantetix.phone.modules.UserDialogs;
import net.lantetix.phone.mvp.data.bean.MemberXChatRoomKeyBean;
import net.lantetix.phone.mvp.model.MessageStore;
import net.lantetix.phone.mvp.model.SearchHistoryModel;
import net.lantetix.phone.mvp.model.api.ApiException;
import net.lantetix.phone.mvp.model.api.MemberApi;
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.util.ViewUtils;
import net.lantetix.phone.widget.TextSwitchView;
import net.lantetix.phone.widget.bar.SettingsPanel;

/**
 * Hosts the chat room together with its login and reload views and a draggable header.
 */

public class ChatroomContainerView extends FrameLayout {
    /**
     * Callers implement this to hear expand and collapse changes; it fires from setExpanded only
     * after the first layout has set the drag bounds, including the initial call posted from
     * onLayout with animate false.
     */
    public interface ViewExpandedListener {
        /**
         * This is called after chat panel is created and expandable.
         *
         * @param expanded
         *          true if the panel is in expanded state.
         */
        void onExpandChanged(boolean expanded, boolean animate);
    }

    /**
     * Used as the log tag and also passed into the message store and the remote API constructors
     * in initViews.
     */
    private static String TAG = "b";

    /**
     * Stays null until authListener.onSuccess supplies it, and getState reports IDLE while it is
     * null, so history loading and disconnect skip the client before authentication.
     */
    private io.privobex.android.sdk.messaging.MessagingClient chatroomManager;

    /**
     * Holds the token from the last successful key request; connect() reuses it until isExpired
     * reports true, and the CONNECT stage reads its token without a null check.
     */
    private ChatroomSession chatroomSession;
    private CompositeCall apiRequestManager;
    /**
     * Only the latest key request is kept here, and disconnectChatroom disposes it so a late
     * result cannot change the stage after leaving.
     */
    private io.reactivex.disposables.Disposable subscription;

    private MessageStore messageList;
    private ValueAnimator progressAnimator;
    private ViewExpandedListener expandedListener;
    private ExpandAnimator expandAnimator;
    private SettingsPanel activityCallback;
    private AlertDialog changingRoomDialog;

    private ChatroomLoginView loginView;
    private ChatroomReloadView reloadView;
    private RelativeLayout chatroomView;
    private ChatroomOutputView outputView;
    private ChatroomInputView inputView;
    private TextSwitchView messageSwitcher;
    private ViewGroup headerContainer;
    private View messageContainer;
    private LottieAnimationView slideButton;
    private TextView liveVoteButton;

    /**
     * Starts as UNKNOWN, so the first connect() or disconnect() call is never swallowed by their
     * same-stage guards.
     */
    private ChatroomTypes.ChatroomAction chatroomStage;
    /**
     * The two header heights come from resources; topY and bottomY are the drag limits for the
     * view's Y, set once in onLayout, with bottomY equal to the laid-out bottom minus the large
     * header height.
     */
    private int headerHeightLarge, headerHeightSmall, topY, bottomY;
    /**
     * laidOut is true until the first layout with non-zero height; while it is true, setExpanded
     * only records the flag. roomChanged marks a switch to another room so the next CONNECT shows
     * a notice dialog.
     */
    private boolean expanded, laidOut, roomChanged;

    /**
     * The slide button's progress runs between these two values: 1 when collapsed and 0.5 when
     * expanded, and they also serve as its min and max progress.
     */
    private float collapsedProgress = 1f;
    private float expandedProgress = 0.5f;

    private String roomId;
    private MemberApi chatroomRepository;
    private IEtMemberX loginProvider;

    public ChatroomContainerView(Context context) {
        super(context);
        // The view starts expanded; the actual position is applied after the first layout.
        chatroomStage = ChatroomTypes.ChatroomAction.UNKNOWN;
        expanded = true;
        laidOut = true;
        initViews(context);
    }

    /**
     * Inflates the layout into this view, wires every child and callback, and builds the message
     * store and the member API from the provider registry; all later methods assume these fields
     * are set.
     */
    private void initViews(Context context) {
        apiRequestManager = new CompositeCall();

        headerHeightLarge = getResources().getDimensionPixelSize(R.dimen.chatroom_header_height_large);
        headerHeightSmall = getResources().getDimensionPixelSize(R.dimen.chatroom_header_height_small);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_main_chatroom, this);

        loginView = findViewById(R.id.login_view);
        reloadView = findViewById(R.id.reload_view);
        // Tapping reload retries the whole connect() check chain rather than just reconnecting the
        // socket.
        reloadView.setReloadCallback(new ChatroomReloadView.ReloadCallback() {
            @Override
            public void onReloadClick() {
                connect();
            }
        });
        chatroomView = findViewById(R.id.chatroom_view);
        outputView = findViewById(R.id.chatroom_output_view);
        // authListener receives the messaging client once loading succeeds; chatroomListener
        // receives connection and message events that drive the stages.
        outputView.setOutputCallback(authListener);
        outputView.setManagerListener(chatroomListener);
        inputView = findViewById(android.R.id.inputArea);
        liveVoteButton = findViewById(R.id.event_live_vote);
        headerContainer = findViewById(R.id.header_container);
        // The listener moves this whole container (it is passed `this`), not just the header, and
        // resizes the header while dragging.
        headerContainer.setOnTouchListener(new HeaderDragListener(this));
        messageContainer = findViewById(R.id.chat_message_container);
        messageSwitcher = findViewById(R.id.chat_message);
        slideButton = findViewById(R.id.slide_button);
        // Constrains the Lottie slide button to the 0.5 to 1 range used for expanded and
        // collapsed.
        slideButton.setMinAndMaxProgress(expandedProgress, collapsedProgress);
        expandAnimator = new ExpandAnimator(this);

        // Only a SettingsPanel host receives message ids via setTag in onMessageAdded; other hosts
        // simply get no callback.
        if (context instanceof SettingsPanel) {
            activityCallback = (SettingsPanel) context;
        }

        // Seeds the store with the default chat messages from resources.
        messageList = new SearchHistoryModel(TAG, context.getResources().getStringArray(R.array.chatroom_default_message));

        loginProvider = ProviderRegistry.INSTANCE.getMemberX();
        final IEtRetrofitApi api = ProviderRegistry.INSTANCE.getRetrofitApi();
        final ApiConfigProvider apiConfigProvider = ProviderRegistry.INSTANCE.getAppData();
        chatroomRepository = new RemoteMemberXApi(TAG, api, apiConfigProvider, loginProvider);
    }

    /**
     * Asks the member API for a chat room key off the main thread and handles the result on the
     * main thread; a logged-out member gets only a warning and the stage stays unchanged.
     */
    private void requestChatroomKey() {
        if (!loginProvider.isLoggedIn()) {
            Logger.logWarn(TAG, "Member didn't login");
            return;
        }
        subscription = chatroomRepository.getChatRoomKey()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<MemberXChatRoomKeyBean>() {
                    @Override
                    public void accept(MemberXChatRoomKeyBean chatroom) {
                        onChatroomKeyLoaded(chatroom);
                    }
                }, new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        onChatroomKeyError(throwable);
                    }
                });
    }

    /**
     * Ignores the result once the hosting activity is gone or finishing, so no panel or dialog is
     * touched on a dead screen.
     */
    private void onChatroomKeyLoaded(MemberXChatRoomKeyBean chatroom) {
        final Activity activity = ViewUtils.getActivity(this);
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The old session is always dropped, so an empty token leaves no stale token behind for a
        // later connect().
        chatroomSession = null;
        if (TextUtils.isEmpty(chatroom.getToken())) {
            setChatroomStage(ChatroomTypes.ChatroomAction.ABNORMAL_CONNECTION);
        } else {
            chatroomSession = new ChatroomSession(loginProvider);
            chatroomSession.token = chatroom.getToken();
            setChatroomStage(ChatroomTypes.ChatroomAction.CONNECT);
        }
    }

    /**
     * An API error from the server sends the member to the login panel and toasts its message; any
     * other failure, such as a network error, shows the reload panel.
     */
    private void onChatroomKeyError(Throwable throwable) {
        if (throwable instanceof ApiException.ApiError) {
            setChatroomStage(ChatroomTypes.ChatroomAction.LOGIN);
            ApiException.ApiError error = (ApiException.ApiError) throwable;
            Toast.makeText(getContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
            setChatroomStage(ChatroomTypes.ChatroomAction.ABNORMAL_CONNECTION);
        }
    }

    /**
     * Every stage change goes through here. CONNECT shows the chat panel, shows the room-change
     * dialog and opens the socket. LOGIN and ABNORMAL_CONNECTION show their panel and refresh
     * history. LEAVE hides all three panels, tears the connection down, then refreshes history.
     */
    private void setChatroomStage(ChatroomTypes.ChatroomAction chatroomStage) {
        Logger.logDebug(TAG, "[setChatroomStage] from: ", this.chatroomStage, " -> ", chatroomStage);
        this.chatroomStage = chatroomStage;
        switch (chatroomStage) {
            case CONNECT:
                setPanelVisibility(View.VISIBLE, View.GONE, View.GONE);
                showChangingRoomDialog();
                connectToChatroom();
                break;
            case LOGIN:
                setPanelVisibility(View.GONE, View.VISIBLE, View.GONE);
                getHistoryMessages();
                break;
            case ABNORMAL_CONNECTION:
                setPanelVisibility(View.GONE, View.GONE, View.VISIBLE);
                getHistoryMessages();
                break;
            case LEAVE:
                setPanelVisibility(View.GONE, View.GONE, View.GONE);
                disconnectChatroom();
                getHistoryMessages();
                break;
            default:
                Logger.logWarn(TAG, "unknown lifecycle: " + chatroomStage);
                break;
        }
    }

    public void setShowGoToVoteButton(boolean show) {
        liveVoteButton.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Takes one visibility constant per panel, in chat, login, reload order.
     */
    private void setPanelVisibility(int chatroomVisible,
                                    int loginVisible,
                                    int reloadVisible) {
        chatroomView.setVisibility(chatroomVisible);
        loginView.setVisibility(loginVisible);
        reloadView.setVisibility(reloadVisible);
    }

    public void setLoginCallback(ChatroomLoginView.LoginCallback loginCallback){
        if (loginView != null) {
            loginView.setLoginCallback(loginCallback);
        }
    }

    /**
     * Records the room id without connecting. The first id, or the same id again, counts as no
     * change. A different id first leaves the current room (LEAVE) and sets roomChanged, so the
     * next connect() shows the changing-room dialog.
     */
    public void setRoomId(String roomId) {
        Logger.logDebug(TAG, "[setRoomId] room id: ", this.roomId, " -> ", roomId);
        // The stage change runs before the field is overwritten, so LEAVE still acts on the old
        // room's connection.
        if (this.roomId == null || this.roomId.equals(roomId)) {
            roomChanged = false;
        } else {
            setChatroomStage(ChatroomTypes.ChatroomAction.LEAVE);
            roomChanged = true;
        }
        this.roomId = roomId;
    }

    /**
     * Entry point for joining the room. It skips when already in CONNECT. With no room id it shows
     * reload, with no login it shows login, and with a missing or expired session it requests a
     * new key. Only a valid cached session goes straight to CONNECT.
     */
    public void connect() {
        if (chatroomStage == ChatroomTypes.ChatroomAction.CONNECT) {
            return;
        }
        // check chatroom id
        if (TextUtils.isEmpty(roomId)) {
            setChatroomStage(ChatroomTypes.ChatroomAction.ABNORMAL_CONNECTION);
            return;
        }
        // check member login status
        if (loginProvider.isLoggedIn()) {
            // check key expired
            if (chatroomSession == null || chatroomSession.isExpired()) {
                requestChatroomKey();
            } else {
                setChatroomStage(ChatroomTypes.ChatroomAction.CONNECT);
            }
        } else {
            setChatroomStage(ChatroomTypes.ChatroomAction.LOGIN);
        }
    }

    /**
     * Leaving twice in a row is ignored, so disconnectChatroom runs once per leave.
     */
    public void disconnect() {
        if (chatroomStage == ChatroomTypes.ChatroomAction.LEAVE) {
            return;
        }
        setChatroomStage(ChatroomTypes.ChatroomAction.LEAVE);
    }

    /**
     * Always dismisses any earlier dialog first. A new one appears only when the room id changed,
     * and the flag is reset so a later reconnect to the same room shows nothing.
     */
    private void showChangingRoomDialog() {
        CommonUtils.dismissDialog(changingRoomDialog);

        if (roomChanged) {
            roomChanged = false;
            Context context = ViewUtils.getContext(ChatroomContainerView.this);

            UserDialogs.ConfirmDialog dialog = new UserDialogs.ConfirmDialog();
            dialog.setMessage(context.getResources().getString(R.string.dlg_msg_chatroom_is_changing));
            dialog.setListener(new UserDialogs.ConfirmListener() {
                @Override
                public void onConfirm(DialogInterface dialog, int which) {
                    CommonUtils.dismissDialog(changingRoomDialog);
                }
            });
            changingRoomDialog = dialog.create(context);
            changingRoomDialog.show();
        }
    }

    /**
     * Skips when the client already reports CONNECTED or CONNECTING, so repeated CONNECT stages do
     * not load the room twice; otherwise it asks the output view to load the room with the session
     * token.
     */
    private void connectToChatroom() {
        if (roomId == null) {
            Logger.logWarn(TAG, "room id is null!");
            return;
        }

        ChatroomState state = getState();
        if (state == ChatroomState.CONNECTED ||
                state == ChatroomState.CONNECTING) {
            Logger.logWarn(TAG, "Chatroom has been connected!");
        } else {
            if (outputView != null) {
                io.privobex.android.sdk.base.auth.ChatroomAccess access = new io.privobex.android.sdk.base.auth.ChatroomAccess(chatroomSession.token);
                Logger.logDebug(TAG, "chatroom token loaded");
                outputView.loadChatroom(roomId, access);
                Logger.logDebug(TAG, "Chatroom connecting. roomId: ", roomId, ", memberId:", access);
            }
        }
    }

    /**
     * Closes a live or pending connection, then cancels outstanding API calls, the key request and
     * the room-change dialog whatever the connection state.
     */
    private void disconnectChatroom() {
        ChatroomState state = getState();
        if (state == ChatroomState.CONNECTED ||
                state == ChatroomState.CONNECTING) {
            if (outputView != null) {
                Logger.logDebug(TAG, "Chatroom disconnecting...");
                outputView.disconnect();
            }
        }

        apiRequestManager.cancelAll();
        if (subscription != null) {
            subscription.dispose();
        }
        CommonUtils.dismissDialog(changingRoomDialog);
    }

    private ChatroomState getState() {
        ChatroomState state = ChatroomState.IDLE;
        if (chatroomManager != null) {
            state = chatroomManager.getState();
        }
        return state;
    }

    /**
     * When connected, loads the first page of history and replaces the store's contents with it.
     * Otherwise it clears the store. Either way the switcher gets the fresh id list, and a
     * collapsed panel shows the message container again.
     */
    private void getHistoryMessages(){
        if(getState() == ChatroomState.CONNECTED) {

            io.privobex.android.sdk.messaging.query.PageConfig config = new io.privobex.android.sdk.messaging.query.PageConfig.Builder().setPageIndex(0).build();
            chatroomManager.getMessages(config).addOnCompleteListener(new OnCompleteListener<io.privobex.android.sdk.messaging.Message[]>() {
                @Override
                public void onComplete(Task<io.privobex.android.sdk.messaging.Message[]> task){
                    // A failed fetch is logged and leaves the store and switcher as they were.
                    if (!task.isSuccessful()) {
                        Logger.logError(TAG, "[getHistoryMessages] failed, ", task.getException());
                        return;
                    }
                    io.privobex.android.sdk.messaging.Message[] msgs = task.getResult();

                    messageList.clear();
                    messageList.sendMessages(msgs);
                    messageSwitcher.setList(messageList.getMessageIds(true));

                    if(!expanded) animateMessageContainer(true);
                }
            });
        }else{
            Logger.logDebug(TAG, "[getHistoryMessages] chatroom not connected");
            messageList.clear();
            messageSwitcher.setList(messageList.getMessageIds(true));

            if(!expanded) animateMessageContainer(true);
        }
    }

    /**
     * Passes the id to a SettingsPanel host, and refreshes the switcher only when the store
     * reports it holds that id.
     */
    private void onMessageAdded(String messageId){
        Logger.logDebug(TAG, "onMessageAdded: ", messageId);

        if(activityCallback != null){
            activityCallback.setTag(messageId);
        }

        if(messageList.hasMessage(messageId)){
            messageSwitcher.setList(messageList.getMessageIds(true));
        }
    }

    /**
     * The flag is stored even before the first layout. Once the bounds exist, expanding hides the
     * message strip, moves the view to topY with the small header and fades in the vote button;
     * collapsing does the reverse toward bottomY. The slide button animates toward 0.5 or 1, and
     * the listener is told.
     */
    public void setExpanded(boolean expanded, boolean animate) {
        Logger.logDebug(TAG, "[setExpand] ", this.expanded, " -> ", expanded);
        this.expanded = expanded;
        // Until onLayout has set topY and bottomY the animations would have no valid targets, so
        // only the flag is kept; onLayout replays it.
        if (laidOut) {
            Logger.logDebug(TAG, "[setExpand] not layout yet");
            return;
        }

        if (expanded) {
            animateMessageContainer(false);
            expandAnimator.animateExpand();
            animateProgress(slideButton.getProgress(), expandedProgress);
        } else {
            animateMessageContainer(true);
            expandAnimator.animateCollapse();
            animateProgress(slideButton.getProgress(), collapsedProgress);
        }

        if (expandedListener != null) {
            expandedListener.onExpandChanged(expanded, animate);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setViewExpandedListener(ViewExpandedListener listener) {
        this.expandedListener = listener;
    }

    /**
     * Cancels any running progress animation first so two animators never write the slide button
     * at once; the new one runs 300 ms from the button's current progress.
     */
    private void animateProgress(float from, float to) {
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }

        progressAnimator = ValueAnimator.ofFloat(from, to).setDuration(300);
        progressAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                slideButton.setProgress((float) animation.getAnimatedValue());
            }
        });
        progressAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // ensure first layout.
        if (laidOut && bottom - top > 0) {
            laidOut = false;
            topY = top;
            bottomY = bottom - headerHeightLarge;

            // force the start status match the expanded flag.
            post(new Runnable() {
                @Override
                public void run() {
                    setExpanded(expanded, false);
                }
            });
        }
    }

    /**
     * Fades the message strip in or out over 300 ms and starts or stops the text switcher. The
     * switcher call happens before the early return, so it runs even when the strip is already in
     * the target visibility.
     */
    private void animateMessageContainer(boolean show) {
        final int targetVisibility;
        final float targetAlpha;

        if(show){
            targetVisibility = View.VISIBLE;
            targetAlpha = 1f;
            messageSwitcher.start();
        }else{
            targetVisibility = View.INVISIBLE;
            targetAlpha = 0f;
            messageSwitcher.stop();
        }

        // When the strip is already at the target visibility no fade is started, which also keeps
        // a repeated call from restarting the animation.
        if(this.messageContainer.getVisibility() == targetVisibility) return;

        this.messageContainer.animate()
                .alpha(targetAlpha)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The strip is made visible at the start so the fade-in can be seen, and
                        // hidden only at the end so the fade-out can be seen; INVISIBLE keeps its
                        // space in the layout.
                        if(targetVisibility == View.VISIBLE){
                            ChatroomContainerView.this.messageContainer.setVisibility(targetVisibility);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        if(targetVisibility == View.INVISIBLE){
                            ChatroomContainerView.this.messageContainer.setVisibility(targetVisibility);
                        }
                    }
                });
    }

    /**
     * Handles taps and drags on the header.
     */
    class HeaderDragListener implements OnTouchListener {

        /**
         * The view being moved, which is the whole container; lastRawY is the previous screen Y,
         * so each move applies only the change since the last event.
         */
        private View dragView;
        private float lastRawY;
        private boolean collapseTriggered;
        private long downTime;

        HeaderDragListener(View view) {
            dragView = view;
        }

        /**
         * A down resets the gesture. Each move shifts the view, clamped to topY..bottomY, and
         * updates header height, slide progress and vote button alpha. Up or cancel decides
         * between a tap and a drag; other actions are not consumed.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downTime = System.currentTimeMillis();
                    collapseTriggered = false;
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Screen-space raw Y is used because the view moves under the finger, which
                    // would distort its local coordinates.
                    float y = dragView.getY() + (event.getRawY() - lastRawY);
                    if (y < topY) {
                        y = topY;
                    } else if (y > bottomY) {
                        y = bottomY;
                    }

                    dragView.setY(y);
                    headerContainer.getLayoutParams().height = heightForY(y);
                    requestLayout();

                    // The message strip is hidden once per gesture, when the view rises more than
                    // one large header height above bottomY; with bottomY 900 and a header of 100
                    // that is y below 800.
                    if (!collapseTriggered && y < bottomY - headerHeightLarge) {
                        animateMessageContainer(false);
                        collapseTriggered = true;
                    }
                    int viewHeight = dragView.getHeight();
                    if (viewHeight > 0) {
                        // For example, y 0 over a view height of 1000 gives (0 + 1) * 0.5 = 0.5,
                        // the expanded progress.
                        float delta = y / viewHeight;
                        slideButton.setProgress((delta + collapsedProgress) * expandedProgress);
                        if (bottomY - topY > 0) {
                            // Fades the vote button with position: 1 at topY, 0 at bottomY; with
                            // topY 0 and bottomY 900, y 450 gives 0.5.
                            float alpha = (bottomY - y) / (bottomY - topY);
                            liveVoteButton.setAlpha(alpha);
                        }
                    }
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    // handles click
                    if (System.currentTimeMillis() - downTime < ViewConfiguration.getLongPressTimeout()) {
                        setExpanded(!expanded, true);
                        break;
                    }

                    // handles drag
                    if (dragView.getY() > (topY + bottomY) / 2) {
                        setExpanded(false, true);
                    } else {
                        setExpanded(true, true);
                    }
                    break;
                }
                default:
                    return false;
            }
            return true;
        }

        /**
         * Maps the view's Y linearly to the header height: small at topY, large at bottomY. With
         * topY 0, bottomY 500, small 40 and large 100, y 250 gives 70. Equal bounds return 0 to
         * avoid dividing by zero.
         */
        private int heightForY(float y) {
            if (bottomY - topY == 0) {
                return 0;
            }
            float delta = (y - topY) / (bottomY - topY);
            return (int) (headerHeightSmall + (headerHeightLarge - headerHeightSmall) * delta);
        }
    }

    /**
     * Builds and plays the expand or collapse animation set: view Y, header height and vote button
     * alpha run together from their current values, so an interrupted drag or animation continues
     * smoothly.
     */
    class ExpandAnimator {

        private View targetView;
        private AnimatorSet expandSet, collapseSet;

        ExpandAnimator(View view) {
            targetView = view;
        }

        public void animateExpand() {
            // Cancels a running opposite animation so the two sets do not fight over Y and height.
            cancelSet(collapseSet);

            ValueAnimator addressAnimator = createYAnimator((int) targetView.getY(), topY);
            ValueAnimator heightAnimator = createHeightAnimator(headerContainer.getHeight(), headerHeightSmall);
            ValueAnimator alphaAnimator = createAlphaAnimator(liveVoteButton.getAlpha(), 1);
            expandSet = new AnimatorSet();
            expandSet.playTogether(addressAnimator, heightAnimator, alphaAnimator);
            expandSet.start();
        }

        public void animateCollapse() {
            cancelSet(expandSet);

            ValueAnimator addressAnimator = createYAnimator((int) targetView.getY(), bottomY);
            ValueAnimator heightAnimator = createHeightAnimator(headerContainer.getHeight(), headerHeightLarge);
            ValueAnimator alphaAnimator = createAlphaAnimator(liveVoteButton.getAlpha(), 0);
            collapseSet = new AnimatorSet();
            collapseSet.playTogether(addressAnimator, heightAnimator, alphaAnimator);
            collapseSet.start();
        }

        private void cancelSet(AnimatorSet set) {
            if (set != null && set.isRunning()) {
                set.cancel();
            }
        }

        /**
         * Values run as integers, so the start Y is truncated to whole pixels.
         */
        private ValueAnimator createYAnimator(int from, int to) {
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int y = (int) animation.getAnimatedValue();
                    targetView.setY(y);
                }
            });
            return animator;
        }

        private ValueAnimator createHeightAnimator(int from, int to) {
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (int) animation.getAnimatedValue();
                    // Changing the layout params alone does not relayout, hence the requestLayout
                    // on every frame.
                    headerContainer.getLayoutParams().height = height;
                    requestLayout();
                }
            });
            return animator;
        }

        private ValueAnimator createAlphaAnimator(float from, float to) {
            ValueAnimator animator = ValueAnimator.ofFloat(from, to);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    liveVoteButton.setAlpha(alpha);
                }
            });
            return animator;
        }

    }

    /////////////////////// Chatroom Callback /////////////////////////

    /**
     * Receives the chat room manager once authentication succeeds.
     */
    private io.privobex.android.sdk.messaging.ui.callback.ChatroomLoadCallback authListener = new io.privobex.android.sdk.messaging.ui.callback.ChatroomLoadCallback() {
        @Override
        public void onSuccess(io.privobex.android.sdk.messaging.MessagingClient messagingClient){
            Logger.logDebug(TAG, "auth success");
            chatroomManager = messagingClient;

            if(inputView != null) {
                inputView.setChatroomManager(chatroomManager);
                inputView.setSendMessageListener(sendMessageListener);
                inputView.setSignInListener(signInListener);
            }
        }

        @Override
        public void onFailure(Exception exception){
            Logger.logError(TAG, "auth fail, ", exception);
            setChatroomStage(ChatroomTypes.ChatroomAction.ABNORMAL_CONNECTION);
        }
    };

    private OnCompleteListener sendMessageListener = new OnCompleteListener(){

        @Override
        public void onComplete(Task task) { }
    };

    /**
     * Invoked when the input view asks for a sign-in.
     */
    private io.privobex.android.sdk.messaging.ui.callback.DoneCallback signInListener = new io.privobex.android.sdk.messaging.ui.callback.DoneCallback(){
        @Override
        public void onComplete(){
            Logger.logDebug(TAG, "signIn...");
        }
    };

    /**
     * Connection events drive the stages: a connect refreshes history, a disconnect leaves the
     * room, and a connect failure or error shows the reload panel. Most user and metadata events
     * are only logged.
     */
    private io.privobex.android.sdk.messaging.filter.ChatListener chatroomListener = new io.privobex.android.sdk.messaging.filter.ChatListener() {
        @Override
        public void onUserCountChanged(int i) {
            Logger.logDebug(TAG, "userCount, i: " + i);
        }

        @Override
        public void onUserJoined(io.privobex.android.sdk.messaging.User[] users) {
            Logger.logDebug(TAG, "onUserJoined");

        }

        @Override
        public void onUserUpdated(io.privobex.android.sdk.messaging.User[] users) {
            Logger.logDebug(TAG, "onUserUpdated");

        }

        @Override
        public void onUserLeft(Integer[] integers) {
            Logger.logDebug(TAG, "onUserLeft");

        }

        @Override
        public void onDisconnected() {
            Logger.logDebug(TAG, "onDisconnected");

            // Entering LEAVE also cancels pending requests and dismisses the room-change dialog.
            setChatroomStage(ChatroomTypes.ChatroomAction.LEAVE);
        }

        @Override
        public void onConnected() {
            Logger.logDebug(TAG, "onConnected");

            // History is loaded only now, because getHistoryMessages needs the client to report
            // CONNECTED.
            getHistoryMessages();
        }

        @Override
        public void onMessageAdded(io.privobex.android.sdk.messaging.Message message) {
            // The message text is passed on as the id that onMessageAdded looks up in the store.
            ChatroomContainerView.this.onMessageAdded(message.getText());
        }

        @Override
        public void onRawDataReceived(io.privobex.android.sdk.messaging.Message message) {

        }

        @Override
        public void onPinnedMessageChanged(io.privobex.android.sdk.messaging.Message message) {

        }


        @Override
        public void onInputIntervalChanged(int interval) {
            Logger.logDebug(TAG, "onInputIntervalChanged");
        }

        @Override
        public void onMessageFlushed() {
            Logger.logDebug(TAG, "onMessageFlushed");
        }

        @Override
        public void onMessageRemoved(String messageId) {
            Logger.logDebug(TAG, "onMessageRemoved");
        }

        @Override
        public void onAggregatedDataChanged(SimpleArrayMap<String, Integer> counts) {

        }

        @Override
        public void onMetaChanged(SimpleArrayMap<String, io.privobex.android.sdk.messaging.KeyValue> metas) {

        }

        @Override
        public void onConnectFailed(Exception e) {
            Logger.logInfo(TAG, e, "onConnectFailed: ");

            // Shows the reload panel so the member can retry through connect().
            setChatroomStage(ChatroomTypes.ChatroomAction.ABNORMAL_CONNECTION);
        }

        @Override
        public void onError(Exception e) {
            Logger.logInfo(TAG, e, "onError: ");

            setChatroomStage(ChatroomTypes.ChatroomAction.ABNORMAL_CONNECTION);
        }

        @Override
        public void onChatWriteModeChanged(ChatMode chatMode) {
            Logger.logDebug(TAG, "onChatWriteModeChanged");
        }

    };
}
