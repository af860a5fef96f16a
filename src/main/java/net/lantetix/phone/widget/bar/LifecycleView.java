package net.lantetix.phone.widget.bar;

public interface LifecycleView extends Lifecycle {

}
