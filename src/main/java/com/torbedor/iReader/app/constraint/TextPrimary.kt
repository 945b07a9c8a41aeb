/*
 * Singleton overriding soft and strong, which repeat Text's weak and strong values.
 */
package com.torbedor.iReader.app.constraint

internal object TextPrimary : ConstraintColorImpl() {
	override val soft get() = 1295201075
	override val strong get() = -14540254
}
