/*
 * Runs one chatroom session against an HTTP messaging API and a Socket.IO socket. connect checks
 * its input and calls startConnect, which fetches the chat profile, adds the user to the chat,
 * opens the socket and emits "subscribe"; the "subscribed" event then completes the connect Task.
 * HTTP callbacks and socket handlers write shared fields such as state, chatId, userToken,
 * userLabel, the counts and the pinned message, and the public operations read those fields and
 * require CONNECTED. Listener callbacks are posted to a Handler, and failures flow through
 * handleError, which either leaves recovery to reconnectPolicy or disconnects and reports through
 * failWith.
 */
package io.privobex.android.sdk.messaging;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.jalderio.android.http.CallManager;
import com.jalderio.android.http.HttpClients;
import com.jalderio.android.retry.RetryPolicy;
import com.jalderio.android.retry.Retryable;
import com.jalderio.android.util.AppUtils;
import com.jalderio.android.util.JsonUtils;

import io.privobex.android.sdk.base.credential.Credentials;
import io.privobex.android.sdk.base.auth.ChatroomAccess;
import io.privobex.android.sdk.base.internal.ApiFactory;
import io.privobex.android.sdk.base.internal.UserAgent;
import io.privobex.android.sdk.messaging.filter.ChatListener;
import io.privobex.android.sdk.messaging.http.MessagingEndpoint;
import io.privobex.android.sdk.messaging.http.token.TokenRefreshInterceptor;
import io.privobex.android.sdk.messaging.query.PageConfig;

import java.io.InterruptedIOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.client.SocketIOException;
import io.socket.emitter.Emitter;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One instance can serve many sessions: connect requires state IDLE, and changeConnection(false)
 * sets state back to IDLE after tearing the session down.
 */
final class ChatroomClient {

    /**
     * Handed to IO.Options.transports in connectSocket, so the socket uses only the WebSocket
     * transport.
     */
    private static final String[] transports = {"websocket"};
    /**
     * Matches 1 to 30 characters: a letter or digit first, then up to 29 letters, digits,
     * underscores, hyphens, at signs or hash signs; for example "room_1" matches and "_room" does
     * not.
     */
    private static final Pattern chatIdPattern = Pattern.compile("^[A-Za-z0-9][A-Za-z0-9_\\-@#]{0,29}$");

    /**
     * Goes from IDLE to CONNECTING in connect, to CONNECTED in onConnected, and through
     * DISCONNECTING back to IDLE in changeConnection(false); isActive treats CONNECTING and
     * CONNECTED as active.
     */
    private ChatroomState state = ChatroomState.IDLE;
    /**
     * Set by connect and passed to createEndpoints; joinAsGuest and updateNickname compare it with
     * ChatroomAccess.GUEST.
     */
    private ChatroomAccess identity;
    private String chatroomName;
    /**
     * Taken from the chat profile response and cleared by clearChatInfo; changeConnection sends a
     * leave request only when this, userToken and userLabel are all set.
     */
    String chatId;
    /**
     * Issued by the add-users response in joinAsGuest and sent with nearly every request and with
     * the socket "subscribe" emit.
     */
    String userToken;
    /**
     * Filled by loadApiToken before the first request of an attempt, and replaced whenever
     * tokenListener receives a new token.
     */
    private String apiToken;
    /**
     * The current user's label from the join response; socket user events compare labels against
     * it to recognise this user, and leaveChat removes this label.
     */
    Integer userLabel;
    /**
     * Completed with success by onConnected or with an error by failWith; onConnected sets it to
     * null after success, so a later failWith cannot touch it.
     */
    private TaskCompletionSource<Void> connectFuture;

    /**
     * Every callback in this class is built with this tracker, which lets changeConnection cancel
     * all outstanding calls at once.
     */
    private final CallManager requestTracker = new CallManager();
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates this
     * client, so every notify method delivers on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Set in joinAsGuest and replaced by a "user_update" event carrying this user's label;
     * isManager and updateNickname dereference it, so it must be set before they run.
     */
    User currentUser;

    /**
     * Seeded from guestCount plus memberCount in the profile, adjusted by "subscribed", "user_add"
     * and "user_remove", and overwritten by "user_count".
     */
    int userCount;
    /**
     * Seeded from the profile and replaced by "message_input_interval" events for this chat.
     */
    int inputInterval;

    /**
     * Set from the profile when its pinned text is non-empty, and set or cleared by
     * "pinned_message" events.
     */
    Message pinnedMessage;

    /**
     * Stays ALL until the profile or a "chat_write_mode" event supplies a mode.
     */
    ChatMode chatMode = ChatMode.ALL;

    /**
     * Running total per aggregation key; kept across reconnects and cleared only on disconnect,
     * which lets fetchChatProfile tell a first load from a reload.
     */
    SimpleArrayMap<String, Integer> aggregatedCounts;

    /**
     * Built from the profile and handed to message builders for "message" events and message
     * history.
     */
    SimpleArrayMap<String, String> stickerMap;
    List<ChatTag> stickerSuites;

    /**
     * Read inside handler Runnables when they run, so a listener added or removed before a posted
     * Runnable runs changes who receives that delivery.
     */
    List<ChatListener> listeners;

    /**
     * Chat Endpoint Apis
     */
    private MessagingEndpoint endpoint;

    /**
     * Built like endpoint but with the third createApi argument set to true.
     */
    private MessagingEndpoint secureEndpoint;


    /**
     * Chat Endpoint Socket
     */
    private SocketHolder socketHolder;

    /**
     * Created in initialize; its Retryable rebuilds the connection, and it is reset on connect, on
     * each successful subscribe and on disconnect.
     */
    private RetryPolicy reconnectPolicy;

    /**
     * False until the first "subscribed" of a session; failWith uses it to choose between
     * onConnectFailed and onError, and changeConnection uses it to choose the disconnect result.
     */
    private boolean hasConnected;

    /**
     * Socket address from the last join response; onRetry reconnects straight to it, skipping the
     * profile and join requests, unless connectSocket cleared it after a bad URI.
     */
    MessagingEndpoint.SocketUrl pendingEndpoint;
    /**
     * Created per connect from endpoint, initialised in onConnected and kept in step with the
     * socket user events.
     */
    private ChatUserManager userSync;

    /**
     * Shared by both TokenRefreshInterceptor instances; each new token replaces apiToken and is
     * persisted under KEY_API_TOKEN, the same key loadApiToken reads on a later attempt.
     */
    private TokenRefreshInterceptor.TokenStore tokenListener = new TokenRefreshInterceptor.TokenStore() {
        @Override
        public void saveToken(String apiToken) {
            ChatroomClient.this.apiToken = apiToken;
            // The constructor assigns preferences only after initialize, so the field is checked
            // before use.
            if (preferences != null) {
                preferences.edit().putString("KEY_API_TOKEN", apiToken).apply();
            }
        }
    };

    /**
     * Default shared preferences of the context given to the constructor.
     */
    private SharedPreferences preferences;

