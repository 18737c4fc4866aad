/*
 * Adds nothing to AttrStrings; its string readers and writers work under this name.
 */
package com.jalnetec.tps.attrio;

public class StringAttribute extends AttrStrings {
}
