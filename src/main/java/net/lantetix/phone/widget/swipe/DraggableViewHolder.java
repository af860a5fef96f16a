/*
 * Lets a view holder reset its own state on request.
 */
package net.lantetix.phone.widget.swipe;

public interface DraggableViewHolder {

    void onStateReset();

}
