/*
 * Shape filter that accepts every ShapeWrapper, returning true without inspecting it.
 */
package com.jallatro.comtechmap

import com.jallatro.mapcommon.common.shapes.ShapeWrapper

object AcceptAllShapeFilter: ((ShapeWrapper) -> Boolean) {
  override fun invoke(it: ShapeWrapper) = true
}
