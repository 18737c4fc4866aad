/*
 * Immutable complex number with double real and imaginary parts, where every operation returns a
 * new instance. The trigonometric methods are built on real exp, sin, cos and sinh helpers, and
 * tan and divide reuse sin, cos, multiply and reciprocal.
 */
package evridor.sdk;

public class Complex
{

    private final double real;
    private final double imag;

    public Complex(double re, double im)
    {
        real = re;
        imag = im;
    }

    public static Complex add(Complex left, Complex right)
    {
        return new Complex(left.real + right.real, left.imag + right.imag);
    }

    public Complex add(Complex complex)
    {
        return new Complex(real + complex.real, imag + complex.imag);
    }

    public double getReal()
    {
        return real;
    }

    public double getImag()
    {
        return imag;
    }

    public Complex exp()
    {
        return new Complex(MathUtil.exp(real) * Math.cos(imag), MathUtil.exp(real) * Math.sin(imag));
    }

    public Complex sin()
    {
        // Uses sin(a+bi) = sin a·cosh b + i·cos a·sinh b, with cosh b computed inline as (e^b +
        // e^-b)/2; for 0+1i the real part is 0 and the imaginary part is sinh 1.
        return new Complex(Math.sin(real) * (MathUtil.exp(imag) + MathUtil.exp(-imag)) / 2.0D, Math.cos(real) * MathUtil.sinh(imag));
    }

    public Complex cos()
    {
        // Uses cos(a+bi) = cos a·cosh b − i·sin a·sinh b, with the same inline cosh.
        return new Complex(Math.cos(real) * (MathUtil.exp(imag) + MathUtil.exp(-imag)) / 2.0D, -Math.sin(real) * MathUtil.sinh(imag));
    }

    public Complex tan()
    {
        return sin().divide(cos());
    }

    public double abs()
    {
        return Math.sqrt(real * real + imag * imag);
    }

    public double arg()
    {
        return MathUtil.atan2(imag, real);
    }

    public Complex conjugate()
    {
        return new Complex(real, -imag);
    }

    /**
     * Computes (a − bi)/(a²+b²); for 3+4i the norm is 25, giving 0.12 − 0.16i, and for zero both
     * parts divide 0 by 0 and become NaN.
     */
    public Complex reciprocal()
    {
        double norm = real * real + imag * imag;
        return new Complex(real / norm, -imag / norm);
    }

    public Complex subtract(Complex complex)
    {
        return new Complex(real - complex.real, imag - complex.imag);
    }

    public Complex scale(double factor)
    {
        return new Complex(real * factor, imag * factor);
    }

    public Complex multiply(Complex complex)
    {
        double re1 = real;
        double re2 = complex.real;
        double im1 = imag;
        double im2 = complex.imag;
        // For example, (1+2i)(3+4i) = (3−8) + (4+6)i = −5+10i.
        return new Complex(re1 * re2 - im1 * im2, real * complex.imag + imag * complex.real);
    }

    public Complex divide(Complex complex)
    {
        return multiply(complex.reciprocal());
    }

    @Override
    public String toString()
    {
        // The zero checks run first, so 0+0i prints "0.0" and 0+2i prints "2.0i". A negative
        // imaginary part is printed with its sign flipped after " - ", as in "1.0 - 2.0i".
        StringBuilder text;
        if (imag == 0.0D)
        {
            text = new StringBuilder();
            text.append(real).append("");
            return text.toString();
        }
        if (real == 0.0D)
        {
            text = new StringBuilder();
            text.append(imag).append("i");
            return text.toString();
        }
        if (imag < 0.0D)
        {
            text = new StringBuilder();
            text.append(real).append(" - ").append(-imag).append("i");
            return text.toString();
        } else
        {
            text = new StringBuilder();
            text.append(real).append(" + ").append(imag).append("i");
            return text.toString();
        }
    }
}
