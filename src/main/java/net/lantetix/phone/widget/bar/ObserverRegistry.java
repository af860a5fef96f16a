/*
 * Adds and removes java.util.Observer instances.
 */
package net.lantetix.phone.widget.bar;

import java.util.Observer;

public interface ObserverRegistry {

    void addObserver(final Observer observer);

    void removeObserver(final Observer observer);

}
