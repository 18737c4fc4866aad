package com.jallatro.trafficcarma.data;

import java.io.Serializable;

/**
 * A server response whose payload is under "data".
 */
public class WrappedResponse<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    public T data;
}
