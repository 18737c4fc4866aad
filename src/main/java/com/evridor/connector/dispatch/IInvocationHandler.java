package com.evridor.connector.dispatch;

/**
 * The application's invocation handler, kept by NBDispatcher (set/getAppInvocationHandler).
 */
public interface IInvocationHandler {
}
