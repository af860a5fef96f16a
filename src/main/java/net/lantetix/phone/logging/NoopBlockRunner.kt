package net.lantetix.phone.logging

/**
 * The stateless block runner that do nothing.
 */
class NoopBlockRunner : BlockRunner {

    /**
     * Drops the block, so its side effects never happen.
     */
    override fun run(block: () -> Unit) {
        // Do nothing
    }
}
