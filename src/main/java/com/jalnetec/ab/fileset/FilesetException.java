/*
 * A checked exception that carries only a message; callers must catch or declare it.
 */
package com.jalnetec.ab.fileset;

public class FilesetException extends Exception {
    public FilesetException(String message) {
        super(message);
    }
}
