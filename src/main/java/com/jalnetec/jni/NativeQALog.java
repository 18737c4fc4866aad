/*
 * Declares native methods that create a native QA log from a pointer and write byte buffers to it.
 */
package com.jalnetec.jni;

public class NativeQALog {
    private long nativePtr;
    
    public native void writeBuffer(byte[] buffer);
    public native void createNativeQALog(long ptr);
}
