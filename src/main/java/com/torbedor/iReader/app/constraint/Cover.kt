/*
 * Singleton overriding only soft; every other member comes unchanged from ConstraintColorImpl.
 */
package com.torbedor.iReader.app.constraint

internal object Cover: ConstraintColorImpl(){
    override val soft get() = 134217728
}
