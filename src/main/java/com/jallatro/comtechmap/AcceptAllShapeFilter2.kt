/*
 * Accepts every ShapeWrapper unconditionally, exactly like the other accept-all shape filter.
 */
package com.jallatro.comtechmap

import com.jallatro.mapcommon.common.shapes.ShapeWrapper

object AcceptAllShapeFilter2: ((ShapeWrapper) -> Boolean) {
  override fun invoke(it: ShapeWrapper) = true
}
