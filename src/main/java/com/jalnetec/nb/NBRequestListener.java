package com.jalnetec.nb;

/**
 * The RequestListener a public request reports to.
 */
public interface NBRequestListener extends RequestListener {
}
