/*
 * Controls a banner: starting and stopping it, switching auto-scroll on or off, and registering
 * EtBanner click and state listeners.
 */
package net.lantetix.phone.widget.bar;

import net.lantetix.phone.widget.EtBanner;

public interface BannerController {

    void start();

    void stop();

    void addPageListener(final EtBanner.BannerClickListener listener);

    void addTimerListener(final EtBanner.BannerStateCallback listener);

    void setAutoScroll(boolean autoScroll);

}
