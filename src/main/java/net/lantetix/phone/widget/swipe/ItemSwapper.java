/*
 * Swaps two items by position and reports whether the swap happened.
 */
package net.lantetix.phone.widget.swipe;

public interface ItemSwapper {

    boolean swap(final int fromPosition, final int toPosition);

}
