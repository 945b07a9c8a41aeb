/*
 * Singleton overriding color and soft with constant integers returned on every read.
 */
package com.torbedor.iReader.app.constraint

internal object Background: ConstraintColorImpl(){
    override val color get() = -1
    override val soft get() = -657931
}
