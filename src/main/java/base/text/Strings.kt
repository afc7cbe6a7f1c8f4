/*
 * Extension functions that search a CharSequence for a char, any of several chars, or a
 * subsequence, optionally ignoring case. When the receiver is a String and case matters, each
 * public search goes straight to java.lang.String.indexOf. Otherwise it scans position by
 * position, and indexOfSequence tests each candidate start through regionMatchesAt.
 */
package base.text

public fun CharSequence.lastPosition(): Int = length - 1

public fun CharSequence.regionMatchesAt(thisOffset: Int , other: CharSequence , otherOffset: Int , length: Int , ignoreCase: Boolean): Boolean {
    // Rejects negative offsets and any region that would run past the end of either sequence, so
    // the loop never indexes out of range; for example, length 3 on "abc" at thisOffset 1 fails
    // because 1 > 3 - 3.
    if (otherOffset < 0 || thisOffset < 0 || thisOffset > this.length - length || otherOffset > other.length - length) {
        return false
    }

    for (index in 0..length - 1) {
        if (!this[thisOffset + index].equals(other[otherOffset + index] , ignoreCase))
            return false;
    }
    return true;
}

public fun CharSequence.indexOfAny(chars: CharArray , startIndex: Int , ignoreCase: Boolean): Int {
    if (!ignoreCase && chars.size == 1 && this is String) {
        val char = chars.single()
        return (this as java.lang.String).indexOf(char.code , startIndex)
    } else {
        var start = startIndex.coerceAtLeast(0)

        val lastPos = this.lastPosition()
        // A start beyond the last position gives an empty range, so the scan falls through to -1.
        for (index in start..lastPos) {
            val ch = this[index]
            if (chars.any { it.equals(ch , ignoreCase) }) return index
        }
    }

    return -1;
}

public fun CharSequence.indexOfChar(char: Char , startIndex: Int = 0 , ignoreCase: Boolean = false): Int =
        if (!ignoreCase && this is String) (this as java.lang.String).indexOf(char.code , startIndex) else this.indexOfAny(charArrayOf(char) , startIndex , ignoreCase)


// Walks forward over startIndex..endIndex, or backward from startIndex down to endIndex when last is set.
private fun CharSequence.indexOfSequence(other: CharSequence , startIndex: Int , endIndex: Int , ignoreCase: Boolean , last: Boolean = false): Int {
    // Bounds are clamped rather than rejected, so a backward search from 10 on a 5-char receiver
    // begins at 4.
    val indicesRange = if (!last) startIndex.coerceAtLeast(0)..endIndex.coerceAtMost(this.length) else startIndex.coerceAtMost(this.lastPosition()) downTo endIndex.coerceAtLeast(0)

    if (this is String && other is String) {
        for (index in indicesRange) {
            // With both values smart-cast to String, the String overload of regionMatchesAt is
            // chosen, which hands the comparison to java.lang.String.regionMatches.
            if (other.regionMatchesAt(0 , this , index , other.length , ignoreCase)) {
                return index
            }
        }
    } else {
        for (index in indicesRange) {
            if (other.regionMatchesAt(0 , this , index , other.length , ignoreCase)) {
                return index
            }
        }
    }
    return -1
}

public fun CharSequence.indexOfString(string: String , startIndex: Int = 0 , ignoreCase: Boolean = false): Int =
        if (!ignoreCase && this is String) (this as java.lang.String).indexOf(string , startIndex) else indexOfSequence(string , startIndex , endIndex = this.length , ignoreCase = ignoreCase)

public fun CharSequence.containsSequence(other: CharSequence , ignoreCase: Boolean): Boolean =
        if (other is String)
            this.indexOfString(other , ignoreCase = ignoreCase) >= 0
        else
            indexOfSequence(other , 0 , this.length , ignoreCase) >= 0
