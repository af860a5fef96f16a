/*
 * Shows a chat room's message history in a RecyclerView, with a pinned-message banner above it and
 * a floating button that appears when new messages arrive out of view. loadChatroom creates a
 * MessagingClient asynchronously and passes it to setChatroomManager, which registers
 * managerListener. Its onConnected loads the first page of 40 messages and the pinned message, and
 * later events add, remove or pin messages. ScrollListener keeps isAtBottom current, and the
 * adapter reads it to decide whether a new message scrolls the list or shows the button, whose
 * animation phase lives in scrollState. Long presses open a MessageOperationDialog for managers,
 * and SavedState carries the list and page count across state saves.
 */
package io.privobex.android.sdk.messaging.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import io.privobex.android.sdk.base.auth.ChatroomAccess;
import io.privobex.android.sdk.messaging.ChatMode;
import io.privobex.android.sdk.messaging.ChatroomState;
import io.privobex.android.sdk.messaging.KeyValue;
import io.privobex.android.sdk.messaging.Message;
import io.privobex.android.sdk.messaging.MessagingClient;
import io.privobex.android.sdk.messaging.Role;
import io.privobex.android.sdk.messaging.User;
import io.privobex.android.sdk.messaging.filter.ChatListener;
import io.privobex.android.sdk.messaging.query.PageConfig;
import io.privobex.android.sdk.messaging.ui.callback.ChatroomLoadCallback;
import io.privobex.android.sdk.messaging.ui.sticker.StickerManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.lantetix.ETStarCN.R;

/**
 * release() unregisters managerListener from the current client, and onDetachedFromWindow clears
 * the shared StickerManager instance.
 */
public final class ChatroomOutputView extends DetachAwareFrameLayout {

    private static final String LOG_TAG = "ChatroomOutputView";

    private View shadowView;

    private View pinnedMessageView;

    private ImageView pinnedIcon;

    private TextView pinnedTitleView;

    private TextView pinnedMessageText;

    private View pinnedToggle;

    private RecyclerView messageList;

    private View loadingBar;

    private MessageAdapter messageAdapter;

    /**
     * True when the last adapter item is completely visible. ScrollListener records it on each
     * scroll-state change and scrollToLatest sets it, and addMessage reads it to decide whether to
     * follow new messages.
     */
    private boolean isAtBottom = false;

    /**
     * Number of history pages loaded so far. It advances only after a page arrives, so the next
     * request asks for pageIndex + 1 and a failed request repeats the same page; zero together
     * with an empty list means nothing has been loaded.
     */
    private int pageIndex = 0;

    private ViewGroup newMsgContainer;

    private TextView newMsgButton;

    /**
     * Set only when the view's context resolves to a FragmentActivity; without it showMessageMenu
     * shows nothing.
     */
    private FragmentActivity fragmentActivity;

    /**
     * Kept so setMsgDividerColor can remove the old decoration before adding the new one.
     */
    private RecyclerView.ItemDecoration dividerDecoration;

    private MessagingClient chatroomManager;

    /**
     * Extra listener supplied by the host, registered alongside managerListener on whichever
     * client setChatroomManager installs.
     */
    private ChatListener chatroomManagerListener;

    private boolean showAvatar;

    private boolean relativeTime;

    private ChatroomLoadCallback outputCallback;

    // new-message button: 0 shown, 1 hidden, 2 animating
    private int scrollState = 1;

    public ChatroomOutputView(Context context) {
        this(context, null);
    }

    public ChatroomOutputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatroomOutputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * Scales each RGB channel by fraction and keeps alpha, so with 0.9 a channel of 200 becomes
     * 180. The min clamp holds channels at 255 when a fraction above 1 would push them past it.
     */
    private int darkenColor(int color, float fraction) {
        int alpha = Color.alpha(color);
        int red = Math.round(Color.red(color) * fraction);
        int green = Math.round(Color.green(color) * fraction);
        int blue = Math.round(Color.blue(color) * fraction);
        return Color.argb(alpha, Math.min(red, 255), Math.min(green, 255), Math.min(blue, 255));
    }

