/*
 * Declares no members, so implementing it adds nothing to a class.
 */
package net.lantetix.phone.mvp.view;

public interface ViewContract {
}
