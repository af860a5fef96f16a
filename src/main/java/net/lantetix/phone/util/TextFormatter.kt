package net.lantetix.phone.util

/**
 * Text helpers of the legacy member screens.
 */
class TextFormatter {
    companion object {
        /**
         * The items as a numbered list, one per line ("1. first\n2. second").
         */
        fun formatList(items: Array<String>): String =
                items.mapIndexed { i, item -> "${i + 1}. $item" }.joinToString("\n")
    }
}