    /**
     * The pressed state is listed first because a ColorStateList returns the color of the first
     * state set that matches; the empty set matches every state and acts as the default.
     */
    private ColorStateList createColorStateList(int normal, int pressed) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{}
        };
        int[] colors = new int[]{
                pressed,
                normal
        };
        return new ColorStateList(states, colors);
    }

    /**
     * The cast requires the divider resource to inflate as a GradientDrawable, which setColor then
     * recolors.
     */
    private RecyclerView.ItemDecoration createDividerDecoration(int dividerColor) {
        GradientDrawable divider = (GradientDrawable) ContextCompat.getDrawable(getContext(), R.drawable.recyclerview_divider);
        divider.setColor(dividerColor);
        return new DividerItemDecoration(divider);
    }

    /**
     * The dialog needs the activity's fragment manager, so it opens only for a manager and only
     * when a FragmentActivity was found; otherwise a long press shows nothing.
     */
    private void showMessageMenu(int operationType, Message message) {
        if (fragmentActivity != null && isManager()) {
            MessageOperationDialog dialog = new MessageOperationDialog();
            dialog.setOperationType(operationType);
            dialog.setMessage(message);
            dialog.setListener(menuListener);
            dialog.show(fragmentActivity.getSupportFragmentManager(), dialog.getTag());
        }
    }

    /**
     * The theme wrapper makes the inflated layout use ChatroomTheme, and the same style is the
     * default for the styled attributes, so theme values apply wherever the XML sets none.
     */
    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(context, R.style.ChatroomTheme));
        ViewGroup containerView = (ViewGroup) inflater.inflate(R.layout.chatroom_main_container, this, false);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.Chatroom, 0, R.style.ChatroomTheme);

        Activity activity = MessageViews.findActivity(containerView);
        if (activity instanceof FragmentActivity) {
            fragmentActivity = (FragmentActivity) activity;
        }

        // This runs while shadowView is still null, so the shadow-removal branch in
        // setPinnedMessageView is skipped and the shadow found on the next line stays in place.
        setPinnedMessageView(MessageViews.findView(containerView, R.id.pinned_message_group), typedArray);
        shadowView = MessageViews.findView(containerView, R.id.shadow);
        messageList = (RecyclerView) MessageViews.findView(containerView, android.R.id.list);
        loadingBar = MessageViews.findView(containerView, R.id.loadingBar);

        // A missing author color attribute gives 0, which is fully transparent.
        messageAdapter = new MessageAdapter(this, typedArray.getColor(R.styleable.Chatroom_msgAuthorColor, 0));
        messageList.setAdapter(messageAdapter);

        int dividerColor = typedArray.getColor(R.styleable.Chatroom_msgDividerColor, 0);
        dividerDecoration = createDividerDecoration(dividerColor);
        messageList.addItemDecoration(dividerDecoration);
        // Tracks isAtBottom and hides the new-message button once the user scrolls to the end.
        messageList.addOnScrollListener(new ScrollListener());

        showAvatar = typedArray.getBoolean(R.styleable.Chatroom_showAvatar, true);
        relativeTime = typedArray.getBoolean(R.styleable.Chatroom_relativeTime, true);

        newMsgContainer = (ViewGroup) MessageViews.findView(containerView, R.id.new_msg_container);
        newMsgButton = (TextView) MessageViews.findView(containerView, R.id.new_msg_btn);
        newMsgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button first, then scrolls to the newest message.
                hideNewMessageButton();
                messageAdapter.scrollToLatest();
            }
        });

        Drawable arrowIcon = MessageViews.loadDrawable(getContext(), R.drawable.ic_arrow_downward_chatroom);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(newMsgButton, arrowIcon, null, null, null);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.new_msg_background);
        // The button background is tinted from the send-button color, with a shade darkened to 90%
        // while pressed.
        int bgColor = typedArray.getColor(R.styleable.Chatroom_sendButtonColor, 0);

        DrawableCompat.setTintList(drawable, createColorStateList(bgColor, darkenColor(bgColor, 0.9f)));
        ViewCompat.setBackground(newMsgButton, drawable);

        // The container was inflated without attaching, so it is added only after all its child
        // views are configured.
        addView(containerView);

        // Recycled last because every attribute read above uses the array.
        typedArray.recycle();
    }

    /**
     * Hides and removes the previous pinned view and the shadow, then looks up the icon, title,
     * text and toggle in the new view. A null view returns early and leaves the pinned child
     * fields from the old view in place. Colors are applied only when a TypedArray is passed, so
     * setPinnedMessageCustomView, which passes null, keeps the custom view's own colors.
     */
    private void setPinnedMessageView(View view, TypedArray typedArray) {
        if (pinnedMessageView != null) {
            pinnedMessageView.setVisibility(View.GONE);
            removeView(pinnedMessageView);
        }
        if (shadowView != null) {
            shadowView.setVisibility(View.GONE);
            removeView(shadowView);
            shadowView = null;
        }
        if ((pinnedMessageView = view) == null) {
            return;
        }

        pinnedIcon = (ImageView) MessageViews.findView(view, android.R.id.icon);
        pinnedTitleView = (TextView) MessageViews.findView(view, android.R.id.text1);
        pinnedMessageText = (TextView) MessageViews.findView(view, android.R.id.message);
        pinnedToggle = MessageViews.findView(view, android.R.id.toggle);

        // With no client yet, isManager is false, so the toggle starts not clickable; onConnected
        // calls this again once a role is known.
        updatePinnedToggle();

        if (typedArray != null) {
            int bgColor = typedArray.getColor(R.styleable.Chatroom_pinnedMessageBackground, Color.argb(244, 244, 244, 244));
            pinnedMessageView.setBackgroundColor(bgColor);

            int textColor = typedArray.getColor(R.styleable.Chatroom_pinnedMessageTextColor, Color.argb(139, 0, 0, 0));
            pinnedMessageText.setTextColor(textColor);

            // Only an ImageButton toggle gets the tinted pin icon. Using the same color for both
            // states means pressing does not change the tint.
            if (pinnedToggle instanceof ImageButton) {
                int iconColor = typedArray.getColor(R.styleable.Chatroom_pinnedMessagePinIconColor, Color.argb(128, 0, 0, 0));

                Drawable drawable = MessageViews.loadDrawable(getContext(), R.drawable.ic_pin_message_white);
                DrawableCompat.setTintList(drawable, createColorStateList(iconColor, iconColor));

                ImageButton toggle = (ImageButton) pinnedToggle;
                toggle.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Requests page pageIndex + 1 with 40 messages. On success the page is prepended through
     * addMessages and the counter advances, and both outcomes hide the loading bar. Example: with
     * pageIndex 0 the request is for page 1, and after success pageIndex is 1.
     */
    private void loadMessages(final boolean scrollToLatest) {
        chatroomManager.getMessages(new PageConfig.Builder().setPageIndex(pageIndex + 1).setPageSize(40).build())
            .addOnSuccessListener(new OnSuccessListener<Message[]>() {
                @Override
                public void onSuccess(Message[] messages) {
                    pageIndex++;
                    messageAdapter.addMessages(messages, scrollToLatest);
                    loadingBar.setVisibility(View.GONE);
                }
            })
            .addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    loadingBar.setVisibility(View.GONE);
                }
            });
    }

    /**
     * Slides the button container down by its own height over 100 ms. setListener replaces any
     * listener left from a show animation, so scrollState is 2 while moving and 1 once hidden.
     */
    private void hideNewMessageButton() {
        newMsgContainer.animate().setDuration(100L).translationY(newMsgContainer.getHeight()).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                scrollState = 2;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scrollState = 1;
            }
        });
    }

    /**
     * Slides the container back to its resting position over 200 ms. When it finishes, scrollState
     * becomes 0 and, if the view is still attached, the button hides again at once if the list
     * already shows the last item.
     */
    private void showNewMessageButton() {
        newMsgContainer.animate().setDuration(200L).translationY(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                scrollState = 2;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                scrollState = 0;
                if (ViewCompat.isAttachedToWindow(ChatroomOutputView.this)) {
                    autoHideNewMessageButton();
                }
            }
        });
    }

    /**
     * Acts only when the button is fully shown. With an empty list,
     * findLastCompletelyVisibleItemPosition returns -1 and getItemCount() - 1 is also -1, so an
     * empty list counts as being at the bottom and the button hides.
     */
    private void autoHideNewMessageButton() {
        if (scrollState != 0) {
            return;
        }

        RecyclerView.Adapter adapter = messageList.getAdapter();
        LinearLayoutManager layoutManager = (LinearLayoutManager) messageList.getLayoutManager();
        int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
        boolean atBottom = lastVisibleItemPosition == (adapter.getItemCount() - 1);
        if (atBottom) {
            hideNewMessageButton();
        }
    }

    private void updatePinnedToggle() {
        if (pinnedToggle != null) {
            // Managers get a toggle that unpins the message. Everyone else gets a toggle that is not
            // clickable.
            if (isManager()) {
                pinnedToggle.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A failed unpin shows the shared failure toast.
                        chatroomManager.unpinMessage()
                            .addOnFailureListener(failureListener);
                    }
                });
            } else {
                pinnedToggle.setClickable(false);
            }
        }
    }

    /**
     * Returns true only for the four roles listed; a missing client, user or role gives false.
     */
    private boolean isManager() {
        if (chatroomManager != null && chatroomManager.getUser() != null && chatroomManager.getUser().getRole() != null) {
            final Role currentRole = chatroomManager.getUser().getRole();
            boolean isManager = currentRole == Role.GLOBAL_MANAGER || currentRole == Role.LOCAL_MANAGER
                || currentRole == Role.MASTER || currentRole == Role.MODERATOR;
            return isManager;
        }

        return false;
    }

    /**
     * Binds avatar, role label and text into the pinned child views. It then shows the banner and
     * shadow for a message, or hides both for null. The shadow is toggled even when there is no
     * pinned view.
     */
    private void setPinnedMessage(Message message) {
        if (message != null) {
            MessageViews.bindAvatar(pinnedIcon, message, MessageViews.loadDrawable(getContext(), R.drawable.common_default_avatar), showAvatar);
            MessageViews.bindRoleLabel(pinnedTitleView, message, messageAdapter.authorColor);
            MessageViews.bindMessageText(pinnedMessageText, message);
            if (shadowView != null) {
                shadowView.setVisibility(View.VISIBLE);
            }
            if (pinnedMessageView == null) {
                return;
            }
            pinnedMessageView.setVisibility(View.VISIBLE);
        } else {
            if (shadowView != null) {
                shadowView.setVisibility(View.GONE);
            }
            if (pinnedMessageView == null) {
                return;
            }
            pinnedMessageView.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the host listener on the current client, if there is one, and stores it so
     * setChatroomManager registers it on later clients.
     */
    public ChatroomOutputView setManagerListener(ChatListener listener) {
        if (chatroomManager != null) {
            chatroomManager.removeListener(chatroomManagerListener);
            chatroomManager.addListener(listener);
        }
        chatroomManagerListener = listener;
        return this;
    }

    public ChatroomOutputView setOutputCallback(ChatroomLoadCallback callback) {
        outputCallback = callback;
        return this;
    }

    /**
     * Unregisters only managerListener from the current client.
     */
    @Override
    public void release() {
        if (chatroomManager != null) {
            chatroomManager.removeListener(managerListener);
        }
    }

    /**
     * Shows the loading bar, then creates a client asynchronously. Success installs the client,
     * joins the named room and reports to outputCallback; failure reports and hides the bar. The
     * listeners are scoped to the activity, so the Tasks API drops them when the activity stops.
     * If no activity is found, no client is created.
     */
    public void loadChatroom(final String name, final ChatroomAccess access) {
        loadingBar.setVisibility(View.VISIBLE);
        Activity activity = MessageViews.findActivity(this);
        if (activity == null) {
            return;
        }
        MessagingClient.create()
            .addOnSuccessListener(activity, new OnSuccessListener<MessagingClient>() {
                @Override
                public void onSuccess(MessagingClient manager) {
                    setChatroomManager(manager);
                    chatroomManager.joinChatroomAs(name, access);
                    if (outputCallback != null) {
                        outputCallback.onSuccess(manager);
                    }
                }
            })
            .addOnFailureListener(activity, new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (outputCallback != null) {
                        outputCallback.onFailure(e);
                    }
                    loadingBar.setVisibility(View.GONE);
                }
            });
    }

    public void disconnect() {
        if (chatroomManager != null) {
            chatroomManager.disconnect();
        }
    }

    public MessagingClient getChatroomManager() {
        return chatroomManager;
    }

    /**
     * Runs each time this view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        StickerManager.clearInstance();
    }

    /**
     * States not produced by onSaveInstanceState go straight to the superclass.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The restored list replaces the adapter's list directly, so onConnected sees it as
        // non-empty and does not reload.
        pageIndex = ss.pageIndex;
        messageAdapter.messages = ss.messages;
        // Re-registers both listeners on the current client. If it is already connected, onConnected()
        // runs, but it loads nothing when restored messages are present.
        setChatroomManager(chatroomManager);
    }

    /**
     * Saves the page count and the adapter's list. The cast holds because the adapter creates its
     * list as an ArrayList and restore assigns the ArrayList read from the parcel.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.pageIndex = pageIndex;
        ss.messages = (ArrayList<Message>) messageAdapter.messages;
        return ss;
    }

    /**
     * A null client is ignored. Both listeners are removed from the old client before being added
     * to the new one, so setting the same client again, as onRestoreInstanceState does, does not
     * deliver events twice.
     */
    public void setChatroomManager(MessagingClient manager) {
        if (manager == null) {
            return;
        }
        if (chatroomManager != null) {
            chatroomManager.removeListener(managerListener);
            chatroomManager.removeListener(chatroomManagerListener);
        }
        chatroomManager = manager;
        chatroomManager.addListener(managerListener);
        if (chatroomManagerListener != null) {
            chatroomManager.addListener(chatroomManagerListener);
        }
        // The connected event has already passed for a client that is connected. Calling onConnected()
        // directly still loads the first page and the pinned message.
        if (chatroomManager.getState() == ChatroomState.CONNECTED) {
            managerListener.onConnected();
        }
    }

    /**
     * Changes the item layout for every row; see setItemLayout.
     */
    public void setMessageItemCustomView(int layout) {
        messageAdapter.setItemLayout(layout);
    }

    /**
     * Removing the old decoration first keeps a single divider between items.
     */
    public void setMsgDividerColor(int color) {
        messageList.removeItemDecoration(dividerDecoration);
        dividerDecoration = createDividerDecoration(color);
        messageList.addItemDecoration(dividerDecoration);
    }

    /**
     * Drops the shadow, installs the new pinned view without theme colors, and fills it from the
     * current client's pinned message when a client is set.
     */
    public void setPinnedMessageCustomView(View pinnedView) {
        if (shadowView != null) {
            removeView(shadowView);
            shadowView = null;
        }
        setPinnedMessageView(pinnedView, null);
        if (chatroomManager != null) {
            // Refreshes the new view from the client's pinned message.
            setPinnedMessage(chatroomManager.getPinnedMessage());
        }
    }

    /**
     * Forwarded to the message list, since that is the view that scrolls.
     */
    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        messageList.setVerticalScrollBarEnabled(enabled);
    }

    /**
     * Carries the page count and the message list across state saves. Fields are written and read
     * in the same order: superclass state, then the int, then the list.
     */
    private static class SavedState extends AbsSavedState {
        int pageIndex;
        ArrayList messages;

        SavedState(Parcel in, ClassLoader loader) {
            super(in, loader);
            pageIndex = in.readInt();
            // When the framework passes no loader, Message's own class loader is used to unparcel
            // the list items.
            messages = in.readArrayList(loader == null ? Message.class.getClassLoader() : loader);
        }

        SavedState(Parcelable superState) {
            super(superState);
        }

        // Keeps the leading items whose combined serialized size stays below limit bytes.
        private ArrayList<Parcelable> limitParcelSize(ArrayList<Parcelable> src, int limit) {
            ArrayList<Parcelable> result = new ArrayList<>();
            // Every item is written into the same scratch parcel, so dataSize grows cumulatively.
            // Example: with 80 KB items and a 200 KB limit, the size reaches 80 and then 160 KB
            // and both items are kept; the third item brings it to 240 KB and stops the loop, so
            // two are kept.
            Parcel temp = Parcel.obtain();
            for (Parcelable parcelable : src) {
                parcelable.writeToParcel(temp, 0);
                if (temp.dataSize() >= limit) {
                    break;
                }
                result.add(parcelable);
            }
            // The scratch parcel goes back to the pool once sizing is done.
            temp.recycle();
            return result;
        }

        /**
         * The budget is 200 * 1024 = 204800 bytes minus what the superclass state and page index
         * already used, so 1000 bytes used leaves 203800 for messages. The trimmed list replaces
         * the field. Items at the front of the list, which addMessages sorts by ascending creation
         * time, are the ones kept.
         */
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(pageIndex);
            messages = limitParcelSize(messages, 200 * 1024 - out.dataSize());
            out.writeList(messages);
        }

        /**
         * The compat creator passes the framework's class loader through to the two-argument
         * constructor.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat
            .newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
                @Override
                public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new SavedState(in, loader);
                }

                @Override
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            });
    }

    /**
     * Reacts to client events on this view's behalf; the callbacks with empty bodies are events
     * this view ignores.
     */
    private ChatListener managerListener = new ChatListener() {
        @Override
        public void onMessageAdded(Message message) {
            // addMessage returns false when it did not scroll to the new message, which happens
            // while the user reads older messages, so the button is shown instead.
            if (!messageAdapter.addMessage(message)) {
                showNewMessageButton();
            }
        }

        @Override
        public void onPinnedMessageChanged(Message message) {
            setPinnedMessage(message);
        }

        @Override
        public void onChatWriteModeChanged(ChatMode mode) {
        }

        @Override
        public void onMessageRemoved(String messageId) {
            // A message built from the id alone is the removal key, so the adapter finds the entry
            // only if Message equality matches on that id.
            Message messageForRemove = new Message.Builder(messageId).build();
            messageAdapter.removeMessage(messageForRemove);
        }

        @Override
        public void onConnected() {
            // History loads only on a fresh start: the view is attached, the list is empty and no
            // pages are loaded yet. After a restore or a reconnect the existing list is kept and
            // the loading bar is only hidden.
            if (ViewCompat.isAttachedToWindow(ChatroomOutputView.this)
                && messageAdapter.messages.isEmpty() && pageIndex == 0) {
                loadMessages(true);
            } else {
                loadingBar.setVisibility(View.GONE);
            }
            // Refreshed on every connect because the user's role and the pinned message come only
            // from the client.
            updatePinnedToggle();
            setPinnedMessage(chatroomManager.getPinnedMessage());
        }

        @Override
        public void onConnectFailed(Exception ex) {
            // A connect failure, a disconnect or an error each end the loading indicator.
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onDisconnected() {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(Exception ex) {
            loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onRawDataReceived(Message message) {
        }

        @Override
        public void onMessageFlushed() {
        }

        @Override
        public void onUserJoined(User[] users) {
        }

        @Override
        public void onInputIntervalChanged(int interval) {
        }

        @Override
        public void onUserCountChanged(int count) {
        }

        @Override
        public void onMetaChanged(SimpleArrayMap<String, KeyValue> metas) {
        }

        @Override
        public void onAggregatedDataChanged(SimpleArrayMap<String, Integer> counts) {
        }

        @Override
        public void onUserUpdated(User[] users) {
        }

        @Override
        public void onUserLeft(Integer[] labels) {
        }
    };

    /**
     * Runs the actions chosen in the operation dialog on the current client, and each failure
     * shows the failure toast.
     */
    private MessageOperationDialog.OperationListener menuListener = new MessageOperationDialog.OperationListener() {
        @Override
        public void onPin(Message message) {
            chatroomManager.pinMessage(message)
                .addOnFailureListener(failureListener);
        }

        @Override
        public void onDelete(Message message) {
            chatroomManager.deleteMessage(message)
                .addOnFailureListener(failureListener);
        }

        @Override
        public void onUnpin() {
            chatroomManager.unpinMessage()
                .addOnFailureListener(failureListener);
        }
    };

    /**
     * Shared by the unpin, pin and delete calls to report any failure with a long toast.
     */
    private OnFailureListener failureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            Toast.makeText(getContext(), R.string.operation_failed_log, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Runs on each scroll-state change, such as when a fling settles, rather than on every
     * scrolled pixel.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            int lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            // The last item being fully visible means the user is at the newest message. With an
            // empty list both sides are -1, which also counts as at the bottom.
            ChatroomOutputView.this.isAtBottom = lastVisibleItemPosition == (recyclerView.getAdapter().getItemCount() - 1);

            autoHideNewMessageButton();
        }
    }

    /**
     * Holds the messages in display order and binds each row, reaching back into outputView for
     * the list, the display flags and the client.
     */
    private static class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int layoutResId = R.layout.message_item;

        private ChatroomOutputView outputView;

        List<Message> messages = new ArrayList<>();

        private int authorColor;

        private LayoutInflater inflater;

        MessageAdapter(ChatroomOutputView view, int color) {
            outputView = view;
            authorColor = color;
        }

        /**
         * Compares the two timestamps directly instead of subtracting them, so large long values
         * cannot overflow into the wrong sign.
         */
        private int compareByTime(Message o1, Message o2) {
            long t1 = o1.getCreatedAt();
            long t2 = o2.getCreatedAt();
            if (t1 > t2) {
                return 1;
            } else if (t1 < t2) {
                return -1;
            } else {
                return 0;
            }
        }

        /**
         * Smooth-scrolls to the last item and marks the view as at the bottom; an empty list is
         * left alone.
         */
        private void scrollToLatest() {
            int itemCount = getItemCount();
            if (itemCount - 1 >= 0) {
                outputView.messageList.smoothScrollToPosition(itemCount - 1);
                outputView.isAtBottom = true;
            }
        }

        /**
         * Using the layout resource as the view type means holders inflated from an earlier layout
         * are not reused after setItemLayout.
         */
        @Override
        public int getItemViewType(int position) {
            return layoutResId;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater is created once with ChatroomTheme and reused for every row.
            if (inflater == null) {
                inflater = LayoutInflater.from(new ContextThemeWrapper(parent.getContext(), R.style.ChatroomTheme));
            }
            return new MessageViewHolder(inflater.inflate(layoutResId, parent, false));
        }

        /**
         * Inflates a throwaway row of the current layout and takes the author color from its name
         * view, so a custom layout's name color replaces the theme color. A layout without a name
         * view keeps the old color.
         */
        void updateTextColor() {
            if (inflater == null) {
                inflater = LayoutInflater.from(new ContextThemeWrapper(outputView.getContext(), R.style.ChatroomTheme));
            }
            RecyclerView.ViewHolder tmpViewHolder = new MessageViewHolder(inflater.inflate(layoutResId, outputView, false));
            TextView tmpMessageNameView = ((MessageViewHolder) tmpViewHolder).getNameView();
            if (tmpMessageNameView != null) {
                authorColor = tmpMessageNameView.getCurrentTextColor();
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (!(holder instanceof MessageViewHolder)) {
                return;
            }
            MessageViewHolder viewHolder = (MessageViewHolder) holder;
            final Message message = messages.get(position);

            MessageViews.bindAvatar(viewHolder.getAvatarView(), message, MessageViews.loadDrawable(outputView.getContext(), R.drawable.common_default_avatar), outputView.showAvatar);
            MessageViews.bindRoleLabel(viewHolder.getNameView(), message, authorColor);
            MessageViews.bindMessageText(viewHolder.getMessageView(), message);
            MessageViews.bindTime(viewHolder.getTimeView(), message, outputView.relativeTime);

            // The long press picks the menu variant: 0 by default, 2 for the pinned message and 1
            // for a localized message.
            View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int operationType = 0;
                    MessagingClient client = outputView.getChatroomManager();
                    Message pinnedMessage = client != null ? client.getPinnedMessage() : null;
                    if (pinnedMessage != null && pinnedMessage.getId() != null
                        && pinnedMessage.getId().equals(message.getId())) {
                        // 2 marks the message matching the client's pinned message.
                        operationType = 2;
                    }
                    // A localized message gets 1 even when it is also the pinned message, because
                    // this check runs second.
                    if (message.isLocalized()) {
                        operationType = 1;
                    }
                    outputView.showMessageMenu(operationType, message);
                    return true;
                }
            };
            viewHolder.getItemView().setOnLongClickListener(longClickListener);
        }

        /**
         * Prepends a page, then re-sorts the whole list by creation time. Collections.sort is
         * stable, so messages with equal times keep their relative order. The insert notification
         * covers the first aMessages.length positions.
         */
        void addMessages(Message[] aMessages, boolean scrollToLatest) {
            messages.addAll(0, Arrays.asList(aMessages));
            Collections.sort(messages, new Comparator<Message>() {
                public int compareByTime(Message o1, Message o2) {
                    return MessageAdapter.this.compareByTime(o1, o2);
                }

                @Override
                public int compare(Message o1, Message o2) {
                    return compareByTime(o1, o2);
                }
            });

            notifyItemRangeInserted(0, aMessages.length);
            if (scrollToLatest) {
                scrollToLatest();
            }
        }

        /**
         * Appends at the end and scrolls there when the user is already at the bottom or sent the
         * message. The return value says whether it scrolled.
         */
        boolean addMessage(Message msg) {
            int index = messages.size();
            messages.add(index, msg);
            notifyItemInserted(index);
            if (outputView.isAtBottom || msg.getSender().equals(outputView.getChatroomManager().getUser())) {
                scrollToLatest();
                return true;
            }
            return false;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        /**
         * Sets the new layout and refreshes the author color from it. It then removes the list's
         * current child views so rows are rebuilt with the new layout.
         */
        void setItemLayout(int layout) {
            layoutResId = layout;
            updateTextColor();
            outputView.messageList.removeAllViews();
        }

        /**
         * The position is looked up before removal so the notification names the right row; the
         * method returns false when the message is not in the list.
         */
        boolean removeMessage(Message message) {
            if (messages.contains(message)) {
                int index = messages.indexOf(message);
                if (messages.remove(message)) {
                    notifyItemRemoved(index);
                    return true;
                }
            }
            return false;
        }

        /**
         * Caches the four child views by their framework ids, plus the row view that receives the
         * long-click listener.
         */
        private class MessageViewHolder extends RecyclerView.ViewHolder {
            private ImageView avatarView;
            private TextView nameView;
            private TextView timeView;
            private TextView messageView;
            private View itemView;

            MessageViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                avatarView = (ImageView) MessageViews.findView(itemView, android.R.id.icon);
                nameView = (TextView) MessageViews.findView(itemView, android.R.id.text1);
                timeView = (TextView) MessageViews.findView(itemView, android.R.id.text2);
                messageView = (TextView) MessageViews.findView(itemView, android.R.id.message);
            }

            public ImageView getAvatarView() {
                return avatarView;
            }

            public TextView getNameView() {
                return nameView;
            }

            public TextView getTimeView() {
                return timeView;
            }

            public TextView getMessageView() {
                return messageView;
            }

            public View getItemView() {
                return itemView;
            }
        }
    }
}
