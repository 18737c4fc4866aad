/*
 * Declares nine double-valued math operations for an implementing class to supply: exponential,
 * logarithms, power, hyperbolic sine and inverse trigonometry.
 */
package evridor.sdk;

/**
 * This interface declares several mathematics functions.  
 */
public interface MathFunctions {
	double exp(double value);
	double log(double value);
	double log10(double value);
	double pow(double base, double exponent);
	double sinh(double value);
	double asin(double value);
	double acos(double value);
	double atan(double value);
	double atan2(double a, double b);
}
