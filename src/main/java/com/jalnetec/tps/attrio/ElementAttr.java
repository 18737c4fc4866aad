/*
 * Adds nothing to AttrChild; its static child lookups work under this name.
 */
package com.jalnetec.tps.attrio;

public class ElementAttr extends AttrChild {
}
