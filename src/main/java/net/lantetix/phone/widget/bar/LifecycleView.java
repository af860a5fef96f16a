/*
 * Lifecycle hooks typed by a model parameter M; it adds no methods of its own.
 */
package net.lantetix.phone.widget.bar;

public interface LifecycleView<M> extends Lifecycle {

}
