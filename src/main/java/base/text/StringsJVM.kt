/*
 * Case-aware String helpers that forward to java.lang.String.regionMatches or startsWith, picking
 * the overload by ignoreCase; a case-insensitive startsWith compares the whole prefix from offset
 * 0 of both strings.
 */
package base.text

public fun String.regionMatchesAt(
    thisOffset: Int ,
    other: String ,
    otherOffset: Int ,
    length: Int ,
    ignoreCase: Boolean): Boolean =
    if (!ignoreCase) (this as java.lang.String).regionMatches(thisOffset , other , otherOffset , length)
    else (this as java.lang.String).regionMatches(ignoreCase , thisOffset , other , otherOffset , length)

public fun String.startsWith(prefix: String , ignoreCase: Boolean = false): Boolean {
    if (!ignoreCase)
        return (this as java.lang.String).startsWith(prefix)
    else
        return this.regionMatchesAt(0 , prefix , 0 , prefix.length , ignoreCase)
}
