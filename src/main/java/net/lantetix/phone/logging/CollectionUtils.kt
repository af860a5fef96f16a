/*
 * Converts a nullable collection to an ArrayList, returning the same instance when it already is
 * one and otherwise a copy; null stays null.
 */
package net.lantetix.phone.logging

/**
 * 轉換成指定的ArrayList型別。如果是ArrayList型別，則型別轉換；否則，使用建構式轉換。
 */
@Suppress("UNCHECKED_CAST")
fun <T> Collection<T>?.toArrayList(): ArrayList<T>? {
    if (this == null) {
        return null
    }

    var thisArrayList = this as? ArrayList<T>
    if ( thisArrayList == null ) {
        thisArrayList = ArrayList(this)
    }
    return thisArrayList
}
