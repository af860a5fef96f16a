/*
 * Supplies an OrientationDetector from the video modules package.
 */
package net.lantetix.phone.widget.bar;

import net.lantetix.phone.video.modules.OrientationDetector;

public interface VideoProvider {

    OrientationDetector getOrientationDetector();

}
