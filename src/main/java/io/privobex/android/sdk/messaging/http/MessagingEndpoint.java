/*
 * Declares the Retrofit calls for the chat HTTP API and the request and response models they
 * exchange. Every call puts the API token in the path. POST and PUT bodies extend ChatRequest, so
 * each carries chatId and userToken beside its own fields, while GET and DELETE calls send them as
 * query parameters. Response models are plain public fields, and ChatProfile also turns itself
 * into ChatOptions and sticker lookups. Each model is annotated so ProGuard keeps its members.
 */
package io.privobex.android.sdk.messaging.http;

import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;

import io.privobex.android.sdk.messaging.ChatMode;
import io.privobex.android.sdk.messaging.ChatOptions;
import io.privobex.android.sdk.messaging.ChatTag;
import io.privobex.android.sdk.messaging.Role;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import proguard.annotation.KeepClassMembers;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MessagingEndpoint {

    /**
     * Joins the chat; the response holds the user model, the socket host, path and query to
     * connect to, and per-user label, token and role entries.
     */
    @POST("/add-users-to-chat/{apiToken}")
    Call<AddUsersResponse> addUsersToChat(@Path("apiToken") String apiToken, @Body AddUsersRequest request);

    @POST("/add-user-message-to-chat/{apiToken}")
    Call<ResponseBody> addUserMessageToChat(@Path("apiToken") String apiToken, @Body AddMessageRequest request);

    @PUT("/update-users-in-chat/{apiToken}")
    Call<ResponseBody> updateUser(@Path("apiToken") String apiToken, @Body UpdateUsersRequest request);

    /**
     * Retrofit repeats the list key once per element, so labels [3, 7] become
     * targetUserLabels[]=3&targetUserLabels[]=7 on the query string.
     */
    @DELETE("/remove-users-from-chat/{apiToken}")
    Call<ResponseBody> removeUsersFromChat(@Path("apiToken") String apiToken,
                                           @Query("userToken") String userToken,
                                           @Query("chatId") String chatId,
                                           @Query("targetUserLabels[]") List<Integer> targetUserLabels);

    @GET("/get-messages-by-chat/{apiToken}?categories[]=USER&populateCreator=true")
    Call<MessagesResponse> getMessagesByChat(@Path("apiToken") String apiToken,
                                             @Query("userToken") String userToken,
                                             @Query("chatId") String chatId,
                                             @Query("offset") Integer offset,
                                             @Query("count") Integer count,
                                             @Query("oldestDate") Long oldestDate,
                                             @Query("latestDate") Long latestDate,
                                             @Query("order") String order,
                                             @Query("msgType") String msgType);

    /**
     * Same endpoint with msgType fixed to aggregate in the URL, so callers cannot pick a type; the
     * body comes back untyped as Object.
     */
    @GET("/get-messages-by-chat/{apiToken}?categories[]=USER&msgType=aggregate")
    Call<Object> getAggregatedDataByChat(@Path("apiToken") String apiToken,
                                         @Query("userToken") String userToken,
                                         @Query("chatId") String chatId,
                                         @Query("offset") Integer offset,
                                         @Query("count") Integer count,
                                         @Query("oldestDate") Long oldestDate,
                                         @Query("latestDate") Long latestDate,
                                         @Query("order") String order);

    /**
     * The return_sticker flag is fixed in the URL; the result is a ChatProfile whose conversion
     * helpers read its sticker field.
     */
    @GET("/get-chat-profile-by-channel/{apiToken}?return_sticker=true")
    Call<ChatProfile> getChatProfileByChannel(@Path("apiToken") String apiToken, @Query("channelCode") String channelCode, @Query("platform") String platform);

    @POST("/chat-meta/{apiToken}")
    Call<ResponseBody> setMetadata(@Path("apiToken") String apiToken, @Body SetMetadataRequest request);

    /**
     * Each requested key becomes its own keys[] parameter; a null list sends no keys parameter at
     * all.
     */
    @GET("/chat-meta/{apiToken}")
    Call<MetadataResponse> getMetadata(@Path("apiToken") String apiToken,
                                       @Query("userToken") String userToken,
                                       @Query("chatId") String chatId,
                                       @Query("keys[]") List<String> keys);

    /**
     * statuses[] and roles[] repeat once per element, with each Role converted to a query string
     * by Retrofit; a null count or offset is left off.
     */
    @GET("/get-users-by-chat/{apiToken}")
    Call<UsersResponse> getUsersByChat(@Path("apiToken") String apiToken, @Query("userToken") String userToken, @Query("chatId") String chatId, @Query("statuses[]") List<String> statuses, @Query("roles[]") List<Role> roles, @Query("count") Integer count, @Query("offset") Integer offset);

    @POST("/pinned-msg/{apiToken}")
    Call<ResponseBody> pinMessage(@Path("apiToken") String apiToken, @Body PinMessageRequest request);

    /**
     * Takes no message id, only the chat and user, so the request names no particular message,
     * only the chat it applies to.
     */
    @DELETE("/pinned-msg/{apiToken}")
    Call<ResponseBody> unpinMessage(@Path("apiToken") String apiToken, @Query("chatId") String chatId, @Query("userToken") String userToken);

    @DELETE("/remove-message-from-chat/{apiToken}")
    Call<ResponseBody> removeMessageFromChat(@Path("apiToken") String apiToken, @Query("userToken") String userToken, @Query("chatId") String chatId, @Query("messageId") String messageId);

    /**
     * Blocking and reviving send the same body shape: chatId, userToken and the target users'
     * labels.
     */
    @PUT("/block-users-in-chat/{apiToken}")
    Call<ResponseBody> blockUsersInChat(@Path("apiToken") String apiToken, @Body ChatUserLabelsRequest request);

    @PUT("/revive-users-in-chat/{apiToken}")
    Call<ResponseBody> reviveUsersInChat(@Path("apiToken") String apiToken, @Body ChatUserLabelsRequest request);

    /**
     * Chat settings, counts, archive URL, pinned message, aggregated entries and sticker sets
     * returned by the channel lookup.
     */
    @KeepClassMembers
    class ChatProfile {
        public String id;
        public String channelCode;
        public String chatWriteMode;
        public int guestCount;
        public int memberCount;
        public int inputInterval;
        public String arcMsgURL;
        public MessageModel pinnedMsg;
        public List<Map> aggregated;
        public List<Sticker> sticker;

        @KeepClassMembers
        public static class Sticker {
            public String name;
            public String mainImage;
            public Map<String, String> stickers;
        }

        /**
         * Flattens every set's sticker entries into one map. On a duplicate key the later set
         * wins, so set A {smile: a.png} followed by set B {smile: b.png} gives smile -> b.png. A
         * null sticker list yields an empty map.
         */
        public SimpleArrayMap<String, String> getStickerMap() {
            SimpleArrayMap<String, String> map = new SimpleArrayMap<String, String>();
            if (sticker != null) {
                for (Sticker sticker : sticker) {
                    for (Map.Entry<String, String> entry : sticker.stickers.entrySet()) {
                        map.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return map;
        }

        /**
         * Each set becomes one tag: name holds the set's main image, id the set's name, and
         * properties the set's sticker entries.
         */
        public List<ChatTag> getStickerSuite() {
            // Each tag's properties is the set's own map reference, so changes made through a tag
            // show up in this profile. A null sticker list gives an empty list.
            List<ChatTag> suite = new ArrayList<>();
            if (sticker != null) {
                for (Sticker sticker : sticker) {
                    ChatTag tag = new ChatTag();
                    tag.name = sticker.mainImage;
                    tag.id = sticker.name;
                    tag.properties = sticker.stickers;
                    suite.add(tag);
                }
            }
            return suite;
        }

        /**
         * Builds a fresh sticker suite on every call and passes the write mode string through
         * ChatMode.fromString.
         */
        public ChatOptions toChatroomInfo() {
            return new ChatOptions(ChatMode.fromString(chatWriteMode), channelCode, guestCount, memberCount, inputInterval, getStickerSuite());
        }
    }

    @KeepClassMembers
    class ErrorResponse {
        public String code;
        public String message;

        @Override
        public String toString() {
            // A null or empty part prints as the text null, so code E1 with an empty message gives
            // E1: null.
            return new StringBuilder().append(!TextUtils.isEmpty(code) ? code : "null")
                    .append(": ")
                    .append(!TextUtils.isEmpty(message) ? message : "null")
                    .toString();
        }
    }

    @KeepClassMembers
    class ChatRequest {
        /**
         * Set only by the constructor; subclasses inherit both fields, so every request body type
         * here carries chatId and userToken.
         */
        private final String chatId;
        private final String userToken;

        public ChatRequest(String chatId, String userToken) {
            this.chatId = chatId;
            this.userToken = userToken;
        }
    }

    @KeepClassMembers
    class ChatUserLabelsRequest extends ChatRequest {
        private List<Integer> targetUserLabels;

        public ChatUserLabelsRequest(String chatId, String userToken, List<Integer> targetUserLabels) {
            super(chatId, userToken);
            this.targetUserLabels = targetUserLabels;
        }
    }

    @KeepClassMembers
    class AddMessageRequest extends ChatRequest {
        /**
         * Fixed for every message: the source is reported as ANDROID and link stays null.
         */
        private final String sourceType = "ANDROID";
        private final String text;
        private final String link = null;
        private final String msgType;
        private final Object value;

        /**
         * msgType must not be null, since a switch on a null String throws NullPointerException.
         */
        public AddMessageRequest(String chatId, String userToken, String msgType, Object value) {
            super(chatId, userToken);
            this.msgType = msgType;
            // Aggregate and raw messages carry a value; any other type is sent as text.
            switch (this.msgType) {
                case "aggregate":
                case "raw":
                    this.value = value;
                    this.text = null;
                    break;
                case "text":
                default:
                    // For text and unknown types the value must be a String, or this cast throws
                    // ClassCastException. Type image with value x sends text x and a null value.
                    this.text = (String) value;
                    this.value = null;
                    break;
            }
        }
    }

    @KeepClassMembers
    class UpdateUsersRequest extends ChatRequest {
        private List<TargetUser> targetUsers;

        public UpdateUsersRequest(String chatId, String userToken, List<TargetUser> targetUsers) {
            super(chatId, userToken);
            this.targetUsers = targetUsers;
        }
    }

    @KeepClassMembers
    class TargetUser {
        private String platform;
        private String memberId;
        private String name;
        private Integer label = null;
        private Role role;

        /**
         * Chains to the role constructor first and then sets label, so TargetUser(5, role) has
         * label 5, that role, and null name, platform and memberId.
         */
        public TargetUser(int label, Role role) {
            this(role);
            this.label = label;
        }

        public TargetUser(Role role) {
            this.role = role;
        }

        public TargetUser(int label, String name) {
            this(name);
            this.label = label;
        }

        public TargetUser(String name) {
            this.name = name;
        }

        /**
         * Identifies a user by platform and member id with a role; label and name stay null.
         */
        public TargetUser(String platform, String memberId, Role role) {
            this(role);
            this.platform = platform;
            this.memberId = memberId;
        }
    }

    @KeepClassMembers
    class MetadataResponse {
        public MetaEntry[] meta;

        @KeepClassMembers
        public static class MetaEntry {
            public String key;
            public Object value;
            public String scope;
            public boolean reserved;

            /**
             * True only for a non-reserved entry whose scope is exactly chat. TextUtils.equals
             * treats a null scope as unequal, so a null scope gives false, and scope chat with
             * reserved true also gives false.
             */
            public boolean isPublicMeta() {
                return !reserved && TextUtils.equals("chat", scope);
            }
        }
    }

    @KeepClassMembers
    class SetMetadataRequest extends ChatRequest {
        public String key;
        public Object value;
        public boolean broadcast;

        public SetMetadataRequest(String chatId, String userToken, String key, Object value, boolean broadcast) {
            super(chatId, userToken);
            this.key = key;
            this.value = value;
            this.broadcast = broadcast;
        }
    }

    @KeepClassMembers
    class AddUsersRequest extends ChatRequest {
        /**
         * Always true for this request; no constructor or setter changes it.
         */
        public boolean newSocket = true;
        private final List<TargetUser> targetUsers;

        public AddUsersRequest(String chatId, String userToken, String name) {
            super(chatId, userToken);
            // A null or empty name sends a null target list. Otherwise one TargetUser with just
            // that name goes into an immutable single-element list.
            this.targetUsers = TextUtils.isEmpty(name) ? null : Collections.singletonList(new TargetUser(name));
        }
    }

    @KeepClassMembers
    class AddUsersResponse {
        public UserModel userModel;
        public SocketUrl socket;
        public UserMeta[] userMetas;

        @KeepClassMembers
        public static class UserMeta {
            /**
             * Starts at -1 rather than 0, so an entry that never gets a label reads -1.
             */
            public int label = -1;
            public String userToken;
            public String role;
        }
    }

    @KeepClassMembers
    class PinMessageRequest extends ChatRequest {
        private String messageId;

        public PinMessageRequest(String chatId, String userToken, String messageId) {
            super(chatId, userToken);
            this.messageId = messageId;
        }
    }

    @KeepClassMembers
    class MessageModel {
        public String id;
        public UserModel creator;
        public String status;
        public String category;
        public String type;
        public String createdDate;
        public String text;
        public String link;
        public Object value;
    }

    @KeepClassMembers
    class MessagesResponse {
        public MessageModel[] messages;
    }

    @KeepClassMembers
    class UsersResponse {
        public UserModel[] users;
    }

    @KeepClassMembers
    class SocketUrl {
        public String host;
        public String path;
        public String query;
    }

    @KeepClassMembers
    class UserModel {
        /**
         * Starts at -1 rather than 0, like UserMeta's label.
         */
        public int label = -1;
        public String userId;
        public String name;
        public String avatar;
        public String status;
        public boolean isAdmin;
        public String role;
    }
}
