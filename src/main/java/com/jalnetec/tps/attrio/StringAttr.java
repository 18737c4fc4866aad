/*
 * Adds nothing to AttrStrings; its UTF-8 string accessors work under this name.
 */
package com.jalnetec.tps.attrio;

public class StringAttr extends AttrStrings {
}
