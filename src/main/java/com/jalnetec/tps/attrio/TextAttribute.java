/*
 * Adds nothing to AttrStrings; its UTF-8 string accessors are reachable under this name.
 */
package com.jalnetec.tps.attrio;

public class TextAttribute extends AttrStrings {
}
