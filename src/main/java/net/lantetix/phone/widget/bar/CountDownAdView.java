/*
 * Lifecycle view typed by an ad bean that also takes a countdown time.
 */
package net.lantetix.phone.widget.bar;

import net.lantetix.phone.mvp.data.bean.AdBean;

public interface CountDownAdView<M extends AdBean> extends LifecycleView<M> {

    void setCountDownTime(final long countDownTime);

}
