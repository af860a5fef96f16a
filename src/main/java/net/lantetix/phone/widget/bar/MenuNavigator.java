/*
 * Looks up a menu by page tag and arguments, optionally requiring data, then navigates to it with
 * an action code and chooses whether to add the step to the back stack.
 */
package net.lantetix.phone.widget.bar;

import android.os.Bundle;

import net.lantetix.phone.mvp.data.bean.MenuBean;

public interface MenuNavigator {

    MenuBean findMenu(final String pageTag, final Bundle args, final boolean requireData);

    void navigate(final int action, MenuBean responder, final Bundle args, final boolean addToBackStack);

}
