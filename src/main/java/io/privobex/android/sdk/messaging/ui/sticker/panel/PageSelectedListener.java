/*
 * Receives the position of the page that became selected.
 */
package io.privobex.android.sdk.messaging.ui.sticker.panel;

interface PageSelectedListener {
    void onPageSelected(int position);
}
