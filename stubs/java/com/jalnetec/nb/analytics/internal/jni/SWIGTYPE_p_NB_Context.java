// Stand-in for the native analytics library's Java wrapper (not served): the opaque handle of the native SDK context
// (NB_Context*) that AnalyticsEngine.GetInstance takes.
package com.jalnetec.nb.analytics.internal.jni;

public class SWIGTYPE_p_NB_Context {
  final long cPtr;

  public SWIGTYPE_p_NB_Context(long cPtr, boolean futureUse) { this.cPtr = cPtr; }
}
