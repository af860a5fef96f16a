package net.lantetix.phone.widget.interfaces;

/**
 * The host's options menu, as handed to a page.
 */
public interface IMenuController {

}
