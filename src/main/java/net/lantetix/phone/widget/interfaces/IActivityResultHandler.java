package net.lantetix.phone.widget.interfaces;

/**
 * Routes activity results of a type to the page that asked for them, while that type is enabled.
 */
public interface IActivityResultHandler {

    enum Type {
        IMAGE_PICKER
    }

    void setEnabled(Type type, boolean enabled);

}
