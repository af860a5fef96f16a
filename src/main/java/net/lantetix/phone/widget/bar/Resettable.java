package net.lantetix.phone.widget.bar;

public interface Resettable {

    void toggleControls();

}
