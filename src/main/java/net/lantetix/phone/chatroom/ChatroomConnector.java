/*
 * Connects a signed-in member to one chat room and reports each step to a single ResultListener as
 * a ChatroomTypes.ConnectionStatus. enter checks the room id and login, stores the room id and
 * context, and then, depending on the client state, creates the messaging client, connects, or
 * waits for a disconnect to finish. A connect reuses the cached ChatroomSession token, or fetches
 * a new room key on the io scheduler and handles it on the main thread, and then joins the room
 * with that token. connectionListener turns client callbacks into statuses and starts the deferred
 * reconnect after a disconnect; leave disconnects and cancels pending requests.
 */
package net.lantetix.phone.chatroom;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.privobex.android.sdk.messaging.ChatMode;
import io.privobex.android.sdk.messaging.ChatroomState;
import io.privobex.android.sdk.messaging.MessagingClient;
import io.privobex.android.sdk.messaging.Message;
import io.privobex.android.sdk.messaging.User;

import net.lantetix.phone.mvp.data.bean.MemberXChatRoomKeyBean;
import net.lantetix.phone.mvp.model.api.ApiException;
import net.lantetix.phone.mvp.model.api.MemberApi;
import net.lantetix.phone.mvp.model.api.RemoteMemberXApi;
import net.lantetix.phone.mvp.model.retrofit.CompositeCall;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.util.Logger;
import net.lantetix.phone.widget.bar.SettingsPanel;

public class ChatroomConnector {
    private static final String TAG = ChatroomConnector.class.getSimpleName();

    /**
     * Context from the latest enter call; onDisconnected reuses it for a deferred reconnect.
     */
    private Context context;
    private CompositeCall retrofitHolder;
    /**
     * Subscription of the room-key request in flight; it is disposed before a new request and in
     * disconnect, so only the latest request can reach handleRoomKey.
     */
    private Disposable disposable;

    public interface ResultListener {
        void onResult(ChatroomTypes.ConnectionStatus status);
    }

    /**
     * Null until MessagingClient.create succeeds; getState treats null as IDLE, so the first enter
     * takes the connectManager path.
     */
    private MessagingClient manager;
    /**
     * Receives the text of each added message as its view tag.
     */
    private SettingsPanel messageView;
    /**
     * Cached token; it is reused while isExpired returns false, which saves a room-key request on
     * reconnect.
     */
    private ChatroomSession session;
    private ResultListener resultListener;

    private MemberApi chatApi;
    private IEtMemberX memberProvider;
    private String roomId;
    /**
     * Set only when enter arrives while DISCONNECTING; onDisconnected reads it and clears it, and
     * enter and disconnect also reset it.
     */
    private boolean reconnectPending;

    public ChatroomConnector(IEtRetrofitApi retrofitApi, ApiConfigProvider configProvider, IEtMemberX memberProvider) {
        this.memberProvider = memberProvider;
        retrofitHolder = new CompositeCall();
        chatApi = new RemoteMemberXApi(TAG, retrofitApi, configProvider, memberProvider);
    }

