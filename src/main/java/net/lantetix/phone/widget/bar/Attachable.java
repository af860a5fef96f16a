/*
 * Exposes whether the implementing object is currently attached.
 */
package net.lantetix.phone.widget.bar;

public interface Attachable {

    boolean isAttached();

}
