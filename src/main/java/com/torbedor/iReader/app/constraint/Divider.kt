/*
 * Singleton overriding only color; remaining members are inherited unchanged from
 * ConstraintColorImpl.
 */
package com.torbedor.iReader.app.constraint

internal object Divider: ConstraintColorImpl(){
    override val color get() = 137573171
}
