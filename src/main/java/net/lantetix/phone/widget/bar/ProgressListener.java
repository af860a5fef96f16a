/*
 * Receives the playback position in seconds together with a play count.
 */
package net.lantetix.phone.widget.bar;

public interface ProgressListener {

    void onProgress(final long positionSec, final int playCount);

}
