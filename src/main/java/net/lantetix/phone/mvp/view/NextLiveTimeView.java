/*
 * Declares a single callback that receives a next live time value.
 */
package net.lantetix.phone.mvp.view;

/**
 * Declares only notifyNextLiveTime.
 */
public interface NextLiveTimeView {

    void notifyNextLiveTime(long nextLiveTime);
}
