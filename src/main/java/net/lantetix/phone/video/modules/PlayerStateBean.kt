/*
 * Serializable snapshot of position, play state and ids used by restoreState.
 */
package net.lantetix.phone.video.modules

import java.io.Serializable

class PlayerStateBean : Serializable {

    var id: Long = 0

    var contentPosition: Long = 0

    var isPlaying: Boolean = false

    var backupId: Long = 0
}
