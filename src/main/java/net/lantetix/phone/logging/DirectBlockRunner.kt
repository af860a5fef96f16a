package net.lantetix.phone.logging

/**
 * The stateless block runner that executes the block directly.
 */
class DirectBlockRunner : BlockRunner {

    override fun run(block: () -> Unit) {
        // Runs synchronously on the calling thread, and exceptions propagate to the caller.
        block()
    }
}
