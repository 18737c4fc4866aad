/*
 * Adds nothing to AttrChild; child lookups and presence tests work under this name.
 */
package com.jalnetec.tps.attrio;

public class ElementAttrIO extends AttrChild {
}
