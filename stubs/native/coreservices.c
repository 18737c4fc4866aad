/* Stand-in for libcoreservices, loaded by com.evridor.common.jni.NativeNBContext: no natives of its own (see nbpal.c). */
