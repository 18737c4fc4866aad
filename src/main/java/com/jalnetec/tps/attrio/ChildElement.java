/*
 * Adds nothing to AttrChild; its child lookups are reachable under this name.
 */
package com.jalnetec.tps.attrio;

public class ChildElement extends AttrChild {
}
