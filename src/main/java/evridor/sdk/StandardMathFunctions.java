/*
 * Implements MathFunctions by passing every call straight to the matching java.lang.Math method
 * with no extra checks, so NaN, infinities and domain errors follow Math's own rules; for example,
 * acos(2) returns NaN and log(0) returns negative infinity.
 */
package evridor.sdk;

public class StandardMathFunctions implements MathFunctions {
   @Override
   public double acos(double x) {
      return Math.acos(x);
   }

   @Override
   public double asin(double x) {
      return Math.asin(x);
   }

   @Override
   public double atan(double x) {
      return Math.atan(x);
   }

   @Override
   public double atan2(double y, double x) {
      return Math.atan2(y, x);
   }

   @Override
   public double exp(double x) {
      return Math.exp(x);
   }

   @Override
   public double log(double x) {
      return Math.log(x);
   }

   @Override
   public double log10(double x) {
      return Math.log10(x);
   }

   @Override
   public double pow(double x, double y) {
      return Math.pow(x, y);
   }

   @Override
   public double sinh(double x) {
      return Math.sinh(x);
   }
}
