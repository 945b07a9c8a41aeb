/*
 * Singleton that overrides nothing, so every member is ConstraintColorImpl's own.
 */
package com.torbedor.iReader.app.constraint

internal object TextAccent : ConstraintColorImpl(){

}
