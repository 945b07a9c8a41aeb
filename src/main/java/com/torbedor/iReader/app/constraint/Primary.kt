/*
 * Singleton giving constant integers for color and soft, replacing ConstraintColorImpl's members.
 */
package com.torbedor.iReader.app.constraint

internal object Primary: ConstraintColorImpl(){
    override val color get() = -10386
    override val soft get() = 654301038
}
