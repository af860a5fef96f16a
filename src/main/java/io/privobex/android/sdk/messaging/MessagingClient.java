package io.privobex.android.sdk.messaging;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import io.privobex.android.sdk.base.auth.ChatroomAccess;
import io.privobex.android.sdk.base.credential.Credentials;
import io.privobex.android.sdk.messaging.query.PageConfig;

import java.util.List;

/**
 * This class represents a connection to a chatroom, providing methods to send or retrieve
 * messages and to manage the chatroom.
 *
 * <p>Instances are obtained through {@link MessagingClient#create()}.</p>
 */
public class MessagingClient {

    private ChatroomClient endpoint;

    /**
     * Each client gets its own ChatroomClient, built from the context held by Credentials.
     */
    private MessagingClient() {
        endpoint = new ChatroomClient(Credentials.getContext());
    }

    /**
     * Create messaging client for operations.
     *
     * @return a task including the MessagingClient instance
     */
    public static Task<MessagingClient> create() {
        Task<Void> init = Credentials.getInitTask();

        return init.continueWith(new CreateCallback());
    }

    private static class CreateCallback implements Continuation<Void, MessagingClient> {

        @Override
        public MessagingClient then(Task<Void> task) throws Exception {
            if (task.isSuccessful()) {
                return new MessagingClient();
            }
            if (task.getException() != null) {
                throw task.getException();
            }
            return null;
        }
    }

    /**
     * Get the historical messages with paging query configuration.
     *
     * @param pageConfig the paging query configuration
     * @return a task includes a list of messages.
     */
    public Task<Message[]> getMessages(PageConfig pageConfig) {
        // Always asks for messages of type "text".
        return endpoint.getMessageHistory(pageConfig, "text");
    }

    /**
     * Delete a specific message from the history.
     *
     * @param message the message to be deleted.
     * @return a task of the deletion.
     */
    public Task<Void> deleteMessage(Message message) {
        return endpoint.deleteMessage(message);
    }

    /**
     * Update the nickname in the chatroom.
     *
     * @param nickname the nickname
     * @return a task to update the nickname.
     */
    public Task<Void> updateNickname(String nickname) {
        return endpoint.updateNickname(nickname);
    }

    /**
     * Join a chatroom with chatroom access
     *
     * @param chatroomId the chatroom id
     * @param access the chatroom access.
     * @return a task
     */
    public Task<Void> joinChatroomAs(String chatroomId, ChatroomAccess access) {
        return endpoint.connect(chatroomId, access);
    }

    /**
     * Add a message listener to filter and process new messages.
     *
     * @param listener a new message listener to be added
     * @return true if the listener has been added successfully.
     */
    public boolean addListener(io.privobex.android.sdk.messaging.filter.ChatListener listener) {
        return endpoint.addListener(listener);
    }

    /**
     * Unpins the pinned message.
     */
    public Task<Void> unpinMessage() {
        return endpoint.unpinMessage();
    }

    /**
     * Pins the given message.
     */
    public Task<Void> pinMessage(Message message) {
        return endpoint.pinMessage(message);
    }

    /**
     * Send a text message to server.
     * @param text the text
     * @return a task to send the text message.
     */
    public Task<Void> sendText(String text) {
        // Sent with type "text", the same type getMessages asks for.
        return endpoint.sendMessage("text", text);
    }

    /**
     * Remove a ChatListener from this MessagingClient.
     * @param listener the ChatListener to remove
     * @return true if removed, false if not.
     */
    public boolean removeListener(io.privobex.android.sdk.messaging.filter.ChatListener listener) {
        // The result is exactly what removeListener returns.
        return endpoint.removeListener(listener);
    }

    /**
     * Return current user's information
     * @return the user model
     */
    public User getUser() {
        return endpoint.getCurrentUser();
    }

    public void postMessage(Message message) {
        // Calls postMessage with the message and returns nothing.
        endpoint.postMessage(message);
    }

    public Message getPinnedMessage() {
        return endpoint.getPinnedMessage();
    }

    public List<ChatTag> getStickerSuites() {
        // Returns the sticker suites typed as ChatTag entries.
        return endpoint.getStickerSuites();
    }

    public ChatMode getMode() {
        return endpoint.getChatMode();
    }

    public int getInputInterval() {
        return endpoint.getInputInterval();
    }

    /**
     * Return the chatroom state.
     *
     * @return the chatroom state.
     * @see ChatroomState
     */
    public ChatroomState getState() {
        return endpoint.getState();
    }

    /**
     * Disconnect from the chatroom
     *
     * @return a task of the disconnection.
     */
    public Task<Void> disconnect() {
        return endpoint.disconnect();
    }
}
