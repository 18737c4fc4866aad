package com.jalnetec.nb;

/**
 * A thread that carries one network exchange (SendThread posts one HTTP request on it).
 */
public abstract class NetworkTask extends NBThread {
}
