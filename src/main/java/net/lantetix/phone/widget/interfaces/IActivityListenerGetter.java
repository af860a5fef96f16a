package net.lantetix.phone.widget.interfaces;

/**
 * An activity that hands its header, menu and activity-result controls to its pages.
 */
public interface IActivityListenerGetter {

    IHeaderController getHeaderController();

    IMenuController getMenuController();

    IActivityResultHandler getActivityResultHandler();

}
