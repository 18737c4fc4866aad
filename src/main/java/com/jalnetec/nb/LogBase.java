package com.jalnetec.nb;

/**
 * The SDK context under the name most factories take; every LogBase is an NBContext.
 */
public interface LogBase extends NBContext {
}
