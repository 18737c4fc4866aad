package com.jalnetec.nb.navigation.internal;

/**
 * Plain field holder with no behaviour; every field starts at 0.0.
 */
class RouteMetrics {

    double metric1;
    double metric2;
    double metric3;
    double metric4;
    double metric5;
    double metric6;
    double metric7;
    double metric8;
    double metric9;
    double metric10;
    double metric11;
    double metric12;
    double metric13;
    double metric14;
}
