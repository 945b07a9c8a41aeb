/*
 * Singleton returning fixed integers for color and soft, overriding ConstraintColorImpl's members.
 */
package com.torbedor.iReader.app.constraint

internal object Accent : ConstraintColorImpl() {
    override val color : Int
        get() = -28659
    override val soft : Int
        get() = 654282765
}
