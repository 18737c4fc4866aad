/*
 * Lets a type expose its id, of type I, through getId.
 */
package com.jallatro.trafficcarma.data;

public interface IIdentifiable<I> {
    I getId();
}
