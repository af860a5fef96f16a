/*
 * Inflates a chatroom login layout into this RelativeLayout, shows a logo bitmap decoded from a
 * drawable resource, and passes login button presses to a LoginCallback. All three constructors
 * run the same setup, so the callback can be set at any time after construction. Clicks that
 * happen before a callback is set are ignored.
 */
package net.lantetix.phone.chatroom;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.ImageUtils;

public class ChatroomLoginView extends RelativeLayout {

    private static final String TAG = "ChatroomLoginView";

    /**
     * Set by setLoginCallback and read when the button is clicked; while it is null, clicks do
     * nothing.
     */
    private LoginCallback listener;

    public ChatroomLoginView(Context context) {
        super(context);
        initView(context);
    }

    public ChatroomLoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatroomLoginView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout's views as its children. The
        // findViewById lookups below depend on that, so they must run after this call.
        inflater.inflate(R.layout.live_chatroom_login, this);

        // set chatroom logo
        Bitmap bitmap = ImageUtils.decodeArgbResource(context, R.drawable.ic_chat_room_logo);
        ImageView image = (ImageView) findViewById(R.id.logo);
        image.setImageBitmap(bitmap);

        // initial login button
        Button btn = (Button) findViewById(R.id.login_btn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onLoginClick();
                }
            }
        });
    }

    /**
     * Replaces any earlier callback. Passing null stops clicks from being forwarded.
     */
    public void setLoginCallback(LoginCallback callback) {
        listener = callback;
    }

    public interface LoginCallback {
        void onLoginClick();
    }

}
