/*
 * Inflates a chatroom reload layout into this RelativeLayout and passes reload button presses to a
 * ReloadCallback. Clicks are ignored while no callback is set.
 */
package net.lantetix.phone.chatroom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import net.lantetix.ETStarCN.R;

public class ChatroomReloadView extends RelativeLayout {

    private ReloadCallback callback;

    public ChatroomReloadView(Context context) {
        super(context);
        initView(context);
    }

    public ChatroomReloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatroomReloadView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * RelativeLayout's four-argument constructor only exists from API 21, so callers may use this
     * constructor only on such devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ChatroomReloadView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        // The inflated views become children of this view, which lets the lookup below find the
        // reload button.
        LayoutInflater.from(context).inflate(R.layout.live_chatroom_reload, this);

        Button btn = (Button) findViewById(R.id.reload_btn);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onReloadClick();
                }
            }
        });
    }

    /**
     * The click handler reads this field when a click happens, so a later call takes effect
     * without rebinding the button.
     */
    public void setReloadCallback(ReloadCallback callback) {
        this.callback = callback;
    }

    public interface ReloadCallback {
        void onReloadClick();
    }
}
