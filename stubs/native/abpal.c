/* Stand-in for libabpal, loaded by com.evridor.common.jni.NativeNBContext: no natives of its own (see nbpal.c). */
