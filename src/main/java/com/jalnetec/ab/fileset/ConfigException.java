/*
 * A checked exception that carries only a message; callers must catch or declare it.
 */
package com.jalnetec.ab.fileset;

public class ConfigException extends Exception {
    public ConfigException(String message) {
        super(message);
    }
}