    /**
     * A single 5000 ms countdown whose tick interval equals its length, so onTick does no work;
     * started on socket "connect" and cancelled by "subscribed" or changeConnection.
     */
    private CountDownTimer subscribeTimeout = new CountDownTimer(5000, 5000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // ignore
        }

        @Override
        public void onFinish() {
            // RequestException counts as recoverable, so while the client is active handleError
            // leaves this timeout to reconnectPolicy as long as retry() returns true.
            handleError(new MessagingExceptions.RequestException("timeout"));
        }
    };

    /**
     * initialize runs first so listeners, aggregatedCounts and reconnectPolicy exist before
     * anything else uses them.
     */
    ChatroomClient(Context context) {
        initialize();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Returns true only when the listener was actually added; null and a listener already present
     * both give false.
     */
    boolean addListener(ChatListener listener) {
        if (listener == null) {
            return false;
        }

        // The short-circuit keeps add from running for a duplicate, so one listener is never
        // notified twice for the same event.
        return !listeners.contains(listener) && listeners.add(listener);
    }

    /**
     * Returns false for null, for an empty list and for a listener that is not registered.
     */
    boolean removeListener(ChatListener listener) {
        return listener != null && !listeners.isEmpty() && listeners.remove(listener);
    }

    /**
     * Validation failures come back as a failed Task rather than a thrown exception; when both the
     * state and the arguments are wrong, the argument error is returned because it is assigned
     * last.
     */
    Task<Void> connect(final String chatroomName, final ChatroomAccess identity) {
        MessagingExceptions.WrappedException error = null;

        if (state != ChatroomState.IDLE) {
            error = new MessagingExceptions.WrappedException(
                    new IllegalStateException("State must be IDLE."));
        }

        if (TextUtils.isEmpty(chatroomName) || identity == null) {
            error = new MessagingExceptions.WrappedException(
                    new IllegalArgumentException("Check chatroom name or Identity."));
        }

        if (error != null) {
            return Tasks.forException(error);
        }

        // State becomes CONNECTING before startConnect so that isActive holds while the profile,
        // join and socket callbacks arrive; those callbacks ignore responses once the client is
        // inactive.
        connectFuture = new TaskCompletionSource<>();
        state = ChatroomState.CONNECTING;
        this.identity = identity;
        this.chatroomName = chatroomName;
        // Endpoints are rebuilt on every connect because the identity given here is passed into
        // them.
        createEndpoints(identity);

        // Needs the freshly created endpoint, so it must follow createEndpoints.
        userSync = new ChatUserManager(endpoint);
        // Clearing retries and hasConnected makes this session's first failure go to
        // onConnectFailed and connectFuture.
        reconnectPolicy.reset();
        hasConnected = false;
        startConnect();
        return connectFuture.getTask();
    }

    /**
     * Only an active client can disconnect; an IDLE or DISCONNECTING client gets a failed Task
     * wrapping IllegalStateException.
     */
    Task<Void> disconnect() {
        if (isActive()) {
            return (changeConnection(false));
        }

        return Tasks.forException(new MessagingExceptions.WrappedException(
                new IllegalStateException()));
    }

    /**
     * Does not check state; it sends the current chatId and userToken as they are, so callers such
     * as updateNickname do the state check first.
     */
    Task<Void> updateUser(MessagingEndpoint.TargetUser targetUser) {
        final TaskCompletionSource task = new TaskCompletionSource<Void>();
        Call<ResponseBody> call = endpoint.updateUser(apiToken,
                new MessagingEndpoint.UpdateUsersRequest(chatId, userToken, Collections.singletonList(targetUser)));

        // Non-success responses reach retryOrFail through super.onResponse. The task is completed here only
        // on success.
        call.enqueue(new RetryCallback<ResponseBody>(requestTracker, call, task) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // super.onResponse sends a non-success response to retryOrFail, which may retry up
                // to three times before failing the task.
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    task.setResult(null);
                }
            }

            // Turns a ChatroomException into a ChatroomStateException with the same message before
            // the retry decision, so that type is what can reach the task.
            @Override
            protected void retryOrFail(Call<ResponseBody> call, Exception e) {
                if (e instanceof MessagingExceptions.ChatroomException) {
                    e = new MessagingExceptions.ChatroomStateException(e.getMessage());
                }

                super.retryOrFail(call, e);
            }
        });

        return task.getTask();
    }

    /**
     * Only a CONNECTED guest may rename; both guards return a plain IllegalStateException, not a
     * WrappedException as the other operations do.
     */
    Task<Void> updateNickname(final String nickname) {
        if (state != ChatroomState.CONNECTED) {
            return Tasks.forException((Exception) new IllegalStateException("State must be CONNECTED."));
        }

        if (identity != ChatroomAccess.GUEST) {
            return Tasks.forException((Exception) new IllegalStateException("Identity must be Identity.GUEST."));
        }

        // userLabel selects which user in the chat is updated.
        MessagingEndpoint.TargetUser request = new MessagingEndpoint.TargetUser(userLabel, nickname);
        // currentUser changes only after the server accepts the update; a failed task leaves the
        // local name as it was.
        return updateUser(request).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                currentUser.setName(nickname);
            }
        });
    }

    /**
     * Checks run in the order state, message ID, then role, so a disconnected client reports the
     * state error even for a message without an ID.
     */
    Task<Void> deleteMessage(Message message) {
        final String messageId = message.getId();
        if (state != ChatroomState.CONNECTED) {
            return Tasks.forException((Exception) new MessagingExceptions.WrappedException(
                    new IllegalStateException("State must be CONNECTED.")));
        }

        if (messageId == null) {
            return Tasks.forException((Exception) new MessagingExceptions.WrappedException(
                    new IllegalArgumentException("Check message ID.")));
        }

        // isManager reads currentUser, which joinAsGuest sets before CONNECTED can be reached.
        if (!isManager()) {
            return Tasks.forException((Exception) new MessagingExceptions.UnsupportedMessagingOperationException(
                    "User role must be a GLOBAL_MANAGER, LOCAL_MANAGER, MASTER, or MODERATOR."));
        }

        // Non-success responses reach retryOrFail inside super.onResponse; only a successful
        // response completes the future here.
        final TaskCompletionSource future = new TaskCompletionSource<Void>();
        Call<ResponseBody> call = endpoint.removeMessageFromChat(apiToken, userToken, chatId, messageId);

        call.enqueue(new RetryCallback<ResponseBody>(requestTracker, call, future) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    future.setResult(null);
                }
            }
        });

        return future.getTask();
    }

    /**
     * Only the state is checked for every call; content checks apply to text payloads alone.
     */
    Task<Void> sendMessage(String type, Object payload) {
        if (state != ChatroomState.CONNECTED) {
            return Tasks.forException((Exception) new MessagingExceptions.WrappedException(
                    new IllegalStateException("State must be CONNECTED.")));
        }


        // have text content, check length
        if (type.equals("text") && payload instanceof CharSequence) {
            // Only "text" messages with CharSequence payloads are checked; other types and
            // payloads go to the server unchecked.
            CharSequence content = (CharSequence) payload;

            if (TextUtils.isEmpty(content)) {
                return Tasks.forException((Exception) new MessagingExceptions.WrappedException(
                        new IllegalArgumentException("Message is empty, say something please.")));
            }

            // A 300-character message passes and a 301-character one is rejected without any
            // request being made.
            if (content.length() > 300) {
                return Tasks.forException((Exception) new MessagingExceptions.WrappedException(
                        new IllegalArgumentException("Message should be within 300 characters.")));
            }
        }

        final TaskCompletionSource future = new TaskCompletionSource<Void>();

        MessagingEndpoint.AddMessageRequest request =
                new MessagingEndpoint.AddMessageRequest(chatId, userToken, type, payload);

        Call<ResponseBody> call = endpoint.addUserMessageToChat(apiToken, request);

        // Failures complete the future inside RetryCallback, and a successful response completes
        // it here.
        call.enqueue(new RetryCallback<ResponseBody>(requestTracker, call, future) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);

                if (response.isSuccessful()) {
                    future.setResult(null);
                }
            }
        });

        return future.getTask();
    }


    /**
     * Needs CONNECTED and a manager role; no message is passed because the request only names the
     * chat and the user.
     */
    Task<Void> unpinMessage() {
        if (state != ChatroomState.CONNECTED) {
            return Tasks.forException((Exception) new MessagingExceptions.WrappedException(
                    new IllegalStateException("State must be CONNECTED.")));
        }

        if (!isManager()) {
            return Tasks.forException((Exception) new MessagingExceptions.UnsupportedMessagingOperationException(
                    "User role must be a GLOBAL_MANAGER, LOCAL_MANAGER, MASTER, or MODERATOR."));
        }

        final TaskCompletionSource task = new TaskCompletionSource<Void>();

        Call<ResponseBody> call = endpoint.unpinMessage(apiToken, chatId, userToken);
        call.enqueue(new RetryCallback<ResponseBody>(requestTracker, call, task) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    task.setResult(null);
                }
            }
        });

        return task.getTask();
    }

    Task<Void> pinMessage(Message message) {
        if (state != ChatroomState.CONNECTED) {
            return Tasks.forException((Exception) new MessagingExceptions.WrappedException(
                    new IllegalStateException("State must be CONNECTED.")));
        }

        // A missing message or an empty ID is rejected, wrapped the same way as the state error.
        if (message == null || TextUtils.isEmpty(message.getId())) {
            return Tasks.forException((Exception) new MessagingExceptions.WrappedException(
                    new IllegalStateException("Invalid Message")));
        }

        if (!isManager()) {
            return Tasks.forException((Exception) new MessagingExceptions.UnsupportedMessagingOperationException(
                    "User role must be a GLOBAL_MANAGER, LOCAL_MANAGER, MASTER, or MODERATOR."));
        }

        final TaskCompletionSource task = new TaskCompletionSource<Void>();

        Call<ResponseBody> call = endpoint.pinMessage(apiToken,
                new MessagingEndpoint.PinMessageRequest(chatId, userToken, message.getId()));

        call.enqueue(new RetryCallback<ResponseBody>(requestTracker, call, task) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    task.setResult(null);
                }
            }
        });

        return task.getTask();
    }

    /**
     * Page indexes start at 1 and page sizes must be between 1 and 100; aggregate data has its own
     * method and is refused here.
     */
    Task<Message[]> getMessageHistory(PageConfig config, String type) {
        if (state != ChatroomState.CONNECTED) {
            return Tasks.forException((Exception) new MessagingExceptions.WrappedException(
                    new IllegalStateException("State must be CONNECTED.")));
        }

        if (TextUtils.equals(type, "aggregate")) {
            return Tasks.forException((Exception) new MessagingExceptions.WrappedException(
                    new IllegalArgumentException("Please use getAggregatedDataHistory")));
        }

        final int limit = config.getPageSize();
        final int page = config.getPageIndex();

        // For example page 0, or page size 101, fails here before any request is made.
        if (!isValidPage(page, limit, 100)) {
            return Tasks.forException((Exception) new MessagingExceptions.WrappedException(
                    new IllegalArgumentException("Check page format is valid or not.")));
        }

        final TaskCompletionSource task = new TaskCompletionSource<Message[]>();
        // Converts the 1-based page into a row offset: page 3 with size 20 gives offset 40.
        int offset = (page - 1) * limit;
        Call<MessagingEndpoint.MessagesResponse> call = endpoint.getMessagesByChat(apiToken, userToken, chatId,
                offset, limit, config.getStartDate(), config.getEndDate(), config.getSortOrder(), type);

        call.enqueue(new RetryCallback<MessagingEndpoint.MessagesResponse>(requestTracker, call, task) {
            @Override
            public void onResponse(Call<MessagingEndpoint.MessagesResponse> call,
                          Response<MessagingEndpoint.MessagesResponse> response) {
                super.onResponse(call, response);

                // body is read even for a failed response but is used only on the success path
                // below.
                MessagingEndpoint.MessagesResponse body = response.body();

                // Each raw entry becomes a Message using the current stickerMap; trySetResult
                // tolerates a future that is already complete.
                if (response.isSuccessful() && body != null && body.messages != null) {
                    int length = body.messages.length;
                    Message[] messages = new Message[length];

                    for (int i = 0; i < length; i++) {
                        messages[i] = new Message.Builder(body.messages[i], stickerMap).build();
                    }
                    task.trySetResult(messages);
                    return;
                }

                // A successful response with no body or no message array fails with
                // RequestException; an unsuccessful one was already handed to retryOrFail by
                // super.onResponse.
                if (response.isSuccessful()) {
                    task.trySetException(new MessagingExceptions.RequestException());
                }
            }
        });

        return task.getTask();
    }


    /**
     * Thin wrapper that forwards on and emit to the wrapped socket; closeSocket reaches the socket
     * field directly to remove listeners and close it.
     */
    private final static class SocketHolder {
        Socket socket;

        SocketHolder(Socket socket) {
            this.socket = socket;
        }

        Emitter on(String event, Emitter.Listener fn) {
            return socket.on(event, fn);
        }

        Emitter emit(String event, Object... args) {
            return socket.emit(event, args);
        }
    }

    /**
     * The base URL comes from a system property with a built-in default; the two APIs differ only
     * in the third createApi argument, and each gets its own TokenRefreshInterceptor that reports
     * through the shared tokenListener.
     */
    private void createEndpoints(ChatroomAccess identity) {
        String endpoint = System.getProperty("privobex.url", "https://mgr.privobex.net");
        this.endpoint = ApiFactory.createApi(endpoint, identity,
                false, new TokenRefreshInterceptor(endpoint, tokenListener))
                .create(MessagingEndpoint.class);

        this.secureEndpoint = ApiFactory.createApi(endpoint, identity,
                true, new TokenRefreshInterceptor(endpoint, tokenListener))
                .create(MessagingEndpoint.class);
    }

    /**
     * Like every notify method below, this posts a Runnable to handler instead of calling
     * listeners directly, so delivery happens later on the handler's thread and in post order.
     */
    private void notifyChatModeChanged(final List<ChatListener> listeners, final ChatMode chatMode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener listener : listeners) {
                    listener.onChatWriteModeChanged(chatMode);
                }
            }
        });

    }

    private void notifyInputIntervalChanged(final List<ChatListener> listeners, final int inputInterval) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener listener : listeners) {
                    listener.onInputIntervalChanged(inputInterval);
                }
            }
        });

    }

    private void notifyConnectFailed(final List<ChatListener> listeners, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener listener : listeners) {
                    listener.onConnectFailed(e);
                }
            }
        });

    }

    private void notifyError(final List<ChatListener> listeners, final Exception e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener listener : listeners) {
                    listener.onError(e);
                }
            }
        });
    }

    private void notifyConnected(final List<ChatListener> listeners) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener listener : listeners) {
                    listener.onConnected();
                }
            }
        });
    }

    private void notifyDisconnected(final List<ChatListener> listeners) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener listener : listeners) {
                    listener.onDisconnected();
                }
            }
        });
    }

    private void notifyMessageRemoved(final List<ChatListener> listeners, final String messageId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener listener : listeners) {
                    listener.onMessageRemoved(messageId);
                }
            }
        });
    }

    private void notifyFlushed(final List<ChatListener> listeners) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener listener : listeners) {
                    listener.onMessageFlushed();
                }
            }
        });
    }

    private void notifyUserCount(final List<ChatListener> listeners, final int userCount) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener l : listeners) {
                    l.onUserCountChanged(userCount);
                }
            }
        });
    }

    private void notifyUsersAdded(final List<ChatListener> listeners, final User[] users) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener l : listeners) {
                    l.onUserJoined(users);
                }
            }
        });

    }

    private void notifyUsersUpdated(final List<ChatListener> listeners, final User[] users) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener l : listeners) {
                    l.onUserUpdated(users);
                }
            }
        });

    }

    private void notifyUsersRemoved(final List<ChatListener> listeners, final Integer[] labels) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener l : listeners) {
                    l.onUserLeft(labels);
                }
            }
        });

    }

    private void notifyPinnedMessage(final List<ChatListener> listeners, final Message message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (final ChatListener l : listeners) {
                    l.onPinnedMessageChanged(message);
                }
            }
        });
    }

    /**
     * Delay is 0 for live socket messages and 100 ms for postMessage; with postDelayed, delivery
     * order follows each Runnable's due time.
     */
    private void notifyMessageDelayed(final List<ChatListener> listeners, final Message message,
                                      long delay) {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (ChatListener l : listeners) {
                    l.onMessageAdded(message);
                }
            }
        }, delay);
    }

    /**
     * Raw data messages are built without the sticker map, unlike regular messages.
     */
    private void notifyRawMessage(final List<ChatListener> listeners, final Message message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener l : listeners) {
                    l.onRawDataReceived(message);
                }
            }
        });
    }

    /**
     * Keeps only entries whose isPublicMeta is true; a repeated key keeps its last entry, and an
     * array with no public entries gives an empty map.
     */
    private SimpleArrayMap<String, KeyValue> buildPublicMetas(MessagingEndpoint.MetadataResponse.MetaEntry[] metas) {
        SimpleArrayMap<String, KeyValue> metaMap = new SimpleArrayMap<>();

        for (MessagingEndpoint.MetadataResponse.MetaEntry entry : metas) {
            if (entry.isPublicMeta()) {
                metaMap.put(entry.key, new KeyValue(entry));
            }
        }

        return metaMap;
    }

    /**
     * With max 100: (1, 20) passes, while (0, 20) and (1, 101) fail; page has no upper bound.
     */
    private boolean isValidPage(int page, int limit, int max) {
        return page > 0 && limit > 0 && limit <= max;
    }

    private void notifyMetaChanged(final List<ChatListener> listeners,
                                   final SimpleArrayMap<String, KeyValue> metaMap) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener l : listeners) {
                    l.onMetaChanged(metaMap);
                }
            }
        });
    }

    /**
     * Removes this user from the chat; when forceReconnect is true, the next connection attempt
     * starts only after this request finishes.
     */
    private void leaveChat(boolean forceReconnect) {
        Call<ResponseBody> call = endpoint.removeUsersFromChat(apiToken, userToken, chatId,
                Collections.singletonList(userLabel));

        // A null listener is passed and no error is reported from here; the request's only effect
        // on the session is the reconnect below.
        call.enqueue(new CallManager.CallbackWrapper<ResponseBody>(requestTracker, call, null) {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                super.onResponse(call, response);
                // Reconnects on any HTTP status, an error status included, so a rejected leave
                // still leads to a fresh join.
                if (forceReconnect) {
                    startConnect();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                super.onFailure(call, throwable);

                Exception exception = MessagingErrors.toCallException(call, throwable);
                // ignore request cancellation
                if (forceReconnect && !(exception instanceof InterruptedIOException)) {
                    startConnect();
                }
            }
        });
    }

    /**
     * Shared teardown for reconnect (connect true) and disconnect (connect false). Reconnect marks
     * CONNECTING and resets userSync; disconnect marks DISCONNECTING, resets retries, releases
     * userSync and clears aggregated totals. Both then stop calls, the subscribe timer and the
     * socket, and leave the chat if joined. Only a disconnect after a successful subscribe returns
     * a successful Task; every other path returns a Task failed with a bare Exception.
     */
    private Task<Void> changeConnection(boolean connect) {
        if (connect) {
            state = ChatroomState.CONNECTING;
            userSync.reset();
        } else {
            state = ChatroomState.DISCONNECTING;
            reconnectPolicy.reset();
            userSync.release();
            aggregatedCounts.clear();
        }

        // stop ongoing request
        requestTracker.cancelAll();
        // Stopping the timer and closing the socket here keeps the old session from reaching
        // handleError once teardown has started.
        subscribeTimeout.cancel();
        closeSocket();

        // The leave request needs userToken, chatId and userLabel; if any is missing there is
        // nothing to leave, so a reconnect starts at once.
        if (!AppUtils.isEmpty(userToken) && !AppUtils.isEmpty(chatId) && userLabel != null) {
            leaveChat(connect);
            // leaveChat has already built its request from the current values, so clearing them
            // now is safe, while clearing first would send nulls; it also makes the next
            // joinAsGuest send a null userToken.
            clearChatInfo();
        } else if (connect) {
            startConnect();
        }

        // state becomes IDLE right away; an enqueued leave request finishes in the background
        // without reconnecting.
        if (!connect) {
            state = ChatroomState.IDLE;
            if (hasConnected) {
                notifyDisconnected(listeners);
                return Tasks.forResult((Void) null);
            }
        }

        return Tasks.forException(new Exception());
    }

    /**
     * Handlers for server events; each checks the first argument's type and returns quietly on
     * anything unexpected, updates fields directly and reaches listeners only through the notify
     * methods.
     */
    private void registerSocketHandlers(final SocketHolder socket) {
        if (socket == null) {
            return;
        }

        // Server acknowledgement of the "subscribe" emit; it ends the connection sequence through
        // performStep(SUBSCRIBE_COMPLETE).
        socket.on("subscribed", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                subscribeTimeout.cancel();
                currentUser.setStatus("ACTIVE");
                // This user is excluded from "user_add" events, so it is counted here, once per
                // subscribe.
                userCount += 1;
                performStep(SUBSCRIBE_COMPLETE);
            }
        });

        socket.on("message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof JSONObject)) {
                    return;
                }

                JSONObject data = (JSONObject) args[0];
                // Built with the current stickerMap and posted with no delay.
                Message message = Message.fromJson(data, stickerMap);
                notifyMessageDelayed(listeners, message, 0);
            }
        });

        socket.on("raw_data", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof JSONObject)) {
                    return;
                }

                JSONObject data = (JSONObject) args[0];
                Message message = Message.fromJson(data, null);
                notifyRawMessage(listeners, message);
            }
        });

        socket.on("agg_data", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof JSONObject)) {
                    return;
                }

                JSONObject data = (JSONObject) args[0];

                // A missing "aggregated" array gives null, which handleAggregatedData ignores.
                handleAggregatedData(JsonUtils.getJsonArray(data, "aggregated"));
            }
        });

        socket.on("message_remove", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args == null || args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof String)) {
                    return;
                }

                String messageId = (String) args[0];
                notifyMessageRemoved(listeners, messageId);
            }
        });

        socket.on("message_flush", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Arguments are ignored; every "message_flush" event notifies listeners.
                notifyFlushed(listeners);
            }
        });

        socket.on("user_add", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args == null || args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof JSONArray)) {
                    return;
                }

                // Entries for which getJsonObjectAt returns null are skipped, this user's own
                // entry is excluded, and each other user adds one to userCount; nothing is sent
                // when no users remain.
                JSONArray users = (JSONArray) args[0];
                final int length = users.length();
                List<User> newUsers = new ArrayList<>();

                for (int i = 0; i < length; i++) {
                    JSONObject data = JsonUtils.getJsonObjectAt(users, i);
                    if (data != null) {
                        User user = User.fromJson(data);

                        // exclude self info
                        if (userLabel == null || userLabel.intValue() != user.getLabel().intValue()) {
                            newUsers.add(user);
                            userCount += 1;
                        }
                    }
                }

                if (newUsers.size() == 0) {
                    return;
                }

                User[] added = newUsers.toArray(new User[0]);
                notifyUsersAdded(listeners, added);
                // Listeners see the new users before the new count, and userSync is updated last.
                notifyUserCount(listeners, userCount);
                userSync.addUsers(added);
            }
        });

        socket.on("user_update", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args == null || args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof JSONArray)) {
                    return;
                }

                JSONArray users = (JSONArray) args[0];
                final int length = users.length();
                List<User> updateUsers = new ArrayList<>();

                for (int i = 0; i < length; i++) {
                    // Every entry is forwarded, and an entry with this user's label also replaces
                    // currentUser, which changes the role isManager checks.
                    JSONObject data = (JSONObject) JsonUtils.getItemAt(users, i);
                    User user = User.fromJson(data);

                    updateUsers.add(user);

                    if (userLabel != null && userLabel.intValue() == user.getLabel().intValue()) {
                        currentUser = user;
                    }
                }

                if (updateUsers.size() == 0) {
                    return;
                }

                // toArray receives an array already holding every updated user, so updated
                // contains the same users as updateUsers.
                User[] updated = updateUsers.toArray(updateUsers.toArray(new User[0]));
                notifyUsersUpdated(listeners, updated);
                userSync.replaceUsers(updated);
            }
        });

        socket.on("user_remove", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args == null || args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof JSONArray)) {
                    return;
                }

                JSONArray users = (JSONArray) args[0];
                final int length = users.length();
                List<Integer> removedUsers = new ArrayList<>();

                for (int i = 0; i < length; i++) {
                    JSONObject data = (JSONObject) JsonUtils.getItemAt(users, i);
                    // A missing label yields -1, and such entries are skipped without changing
                    // userCount.
                    final int label = JsonUtils.getInt(data, "label", -1);
                    if (-1 == label) {
                        continue;
                    }

                    String status = JsonUtils.getStringOrEmpty(data, "status");

                    // if the removed user is this user
                    if (userLabel != null && label == userLabel) {
                        // Only a DELETED status on this user's own entry ends the session; other
                        // statuses for this user change nothing but the count.
                        switch (status) {
                            case "DELETED":
                                disconnect();
                                break;
                            default:
                                // do nothing
                        }
                    } else {
                        new User.Builder().setLabel(label).setStatus(status);
                        removedUsers.add(label);
                    }

                    // Decrements once per entry with a label, this user included, and never lets
                    // the count drop below 1; for example a count of 2 with three removals ends at
                    // 1.
                    userCount -= 1;
                    userCount = userCount < 1 ? 1 : userCount;
                }

                if (removedUsers.size() == 0) {
                    return;
                }

                Integer[] removed = removedUsers.toArray(new Integer[0]);
                notifyUsersRemoved(listeners, removed);
                notifyUserCount(listeners, userCount);
                userSync.removeUsers(removed);
            }
        });

        // Replaces userCount outright with guestCount plus memberCount, each read as zero when
        // missing, which overrides any drift from the incremental updates.
        socket.on("user_count", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args == null || args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof JSONObject)) {
                    return;
                }

                JSONObject data = (JSONObject) args[0];
                final int guest = JsonUtils.getIntOrZero(data, "guestCount");
                final int member = JsonUtils.getIntOrZero(data, "memberCount");

                userCount = guest + member;
                notifyUserCount(listeners, userCount);
                userSync.updateCount(userCount);
            }
        });

        // Failures are handled by the "connect_error" and "disconnect" listeners instead.
        socket.on("error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // ignore
            }
        });

        socket.on("chat_write_mode", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args == null || args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof JSONObject)) {
                    return;
                }

                JSONObject data = (JSONObject) args[0];
                // A missing field falls back to "ALL".
                String mode = JsonUtils.getString(data, "chatWriteMode", "ALL");
                chatMode = ChatMode.fromString(mode);

                notifyChatModeChanged(listeners, getChatMode());
            }
        });

        socket.on("message_input_interval", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args == null || args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof JSONObject)) {
                    return;
                }

                JSONObject object = (JSONObject) args[0];
                // The local chatId shadows the field, hence ChatroomClient.this.chatId below; a
                // missing value reads as an empty string, so equals is never called on null.
                String chatId = JsonUtils.getStringOrEmpty(object, "chatId");

                // Events for another chat, and any event after clearChatInfo set the field to
                // null, are dropped.
                if (!chatId.equals(ChatroomClient.this.chatId)) {
                    return;
                }

                inputInterval = JsonUtils.getIntOrZero(object, "inputInterval");

                notifyInputIntervalChanged(listeners, getInputInterval());
            }
        });

        socket.on("pinned_message", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args == null || args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof JSONObject)) {
                    return;
                }

                JSONObject object = (JSONObject) args[0];
                JSONObject pinnedObject = JsonUtils.getJsonObject(object, "pinnedMsg");

                // A missing or empty "pinnedMsg" object clears the pinned message, and listeners
                // then receive null.
                if (pinnedObject == null || pinnedObject.length() == 0) {
                    pinnedMessage = null;
                } else {
                    pinnedMessage = Message.fromJson(pinnedObject, null);
                }

                notifyPinnedMessage(listeners, pinnedMessage);
            }
        });

        socket.on("meta", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                if (args == null || args.length <= 0) {
                    return;
                }

                if (!(args[0] instanceof JSONArray)) {
                    return;
                }

                JSONArray status = (JSONArray) args[0];
                // A new Moshi instance and adapter are built per event to parse the array into
                // entries; any parse failure is swallowed below.
                Moshi moshi = new Moshi.Builder().build();
                JsonAdapter<MessagingEndpoint.MetadataResponse.MetaEntry[]> metaAdapter =
                        moshi.adapter(MessagingEndpoint.MetadataResponse.MetaEntry[].class);

                try {
                    MessagingEndpoint.MetadataResponse.MetaEntry[] entries =
                            metaAdapter.fromJson(status.toString());

                    SimpleArrayMap<String, KeyValue> metaMap = buildPublicMetas(entries);

                    // A batch with no public metadata produces no notification.
                    if (metaMap.size() == 0) {
                        return;
                    }

                    notifyMetaChanged(listeners, metaMap);
                } catch (Exception ex) {
                    // ignore
                }
            }
        });
    }

    /**
     * Lifecycle listeners, attached together with the event handlers before connect is called so
     * no early event is missed.
     */
    private void registerSocketListeners(final SocketHolder socket) {
        if (socket == null) {
            return;
        }

        // The timer starts before the emit so that a "subscribed" reply always finds it running to
        // cancel; the emit sends userToken then chatId.
        socket.on("connect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // start timeout channel
                subscribeTimeout.start();
                // rejoin channel
                socket.emit("subscribe", userToken, chatId);
            }
        });

        socket.on("connect_error", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The cause is kept only when the first argument is an Exception;
                // WrappedIOException is recoverable, so handleError leaves the retry to
                // reconnectPolicy while retry() returns true.
                Exception cause = (args.length > 0 && args[0] instanceof Exception)
                        ? (Exception) args[0] : null;

                handleError(new MessagingExceptions.WrappedIOException(
                        new SocketIOException("Connection error", cause)));
            }
        });

        socket.on("disconnect", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Ignored once the client is no longer CONNECTING or CONNECTED, so a requested
                // disconnect is not reported as an error.
                if (!isActive()) {
                    return;
                }

                String reason = (args.length > 0 && args[0] instanceof String)
                        ? (String) args[0] : null;

                handleError(new MessagingExceptions.WrappedIOException(new SocketIOException(reason)));
            }
        });
    }

    /**
     * Builds a fresh socket for the given address, closes any previous one, attaches all listeners
     * and connects. Socket.IO's own reconnection is off, so reconnectPolicy alone decides when to
     * try again, and forceNew gives each attempt its own connection instead of a shared one.
     */
    private void connectSocket(MessagingEndpoint.SocketUrl socketUrl) {
        final IO.Options options = new IO.Options();
        options.reconnection = false;
        options.forceNew = true;
        options.rememberUpgrade = true;
        options.path = socketUrl.path;

        // A non-empty server query gets "&" appended before the user agent; for example "a=1"
        // becomes "a=1&userAgent=..." and an empty query becomes just "userAgent=...".
        String output = TextUtils.isEmpty(socketUrl.query) ? "" : socketUrl.query + "&";
        options.query = output + "userAgent=" + UserAgent.userAgent;
        options.transports = transports;
        // 30000 ms connection timeout; the HTTP call factory and the WebSocket factory are the
        // same shared client.
        options.timeout = 30000L;
        options.callFactory = HttpClients.getClient();
        options.webSocketFactory = HttpClients.getClient();

        Socket socket;
        try {
            socket = IO.socket(socketUrl.host, options);

        } catch (URISyntaxException e) {
            // Clearing pendingEndpoint makes the next retry go through changeConnection(true) and
            // a full rejoin instead of reusing the bad address; RequestException is recoverable,
            // so a retry can follow.
            pendingEndpoint = null;
            handleError(new MessagingExceptions.RequestException(e.getMessage()));
            return;
        }

        // The previous socket is shut down before socketHolder points at the new one, so only one
        // socket delivers events.
        closeSocket();
        // Listeners and handlers are attached before socket.connect() is called.
        socketHolder = new SocketHolder(socket);
        registerSocketListeners(socketHolder);
        registerSocketHandlers(socketHolder);
        // Connects only after both listener sets are attached.
        socket.connect();
    }

    /**
     * off() removes every listener before close, so the closing socket's own "disconnect" event
     * cannot reach handleError; socketHolder still refers to the closed socket afterwards.
     */
    private synchronized void closeSocket() {
        if (socketHolder == null) {
            return;
        }

        socketHolder.socket.off();
        socketHolder.socket.close();
    }

    /**
     * While inactive, errors are only reported. While active, a recoverable error is left to
     * reconnectPolicy as long as retry() returns true; otherwise the session is disconnected first
     * and the error reported after, so state is already IDLE when failWith runs.
     */
    private void handleError(Exception exception) {
        if (!isActive()) {
            failWith(exception);
            return;
        }

        if (!isRecoverable(exception) || !reconnectPolicy.retry()) {
            disconnect();
            failWith(exception);
        }
    }

    /**
     * Before the first successful subscribe, errors go to onConnectFailed and fail connectFuture.
     * Afterwards they go to onError, skipping cancellations (InterruptedIOException).
     */
    private void failWith(Exception exception) {
        if (!hasConnected) {
            notifyConnectFailed(listeners, exception);
            if (connectFuture != null) {
                // trySetException tolerates a future already failed by an earlier error in the
                // same attempt.
                connectFuture.trySetException(exception);
            }
        } else if (!(exception instanceof InterruptedIOException)) {
            notifyError(listeners, exception);
        }
    }

    /**
     * Only WrappedIOException, RequestException and HttpStatusException are recoverable; every
     * other exception, cancellations included, is not.
     */
    private boolean isRecoverable(Exception exception) {
        if (exception instanceof MessagingExceptions.WrappedIOException ||
                exception instanceof MessagingExceptions.RequestException ||
                exception instanceof MessagingExceptions.HttpStatusException) {
            return true;
        }

        if (exception instanceof MessagingExceptions.MessagingSecurityException ||
                exception instanceof MessagingExceptions.UnsupportedMessagingOperationException ||
                exception instanceof MessagingExceptions.ChatroomAccessException ||
                exception instanceof MessagingExceptions.WrappedException) {
            return false;
        }

        if (exception instanceof InterruptedIOException) {
            return false;
        }
        return false;
    }

    /**
     * Adds each batch to the running totals and sends listeners only this batch's changes; with no
     * listeners the batch is dropped entirely, totals included.
     */
    private void handleAggregatedData(JSONArray jsonArray) {
        if (jsonArray == null || listeners.isEmpty()) {
            return;
        }

        final SimpleArrayMap<String, Integer> changes = new SimpleArrayMap<>(jsonArray.length());
        final int length = jsonArray.length();

        for (int i = 0; i < length; i++) {
            JSONObject data = JsonUtils.getJsonObjectAt(jsonArray, i);
            if (data == null || !data.has("key")) {
                continue;
            }

            String key = JsonUtils.getStringMaybeHtml(data, "key", "", false);
            final int number = JsonUtils.getInt(data, "n", 0);

            // Entries with an empty key or an n of zero, a missing n included, are skipped.
            if (TextUtils.isEmpty(key) || number == 0) {
                continue;
            }

            changes.put(key, number);

            // Example: totals {like: 3} and a batch entry like with n 2 give changes {like: 2} and
            // totals {like: 5}; a key repeated within one batch adds to the totals twice, but
            // changes keeps only its last value.
            Integer existingNumber = aggregatedCounts.get(key);
            aggregatedCounts.put(key, existingNumber != null ? existingNumber + number : number);
        }

        if (changes.size() == 0) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatListener l : listeners) {
                    l.onAggregatedDataChanged(changes);
                }
            }
        });
    }

    /**
     * Runs once from the constructor. Each retry sets CONNECTING and either reconnects the socket
     * at pendingEndpoint or performs a full rejoin through changeConnection(true).
     */
    private void initialize() {
        reconnectPolicy = new RetryPolicy(new Retryable() {
            @Override
            public void onRetry() {
                state = ChatroomState.CONNECTING;
                if (pendingEndpoint != null) {
                    connectSocket(pendingEndpoint);
                } else {
                    changeConnection(true);
                }
            }
        });
        // Configures a limit of 7 retries, exponential backoff and a 500 ms retry delay on the
        // policy.
        reconnectPolicy.setMaxRetries(7);
        reconnectPolicy.setExponentialBackoff(true);
        reconnectPolicy.setRetryDelay(500L);

        aggregatedCounts = new SimpleArrayMap<>();
        listeners = new ArrayList<>();
    }

    /**
     * An existing token is kept; otherwise the persisted one is used, and when none is stored a
     * fixed placeholder string is used instead.
     */
    private void loadApiToken() {
        if (!TextUtils.isEmpty(apiToken)) {
            return;
        }

        String stored = preferences != null ? preferences.getString("KEY_API_TOKEN", null) : null;
        if (!TextUtils.isEmpty(stored)) {
            apiToken = stored;
        } else {
            apiToken = "unknownApiToken";
        }
    }

    /**
     * Dispatches the connection steps in order: profile fetch, then join, then completion after
     * "subscribed"; unknown step values do nothing.
     */
    private void performStep(int step) {
        switch (step) {
            case JOIN_CHATROOM:
                fetchChatProfile();
                break;
            case JOIN_AS_AUDIENCE:
                joinAsGuest();
                break;
            case SUBSCRIBE_COMPLETE:
                onConnected();
                break;
            default:
                // ignore
        }
    }

    /**
     * Every connection attempt, first or repeated, goes through here and starts again from the
     * profile fetch.
     */
    private void startConnect() {
        state = ChatroomState.CONNECTING;
        loadApiToken();
        performStep(JOIN_CHATROOM);
    }

    private void fetchChatProfile() {
        String accountId = Credentials.getAccountId();
        // Without an account ID the session fails at once; failWith runs before disconnect, so a
        // first connect still reaches onConnectFailed and connectFuture.
        if (TextUtils.isEmpty(accountId)) {
            failWith(new MessagingExceptions.RequestException("check your sdk account_id"));
            disconnect();
            return;
        }

        String chatroom = this.chatroomName;
        Call<MessagingEndpoint.ChatProfile> call =
                this.endpoint.getChatProfileByChannel(apiToken, chatroom, accountId);

        call.enqueue(new RequestCallback<MessagingEndpoint.ChatProfile>(requestTracker, call, null) {
            @Override
            public void onResponse(Call<MessagingEndpoint.ChatProfile> call,
                          Response<MessagingEndpoint.ChatProfile> response) {
                super.onResponse(call, response);
                // A response arriving after a disconnect is ignored so it cannot reopen the
                // session.
                if (!isActive()) {
                    return;
                }

                if (response.isSuccessful() && response.body() != null) {
                    chatId = response.body().id;
                    inputInterval = response.body().inputInterval;
                    chatMode = ChatMode.fromString(response.body().chatWriteMode);
                    // The count starts as guests plus members and is adjusted later by socket
                    // events.
                    userCount = response.body().guestCount + response.body().memberCount;
                    stickerMap = response.body().getStickerMap();
                    stickerSuites = response.body().getStickerSuite();

                    if (response.body().pinnedMsg != null
                            && !TextUtils.isEmpty(response.body().pinnedMsg.text)) {
                        pinnedMessage = new Message.Builder(response.body().pinnedMsg).build();
                    }

                    // Empty totals mean a first load, so server values are stored without
                    // notifying; reloads during reconnects compare against the kept totals.
                    if (aggregatedCounts.size() == 0) {
                        // n is cast to Double and truncated by intValue; the key is cast to
                        // String.
                        for (Map<String, Object> aggregated : response.body().aggregated) {
                            aggregatedCounts.put((String) aggregated.get("key"),
                                    ((Double) aggregated.get("n")).intValue());
                        }

                    } else {
                        SimpleArrayMap<String, Integer> updated = new SimpleArrayMap<>();

                        for (Map<String, Object> aggregated : response.body().aggregated) {
                            String key = (String) aggregated.get("key");
                            int aggregatedDataNum = ((Double) aggregated.get("n")).intValue();
                            Integer number = aggregatedDataNum;
                            // A new key is stored and reported with its full value; a changed key
                            // is reported as the difference, for example stored 5 and server 8
                            // report 3; unchanged keys are skipped.
                            if (!aggregatedCounts.containsKey(key)) {
                                aggregatedCounts.put(key, aggregatedDataNum);

                            } else if (aggregatedCounts.get(key) != aggregatedDataNum) {
                                number = (aggregatedDataNum - aggregatedCounts.get(key));
                                aggregatedCounts.put(key, aggregatedDataNum);

                            } else {
                                continue;
                            }

                            updated.put(key, number);
                        }

                        if (updated.size() > 0) {
                            // Unlike socket events, these listeners are called directly inside the
                            // response callback rather than posted through handler.
                            for (ChatListener l : listeners) {
                                l.onAggregatedDataChanged(updated);
                            }
                        }
                    }

                    // The join step runs only after a successful profile; a failed one goes
                    // through onFailure and handleError instead.
                    performStep(JOIN_AS_AUDIENCE);
                }
            }

            @Override
            protected void onFailure(Exception e) {
                // ChatroomAccessException is not recoverable, so a chatroom error here ends the
                // session instead of retrying.
                super.onFailure((e instanceof MessagingExceptions.ChatroomException)
                        ? new MessagingExceptions.ChatroomAccessException(e.getMessage()) : e);
            }
        });
    }

    /**
     * Step codes for performStep.
     */
    private final static int JOIN_CHATROOM = 0;
    private final static int JOIN_AS_AUDIENCE = 1;
    private final static int SUBSCRIBE_COMPLETE = 2;

    private void joinAsGuest() {
        final ChatroomAccess accessor = this.identity;
        // Guests join with the nickname "Guest"; other identities send no nickname.
        String nickname = ChatroomAccess.GUEST == accessor ? "Guest" : null;
        Call<MessagingEndpoint.AddUsersResponse> call = this.endpoint.addUsersToChat(
                this.apiToken, new MessagingEndpoint.AddUsersRequest(this.chatId, this.userToken, nickname));

        // Non-success responses and transport errors reach handleError through RequestCallback.
        call.enqueue(new RequestCallback<MessagingEndpoint.AddUsersResponse>(this.requestTracker, call, null) {
            @Override
            public void onResponse(Call<MessagingEndpoint.AddUsersResponse> call,
                          Response<MessagingEndpoint.AddUsersResponse> response) {
                super.onResponse(call, response);
                if (!isActive()) {
                    return;
                }

                if (response.isSuccessful() && response.body() != null) {
                    // Only the first user entry is used; userToken, userLabel and currentUser are
                    // set before the socket opens because the subscribe emit and user events rely
                    // on them.
                    MessagingEndpoint.AddUsersResponse.UserMeta userMeta = response.body().userMetas[0];
                    userToken = userMeta.userToken;
                    userLabel = userMeta.label;
                    currentUser = new User.Builder(response.body().userModel).build();
                    // Saved so reconnectPolicy can reconnect the socket without repeating the
                    // profile and join requests.
                    pendingEndpoint = response.body().socket;
                    connectSocket(pendingEndpoint);
                }
            }
        });
    }

    /**
     * Runs on every "subscribed", including after reconnects: retries reset and state becomes
     * CONNECTED each time, while connectFuture and onConnected fire only for the first subscribe
     * of a session.
     */
    private void onConnected() {

        reconnectPolicy.reset();
        state = ChatroomState.CONNECTED;

        if (!hasConnected) {
            hasConnected = true;
            if (connectFuture != null) {
                connectFuture.trySetResult((Void) null);
                connectFuture = null;
            }
            notifyConnected(listeners);
        }

        // userSync is reinitialised on every subscribe with the current tokens and count.
        userSync.init(apiToken, userToken, chatId, userCount);
    }

    /**
     * Manager roles are GLOBAL_MANAGER, LOCAL_MANAGER, MASTER and MODERATOR; currentUser must be
     * set.
     */
    private boolean isManager() {
        Role role = this.currentUser.getRole();
        return (role == Role.GLOBAL_MANAGER || role == Role.LOCAL_MANAGER ||
                role == Role.MASTER || role == Role.MODERATOR);
    }

    /**
     * Makes changeConnection skip the leave request until a new join fills these again.
     */
    private void clearChatInfo() {
        chatId = null;
        userToken = null;
        userLabel = null;
    }

    final boolean isActive() {
        return (state == ChatroomState.CONNECTING || state == ChatroomState.CONNECTED);
    }

    User getCurrentUser() {
        return currentUser;
    }

    List<ChatTag> getStickerSuites() {
        return stickerSuites;
    }

    ChatMode getChatMode() {
        return chatMode;
    }

    int getInputInterval() {
        return inputInterval;
    }

    ChatroomState getState() {
        return state;
    }

    Message getPinnedMessage() {
        return pinnedMessage;
    }

    /**
     * Delivers a locally supplied message to listeners after 100 ms, through the same
     * onMessageAdded path as socket messages.
     */
    void postMessage(Message message) {
        notifyMessageDelayed(listeners, message, 100);
    }

    /**
     * Callback for the connection steps: non-success responses and transport failures both become
     * one Exception passed to onFailure, which by default goes to handleError and its reconnect
     * logic; no per-request retry happens here.
     */
    class RequestCallback<T> extends CallManager.CallbackWrapper<T> {
        RequestCallback(CallManager callManager, Call call, CallManager.CallListener listener) {
            super(callManager, call, listener);
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            super.onResponse(call, response);
            if (!response.isSuccessful()) {
                onFailure(MessagingErrors.toHttpException(response));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable throwable) {
            super.onFailure(call, throwable);
            onFailure(MessagingErrors.toCallException(call, throwable));
        }

        /**
         * Subclasses override this to translate the exception and then call super so handleError
         * still runs.
         */
        protected void onFailure(Exception exception) {
            handleError(exception);
        }
    }

    /**
     * Only failures complete the future here. Subclasses complete it on success after super.onResponse,
     * which sends non-success responses to retryOrFail.
     */
    class RetryCallback<T> extends CallManager.CallbackWrapper<T> {
        /**
         * Counts failures across the original call and its clones, because every clone reuses this
         * callback.
         */
        private int failedAttempts = 0;
        /**
         * May be null; failures are then not reported anywhere.
         */
        private final TaskCompletionSource future;

        RetryCallback(CallManager callManager, Call call, TaskCompletionSource task) {
            super(callManager, call, null);
            future = task;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            super.onResponse(call, response);
            if (!response.isSuccessful()) {
                retryOrFail(call, MessagingErrors.toHttpException(response));
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable throwable) {
            super.onFailure(call, throwable);
            retryOrFail(call, MessagingErrors.toCallException(call, throwable));
        }

        protected void retryOrFail(final Call<T> call, Exception exception) {
            // Allows three retries one second apart while the client is active and the error is
            // recoverable; the fourth failure, or any failure while inactive or unrecoverable,
            // completes the future with the error. Example: failures 1, 2 and 3 are retried, and
            // failure 4 fails the task.
            if (++failedAttempts <= 3 && isActive() && isRecoverable(exception)) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Re-enqueues call.clone() with this same callback, so failedAttempts keeps
                        // counting across attempts.
                        call.clone().enqueue(RetryCallback.this);
                    }
                }, 1000);
            } else if (future != null && !(exception instanceof InterruptedIOException)) {
                // ignore request cancellation by SDK as failure.
                future.trySetException(exception);
            }
        }
    }

}
