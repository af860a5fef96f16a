package net.lantetix.phone.widget.interfaces;

/**
 * A page that handles back and up itself. Each method returns true when it consumed the event.
 */
public interface IBackPressListener {

    boolean onBackPressed();

    boolean onNavigateUp();

}
