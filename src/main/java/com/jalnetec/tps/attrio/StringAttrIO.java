/*
 * Adds nothing to AttrStrings; string and byte accessors are reachable under this name.
 */
package com.jalnetec.tps.attrio;

public class StringAttrIO extends AttrStrings {
}
