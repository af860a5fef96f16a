package net.lantetix.phone.logging

/**
 * Interface for running a block differently. For example, execute a block directly or
 * ignore it.
 */
interface BlockRunner {

    /**
     * Implementations decide whether block runs, so callers cannot assume it executed.
     */
    fun run(block: () -> Unit)
}
