/*
 * Message-less UnpackError subclass that adds nothing to its parent class.
 */
package com.jalnetec.tps;

public class MissingTemplateError extends UnpackError {
}
