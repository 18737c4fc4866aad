/*
 * Adds nothing to AttrChild; first-child lookup and presence tests work under this name.
 */
package com.jalnetec.tps.attrio;

public class ChildAttribute extends AttrChild {
}
