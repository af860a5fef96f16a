/*
 * Lists push notification channels and hands the adapter's current list back to a presenter when
 * the user leaves. onCreate builds the views and adapter, creates the presenter from the
 * registry's API, config, preference and member providers, then shows a list passed in the
 * starting intent or asks the presenter to load one. The presenter reaches this screen through the
 * PushChannelView callbacks. Each lifecycle step from onStart to onDestroy is forwarded to the
 * presenter after the framework call, and both back paths pass the adapter's items to the
 * presenter.
 */
package net.lantetix.phone.mvp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;

import net.lantetix.ETStarCN.R;
import net.lantetix.phone.mainpages.MainPageActivity;
import net.lantetix.phone.modules.PushRegistrar;
import net.lantetix.phone.modules.image.ImageLoader;
import net.lantetix.phone.mvp.data.bean.PushChannelBean;
import net.lantetix.phone.mvp.model.retrofit.IEtRetrofitApi;
import net.lantetix.phone.mvp.presenter.IPushChannelPresenter;
import net.lantetix.phone.mvp.presenter.impl.PushChannelPresenterImpl;
import net.lantetix.phone.mvp.provider.ApiConfigProvider;
import net.lantetix.phone.mvp.provider.IEtMemberX;
import net.lantetix.phone.mvp.provider.IEtPreference;
import net.lantetix.phone.mvp.provider.ProviderRegistry;
import net.lantetix.phone.mvp.view.PushChannelView;
import net.lantetix.phone.mvp.view.adapter.PushChannelAdapter;
import net.lantetix.phone.util.Analytics2;
import net.lantetix.phone.widget.bar.TabBar;
import net.lantetix.phone.widget.divider.SpacingDecoration;

public class PushChannelActivity extends MainPageActivity implements PushChannelView {

    private PushChannelAdapter adapter;
    private ProgressBar progressBarloading;
    private IPushChannelPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_push_channels);
        // Must run before the list handling below, because the adapter used by swapData is created
        // here.
        initViews();

        Intent callingIntent = getIntent();
        // This is null when the caller put no list under this key, and that case leads to a
        // presenter load below.
        ArrayList<PushChannelBean> list = callingIntent.getParcelableArrayListExtra("net.lantetix.ETStarCN.MediaList");

        IEtRetrofitApi retrofitApi = ProviderRegistry.INSTANCE.getRetrofitApi();
        ApiConfigProvider configProvider = ProviderRegistry.INSTANCE.getAppData();
        IEtPreference prefs = ProviderRegistry.INSTANCE.getPreference();
        IEtMemberX memberProvider = ProviderRegistry.INSTANCE.getMemberX();

        presenter = new PushChannelPresenterImpl(this, retrofitApi, configProvider, prefs, memberProvider);
        // The registrar is handed over before loadChannels can run, so it is already set when any
        // load starts.
        presenter.onCloudMessage(new PushRegistrar(this));

        // A passed-in list goes straight into the adapter and skips loading. Without one, the
        // presenter is asked to load channels.
        if (list == null) {
            presenter.loadChannels();
        } else {
            adapter.swapData(list);
        }

        Analytics2.logScreen(String.format("%s/%s", getString(R.string.ga_setting), getString(R.string.ga_push_channels_notify)));

    }

    private void initViews() {
        setupToolbar();
        TabBar bar = getHeader();
        bar.setTitle(getResources().getString(R.string.generic_settings_push_channels));
        bar.setVisible(true);

        progressBarloading = (ProgressBar) findViewById(R.id.pager_progressBar);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        SpacingDecoration decoration = new SpacingDecoration();
        // The spacing is read in pixels from a dimension resource, so it follows screen density.
        decoration.setDivider(android.support.v4.content.ContextCompat.getColor(this, R.color.item_divider));
        decoration.setSpacing(getResources().getDimension(R.dimen.list_item_spacing));
        recyclerView.addItemDecoration(decoration);

        // The adapter gets an image loader tied to this activity's context.
        adapter = new PushChannelAdapter(ImageLoader.Companion.forContext(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Each presenter callback runs after the matching framework call, so the presenter always
        // sees the activity already in that state.
        presenter.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        presenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        presenter.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        presenter.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        presenter.onDestroy();
    }

    @Override
    public void onChannelsLoaded() {
        // This only shows the loading indicator; showChannels and showEmptyChannels hide it again.
        progressBarloading.setVisibility(View.VISIBLE);
    }

    @Override
    public void showChannels(ArrayList<PushChannelBean> channels) {
        progressBarloading.setVisibility(View.GONE);
        adapter.swapData(channels);
    }

    @Override
    public void showEmptyChannels() {
        // Only the indicator changes here; the adapter keeps whatever items it already had.
        progressBarloading.setVisibility(View.GONE);
    }

    @Override
    protected void onActionBack() {
        super.onActionBack();
        // The save runs after the base back handling, so both the toolbar back action and the back
        // key pass the list to the presenter.
        saveChannels();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        saveChannels();
    }

    /**
     * The cast expects getItems to return an ArrayList instance; any other List type would throw
     * ClassCastException here.
     */
    private void saveChannels() {

        ArrayList<PushChannelBean> datas = (ArrayList<PushChannelBean>) adapter.getItems();

        presenter.onChannelsLoaded(datas);
    }
}
