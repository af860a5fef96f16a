package net.lantetix.phone.mvp.view;

/**
 * Declares only notifyNextLiveTime.
 */
public interface SeekView {

    void notifyNextLiveTime(long nextLiveTime);
}
