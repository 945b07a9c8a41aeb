package com.torbedor.iReader.app.constraint

/**
 * The base of the theme's colour sets: a main [color] and its shades. A set overrides the members
 * it has its own value for; the rest follow its [color] with a fixed alpha.
 */
internal open class ConstraintColorImpl {
    open val color: Int
        get() = 0xFF333333.toInt()
    open val soft: Int
        get() = withAlpha(color, 0x26)
    open val weak: Int
        get() = withAlpha(color, 0x4D)
    open val strong: Int
        get() = withAlpha(color, 0xFF)

    private fun withAlpha(argb: Int, alpha: Int): Int = (argb and 0x00FFFFFF) or (alpha shl 24)
}
