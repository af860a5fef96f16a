package net.lantetix.phone.mvp.model

/**
 * A gate that allows the first index only when it is a multiple of [step], and afterwards only
 * indices that lie outside the range around the last allowed index.
 * For this implementation, 3 is set as the default step.
 */
internal class EveryNthGate(
    logTag: String
) : BaseModel(logTag), AdGate {

    private val step: Int = 3
    private var lastIndex: Int = -1

    override fun isAllowed(index: Int): Boolean {
        if (lastIndex == -1) {
            if (index % step != 0) {
                return false // first index must be a multiple of step
            }
        } else {
            val lower = if (lastIndex < step) 0 else lastIndex - step
            val upper = lastIndex + step - 1
            // With lastIndex 6 and step 3 this rejects 4..8, so 3 and 9 still pass. The lower
            // bound is clamped at 0 near the start.
            if (index in (lower + 1)..upper) {
                return false // within locked ranges
            }
        }

        lastIndex = index
        return true
    }
}
