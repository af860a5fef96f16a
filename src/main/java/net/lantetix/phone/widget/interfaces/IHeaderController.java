package net.lantetix.phone.widget.interfaces;

import android.graphics.drawable.Drawable;

/**
 * Lets a page set the background of its host's header.
 */
public interface IHeaderController {

    void setHeaderBackground(Drawable drawable);

}
