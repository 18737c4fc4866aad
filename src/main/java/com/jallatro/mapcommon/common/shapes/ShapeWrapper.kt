/*
 * Pairs an untyped shape object with a mutable integer id that defaults to -1.
 */
package com.jallatro.mapcommon.common.shapes

data class ShapeWrapper(val shape: Any, var id: Int = -1)