    /**
     * connectionListener is registered before connectIfNeeded runs, so the client already reports
     * to this class when the join is issued. A failed create or a null client both report
     * ABNORMAL_CONNECTION.
     */
    private void connectManager(final Context context) {
        MessagingClient.create().addOnSuccessListener(new OnSuccessListener<MessagingClient>() {
            @Override
            public void onSuccess(MessagingClient manager) {
                ChatroomConnector.this.manager = manager;
                if (ChatroomConnector.this.manager != null) {
                    ChatroomConnector.this.manager.addListener(connectionListener);
                    ChatroomConnector.this.connectIfNeeded(context);
                } else {
                    Logger.logError(TAG, "[onSuccess] no manager!");
                    notifyResult(ChatroomTypes.ConnectionStatus.ABNORMAL_CONNECTION);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Logger.logInfo(TAG, e);
                notifyResult(ChatroomTypes.ConnectionStatus.ABNORMAL_CONNECTION);
            }
        });
    }

    public void enter(Context context, @NonNull String newRoomId) {
        Logger.logDebug(TAG, "[enter] roomId ", newRoomId);
        // Neither early return changes roomId or context, so a rejected call leaves the current
        // connection untouched.
        if (TextUtils.isEmpty(newRoomId)) {
            notifyResult(ChatroomTypes.ConnectionStatus.INVALID_PARAMETERS);
            return;
        }
        if (!memberProvider.isLoggedIn()) {
            Logger.logWarn(TAG, "[connect] Member didn't login");
            notifyResult(ChatroomTypes.ConnectionStatus.LOGOUT);
            return;
        }

        this.context = context;
        reconnectPending = false;

        String prevRoomId = roomId;
        // The new id is stored in every state, but in CONNECTING or CONNECTED no join is issued
        // for it here; it is used by the next joinRoom.
        this.roomId = newRoomId;
        ChatroomState state = getState();
        Logger.logDebug(TAG, "[enter] ", prevRoomId, " -> ", newRoomId);
        // With no client, IDLE creates one; with a client, IDLE connects; DISCONNECTING defers
        // until onDisconnected; CONNECTING and CONNECTED only log.
        if (state == ChatroomState.IDLE) {
            if (manager == null) {
                connectManager(context);
            } else {
                connectIfNeeded(context);
            }
        } else if (state == ChatroomState.DISCONNECTING) {
            reconnectPending = true;  // connect when disconnected.
        } else if (state == ChatroomState.CONNECTING || state == ChatroomState.CONNECTED) {
            // already connecting or connected, ignore...
            Logger.logDebug(TAG, "[enter] chatroom has been called connect");
        }
    }

    /**
     * A CONNECTED client reports CONNECTED again, and a CONNECTING client returns with no report.
     * Otherwise the cached token is used when still valid, and a new room key is fetched when it
     * is not.
     */
    private void connectIfNeeded(Context context) {
        ChatroomState state = getState();
        // already connected, ignore
        if (state == ChatroomState.CONNECTED) {
            Logger.logWarn(TAG, "Chatroom has been connected");
            notifyResult(ChatroomTypes.ConnectionStatus.CONNECTED);
            return;
        }
        if (state == ChatroomState.CONNECTING) {
            return;
        }
        // A session created more than 12 hours ago, or after the member's account token, nickname
        // or avatar changed, counts as expired and triggers a fetch.
        if (session == null || session.isExpired()) {
            fetchRoomKey(context);
        } else {
            joinRoom();
        }
    }

    public void leave() {
        Logger.logDebug(TAG, "[leave] roomId ", roomId);
        disconnect();
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setMessageView(SettingsPanel messageView) {
        this.messageView = messageView;
    }

    /**
     * Needs session and manager set; every path here comes after a successful connectManager and a
     * stored token. CONNECTED is reported later from connectionListener.onConnected, not here.
     */
    private void joinRoom() {
        io.privobex.android.sdk.base.auth.ChatroomAccess access = new io.privobex.android.sdk.base.auth.ChatroomAccess(session.token);
        manager.joinChatroomAs(roomId, access);
    }

    /**
     * The client is only asked to disconnect when CONNECTED or CONNECTING, but network calls and
     * the room-key subscription are cancelled in every state. Clearing reconnectPending keeps a
     * leave from being undone by a reconnect that an earlier enter deferred.
     */
    private void disconnect() {
        ChatroomState state = getState();
        if ((state == ChatroomState.CONNECTED || state == ChatroomState.CONNECTING) && manager != null) {
            Logger.logDebug(TAG, "[disconnect] Chatroom disconnecting...");
            manager.disconnect();
        }
        retrofitHolder.cancelAll();
        if (null != disposable) {
            disposable.dispose();
        }
        reconnectPending = false;
    }

    private ChatroomState getState() {
        ChatroomState state = ChatroomState.IDLE;
        if (manager != null) {
            state = manager.getState();
        }
        return state;
    }

    private void fetchRoomKey(Context context) {

        // Login is checked again because this is also reached from onDisconnected, long after
        // enter checked it.
        if (!memberProvider.isLoggedIn()) {
            Logger.logWarn(TAG, "[postMemberToken] Member didn't login");
            notifyResult(ChatroomTypes.ConnectionStatus.LOGOUT);
            return;
        }

        // Disposing the previous subscription keeps two room-key results from both calling
        // joinRoom.
        if (null != disposable) {
            disposable.dispose();
        }
        // The request runs on an io thread and both handlers run on the main thread.
        disposable = chatApi.getChatRoomKey()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<MemberXChatRoomKeyBean>() {
                    @Override
                    public void accept(MemberXChatRoomKeyBean bean) {
                        handleRoomKey(context, bean);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        handleError(throwable);
                    }
                });
    }

    /**
     * The key is dropped as ABNORMAL_CONNECTION when context is null or is an Activity that is
     * finishing; any other Context passes. An empty token fails the same way. Otherwise a new
     * session captures the member's current token, nickname and avatar, so isExpired can later
     * detect a change.
     */
    private void handleRoomKey(Context context, MemberXChatRoomKeyBean bean) {
        if (null != context && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {

            if (TextUtils.isEmpty(bean.getToken())) {
                notifyResult(ChatroomTypes.ConnectionStatus.ABNORMAL_CONNECTION);
            } else {

                session = new ChatroomSession(memberProvider);
                session.token = bean.getToken();
                joinRoom();
            }

        } else {
            notifyResult(ChatroomTypes.ConnectionStatus.ABNORMAL_CONNECTION);
        }
    }

    private void handleError(Throwable e) {
        // An ApiException.ApiError from the room-key request is reported as LOGOUT; any other
        // failure, such as a network error, is reported as ABNORMAL_CONNECTION.
        if (e instanceof ApiException.ApiError) {
            notifyResult(ChatroomTypes.ConnectionStatus.LOGOUT);
        } else {
            notifyResult(ChatroomTypes.ConnectionStatus.ABNORMAL_CONNECTION);
        }
    }

    private void notifyResult(ChatroomTypes.ConnectionStatus status) {
        Logger.logDebug(TAG, "[setResult] ", status);
        // With no listener set, statuses are only logged.
        if (null != resultListener) {
            resultListener.onResult(status);
        }
    }

    /**
     * Only connect failure, error, disconnect, connect and added-message callbacks act; the rest
     * are left empty.
     */
    private io.privobex.android.sdk.messaging.filter.ChatListener connectionListener = new io.privobex.android.sdk.messaging.filter.ChatListener() {

        @Override
        public void onConnectFailed(@NonNull Exception e) {
            Logger.logError(TAG, "[onConnectFailed] ", e);
            notifyResult(ChatroomTypes.ConnectionStatus.ABNORMAL_CONNECTION);
        }

        @Override
        public void onUserJoined(User... users) {

        }

        @Override
        public void onUserUpdated(User... users) {

        }

        @Override
        public void onError(@NonNull Exception e) {
            Logger.logError(TAG, "[onError] ", e);
            notifyResult(ChatroomTypes.ConnectionStatus.ERROR);
        }

        @Override
        public void onDisconnected() {
            // DISCONNECTED is reported before any deferred reconnect starts, so the listener sees
            // the disconnect first and the new attempt after it.
            notifyResult(ChatroomTypes.ConnectionStatus.DISCONNECTED);
            if (reconnectPending) {
                connectIfNeeded(context);
            }
            reconnectPending = false;
        }

        @Override
        public void onConnected() {
            notifyResult(ChatroomTypes.ConnectionStatus.CONNECTED);
        }

        @Override
        public void onRawDataReceived(Message message) {

        }

        @Override
        public void onMessageAdded(Message message) {
            Logger.logDebug(TAG, "onMessageAdded: " + message.getText());
            if (null != messageView) {
                // Only the latest message text is kept, because each call replaces the tag.
                messageView.setTag(message.getText());
            }
        }

        @Override
        public void onUserLeft(Integer... integers) {
        }

        @Override
        public void onMessageRemoved(String messageId) {

        }

        @Override
        public void onChatWriteModeChanged(ChatMode chatMode) {

        }

        @Override
        public void onUserCountChanged(int i) {

        }

        @Override
        public void onAggregatedDataChanged(SimpleArrayMap<String, Integer> counts) {

        }

        @Override
        public void onMetaChanged(SimpleArrayMap<String, io.privobex.android.sdk.messaging.KeyValue> metas) {

        }

        @Override
        public void onInputIntervalChanged(int i) {

        }

        @Override
        public void onPinnedMessageChanged(Message message) {

        }

        @Override
        public void onMessageFlushed() {
        }


    };
}
