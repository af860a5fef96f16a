package net.lantetix.phone.extension.optional

/**
 * Runs block with the receiver when it is not null; the result tells elseRunError whether it ran.
 */
inline fun <T : Any> T?.whenNotNull(block: (T) -> Unit): Boolean {
    if (this == null) {
        return false
    }
    block(this)
    return true
}

/**
 * Runs block only when the preceding whenNotNull found a null receiver.
 */
inline fun Boolean.elseRunError(block: () -> Unit) {
    if (!this) {
        block()
    }
}
