/*
 * Shows a font-size screen with a fixed sample news item and a seek bar. Each change on the bar is
 * saved to the app preferences, pushed into the observable inherited from the base page, broadcast
 * locally and logged as an analytics event. onCreate fetches the preference provider before
 * initViews, because the seek bar listener built there reads the prefs field whenever it fires.
 */
package net.lantetix.phone.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.helper.LocalBroadcastHelper;
import net.lantetix.phone.mainpages.MainPageActivity;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.util.GaUtil;
import net.lantetix.phone.widget.FontSizeSeekView;
import net.lantetix.phone.widget.bar.TabBar;

public class FontSettingsActivity extends MainPageActivity {

    private static final String TAG13 = "FontSettingsActivity";
    private IEtPreference prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_font_settings);

        prefs = ProviderRegistry.INSTANCE.getPreference();

        initViews();

        Analytics2.logScreen(String.format("%s/%s", getResources().getString(R.string.ga_menu_type_h), getResources().getString(R.string.ga_font_size)));
    }

    private void initViews() {
        setupToolbar();
        TabBar bar = getHeader();
        bar.setTitle(getResources().getString(R.string.font_settings_title));
        bar.setVisible(true);

        final MainPageActivity.IntObservable intObservable = getObservable();
        intObservable.getValue();

        ImageView img_avatar = (ImageView) findViewById(R.id.indicator_img);
        TextView textTitle = (TextView) findViewById(com.yalantis.ucrop.R.id.title);
        TextView dateTime = (TextView) findViewById(R.id.date_time);

        img_avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
        img_avatar.setImageResource(R.drawable.img_avatar);
        String title = getResources().getString(R.string.font_settings_news_item_content);
        textTitle.setText(title);
        final String date = getResources().getString(R.string.font_settings_news_item_date);
        dateTime.setText(date);


        TextView textContentTitle = (TextView) findViewById(R.id.web_title);
        TextView textContent = (TextView) findViewById(R.id.web_content);

        final FontSizeSeekView seekSizeBar = (FontSizeSeekView) findViewById(R.id.font_size_seek_view);
        // The bar is synced from stored settings before the listener is attached, so this initial
        // sync cannot reach the save-and-broadcast path below.
        seekSizeBar.syncProgressFromSettings();
        seekSizeBar.setSeekSizeChangeListener(new FontSizeSeekView.SeekSizeChangeListener() {
            // The raw bar position is used unchanged as the stored font scale, the observable's
            // value and the input to the analytics label.
            @Override
            public void onSizeChanged(int progress) {
                //  save font scale to preference
                prefs.getAppPreference().setFontSizeScale(progress);

                intObservable.setValue(progress);

                // The intent carries no extras, so a receiver that wants the new scale has to read
                // it from preferences; the save above therefore comes first. This activity's hash
                // code is passed along with the broadcast.
                LocalBroadcastHelper.sendBroadcast(FontSettingsActivity.this, new Intent("event_id_font_scale_changed"),
                        FontSettingsActivity.this.hashCode());


                // The event name joins the two analytics strings with a dash, while the screen
                // name in onCreate uses a slash.
                Analytics2.logEvent(String.format("%s-%s", getResources().getString(R.string.ga_menu_type_h), getResources().getString(R.string.ga_font_size)), GaUtil.getFontScaleName(progress));
            }
        });
    }

}
