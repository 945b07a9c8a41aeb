/*
 * Singleton that overrides color, weak, soft and strong, each with a constant integer.
 */
package com.torbedor.iReader.app.constraint

internal object Text: ConstraintColorImpl(){
    override val color get() = -1087163597
    override val weak get() = 1295201075
    override val soft get() = -2144128205
    override val strong get() = -14540254
}
