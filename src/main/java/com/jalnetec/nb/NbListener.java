package com.jalnetec.nb;

/**
 * Base of the SDK's listener interfaces; each one adds its own callbacks.
 */
public interface NbListener {
}
