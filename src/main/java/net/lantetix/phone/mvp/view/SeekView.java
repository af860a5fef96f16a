package net.lantetix.phone.mvp.view;

/**
 * Declares only seekTo, and PlayerControlView declares a method of the same shape.
 */
public interface SeekView {

    void seekTo(long ms);
}
