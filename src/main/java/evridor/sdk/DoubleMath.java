/*
 * Computes inverse trigonometric functions, exponentials, logarithms, powers and sinh in pure Java
 * by working directly on the IEEE 754 bit fields of a double. Four private helpers split a double
 * into its 32-bit high word (sign, exponent and top mantissa bits) and low word, and rebuild it.
 * The functions use these to classify input by comparing the high word against thresholds, and to
 * scale results by adding to the exponent field. Each function reduces its argument to a small
 * range, evaluates a polynomial or rational approximation with the constants below, then adds back
 * high and low parts of pi/2, pi, ln 2 or a table angle. Several build on others: asin and atan2
 * call atan, pow calls exp and log, log10 divides log, and sinh uses expm1 or exp; only static
 * constants are shared, so calls can come in any order.
 */
package evridor.sdk;

public class DoubleMath
    implements MathFunctions
{

    /**
     * Where a quantity is split into a HI and LO pair (ln 2, pi/2, pi), the sum of the pair is
     * more precise than one double, and the code adds the LO part in a separate step so its bits
     * are not rounded away.
     */
    static final double PI = 3.1415926535897931D;
    static final double LN2_LO = 1.9082149292705877E-010D;
    static final double TWO_54 = 1.8014398509481984E+016D;
    static final double LG1 = 0.66666666666667351D;
    static final double LG2 = 0.3999999999940942D;
    static final double LG3 = 0.28571428743662391D;
    static final double LG4 = 0.22222198432149784D;
    static final double LG5 = 0.18183572161618051D;
    static final double LG6 = 0.15313837699209373D;
    static final double LG7 = 0.14798198605116586D;
    static final double ZERO = 0D;
    static final double LN10 = 2.302585092994046D;
    static final double TWO_M1000 = 9.3326361850321888E-302D;
    static final double EXP_OVERFLOW = 709.78271289338397D;
    static final double EXP_UNDERFLOW = -745.13321910194111D;
    static final double INV_LN2 = 1.4426950408889634D;
    static final double P1 = 0.16666666666666602D;
    static final double P2 = -0.0027777777777015593D;
    static final double P3 = 6.6137563214379343E-005D;
    static final double P4 = -1.6533902205465252E-006D;
    static final double P5 = 4.1381367970572385E-008D;
    static final double TINY = 1E-300D;
    static final double TAYLOR_C1 = -0.03333333333333313D;
    static final double TAYLOR_C2 = 0.0015873015872548146D;
    static final double BIG_1E300 = 1E+300D;
    static final double PI_2 = 1.5707963267948966D;
    static final double PI_2_LO = 6.1232339957367658E-017D;
    static final double ONE_SIXTH = 0.16666666666666666D;
    static final double PS1 = -0.32556581862240089D;
    static final double PS2 = 0.20121253213486293D;
    static final double PS3 = -0.040055534500679411D;
    static final double PS4 = 0.00079153499428981451D;
    static final double PS5 = 3.4793310759602118E-005D;
    static final double QS1 = -2.4033949117344139D;
    static final double QS2 = 2.0209457602335057D;
    static final double QS3 = -0.68828397160545328D;
    static final double QS4 = 0.077038150555901938D;
    static final double TINY_B = 1E-300D;
    static final double ZERO_B = 0D;
    static final double PI_4 = 0.78539816339744828D;
    static final double PI_2_B = 1.5707963267948966D;
    static final double PI_B = 3.1415926535897931D;
    static final double PI_LO = 1.2246467991473532E-016D;
    static final double PI_2_C = 1.5707963267948966D;
    static final double NAN = (0.0D / 0.0D);
    static final double ONE = 1D;
    static final double HUGE_1E307 = 1E+307D;
    static final double LN2_HI = 0.69314718036912382D;
    static final double TAYLOR_C3 = -7.9365075786748901E-005D;
    static final double TAYLOR_C4 = 4.008217827329362E-006D;
    static final double TAYLOR_C5 = -2.0109921818362437E-007D;
    /**
     * Angles for atan's four reduction points (arguments 0.5, 1, 1.5 and infinity): ATAN_HI[k] +
     * ATAN_LO[k] is the atan of that point, and k is the byte0 case chosen in atan.
     */
    static final double ATAN_HI[] = {
        0.46364760900080609D, 0.78539816339744828D, 0.98279372324732905D, 1.5707963267948966D
    };
    static final double ATAN_LO[] = {
        2.2698777452961687E-017D, 3.061616997868383E-017D, 1.3903311031230998E-017D, 6.123233995736766E-017D
    };
    /**
     * Coefficients of atan's odd series on the reduced argument; atan evaluates the even-index and
     * odd-index entries as two separate polynomials in d^4 and adds them.
     */
    static final double ATAN_COEF[] = {
        0.33333333333332931D, -0.19999999999876483D, 0.14285714272503466D, -0.11111110405462356D, 0.090908871334365063D, -0.076918762050448304D, 0.066610731373875307D, -0.058335701337905735D, 
        0.049768779946159324D, -0.036531572744216916D, 0.016285820115365782D
    };
    /**
     * Indexed by the sign bit (0 positive, 1 negative), so that casting INV_LN2*x plus this half
     * to int rounds to the nearest integer instead of truncating toward zero.
     */
    static final double HALF_SIGNED[] = {
        0.5D, -0.5D
    };
    /**
     * Indexed by the sign bit, so exp can subtract plus or minus ln 2 without a branch.
     */
    static final double LN2_HI_SIGNED[] = {
        0.69314718036912382D, -0.69314718036912382D
    };
    static final double LN2_LO_SIGNED[] = {
        1.9082149292705877E-010D, -1.9082149292705877E-010D
    };

    public DoubleMath()
    {
    }

    /**
     * Replaces the upper 32 bits (sign, exponent, top 20 mantissa bits) with i and keeps the low
     * 32; callers scale by powers of two by adding k << 20 to the old high word.
     */
    private static double setHighWord(double d, int i)
    {
        return Double.longBitsToDouble(Double.doubleToLongBits(d) & 0xffffffffL | (long)i << 32);
    }

    /**
     * setLowWord(x, 0) cuts x to about 21 significant bits, so squaring the result is exact in
     * double precision.
     */
    private static double setLowWord(double d, int i)
    {
        return Double.longBitsToDouble(Double.doubleToLongBits(d) & 0xffffffff00000000L | (long)i & 0xffffffffL);
    }

    /**
     * The arithmetic shift keeps the sign, so the result is negative exactly when d's sign bit is
     * set; callers use l > 0 or l < 0 as the sign test and mask with 0x7fffffff for the magnitude.
     */
    private static long getHighWord(double d)
    {
        return (Double.doubleToLongBits(d) >> 32) & 0xffffffffffffffffL;
    }

    /**
     * Always in the range 0 to 2^32 - 1.
     */
    private static long getLowWord(double d)
    {
        return Double.doubleToLongBits(d) & 0xffffffffL;
    }

    @Override
    public double acos(double d)
    {
        // 0x3ff00000 is the high word of 1.0 and 0x3fe00000 that of 0.5; i is |d|'s high word.
        long l = getHighWord(d);
        int i = (int)(l & 0x7fffffff);
        if(i >= 0x3ff00000)
        {
            // Exactly plus or minus 1 gives 0 or pi; larger magnitudes, infinity and NaN give NaN.
            if(((long)(i - 0x3ff00000) | getLowWord(d)) == 0L)
            {
                if(l > 0L)
                    return 0D;
                else
                    return 3.1415926535897931D;
            } else
            {
                return NAN;
            }
        }
        if(i < 0x3fe00000)
        {
            // For magnitudes this small, pi/2 - d rounds to pi/2.
            if(i <= 0x3c600000)
                return 1.5707963267948966D;
        } else
        if(i >= 0x3ff00000)
        {
            if(((long)(i - 0x3ff00000) | getLowWord(d)) == 0L)
            {
                if(l > 0L)
                    return 0D;
                else
                    return 3.1415926535897931D;
            } else
            {
                return NAN;
            }
        }
        // For 0.5 <= |d| < 1 the half-angle identity applies: with z = (1 - |d|)/2, acos(|d|) =
        // 2*asin(sqrt(z)), and asin(s) is s + s*z*P(z)/Q(z) with the PS and QS coefficients.
        if(i >= 0x3fe00000)
            if(l < 0L)
            {
                // Negative d uses acos(d) = pi - 2*asin(sqrt((1 + d)/2)); for example d = -0.5
                // gives z = 0.25, root 0.5, asin(0.5) = pi/6, result pi - pi/3 = 2pi/3.
                double d1 = (d + 1D) * 0.5D;
                double d4 = Math.sqrt(d1);
                return 3.1415926535897931D - (d4 + (((((((PS5 * d1 + PS4) * d1 + PS3) * d1 + PS2) * d1 + PS1) * d1 + ONE_SIXTH) * d1) / ((((QS4 * d1 + QS3) * d1 + QS2) * d1 + QS1) * d1 + 1D) * d4 - PI_2_LO)) * 2D;
            } else
            {
                double d2 = (1.0D - d) * 0.5D;
                double d5 = Math.sqrt(d2);
                // The root is split into d6, with its low word zeroed, plus the correction (z -
                // d6^2)/(d5 + d6); because d6*d6 is exact, the sum keeps bits a plain sqrt would
                // lose.
                double d6 = setLowWord(d5, 0);
                return (d6 + ((((((PS5 * d2 + PS4) * d2 + PS3) * d2 + PS2) * d2 + PS1) * d2 + ONE_SIXTH) * d2 / (d2 * (((QS4 * d2 + QS3) * d2 + QS2) * d2 + QS1) + 1D) * d5 + (d2 - d6 * d6) / (d5 + d6))) * 2D;
            }
        if(i <= 0x3c600000)
            return 1.5707963267948966D;
        // For |d| < 0.5: pi/2 - d minus a rational correction, with PI_2_LO restoring the low bits
        // of pi/2. The small terms are summed first, so those bits are not rounded away.
        double d3 = d * d;
        return 1.5707963267948966D - (d - (PI_2_LO - d * ((((((PS5 * d3 + PS4) * d3 + PS3) * d3 + PS2) * d3 + PS1) * d3 + ONE_SIXTH) * d3 / (d3 * (((QS4 * d3 + QS3) * d3 + QS2) * d3 + QS1) + 1D))));
    }

    @Override
    public double asin(double d)
    {
        // Works on |d| and negates at the end, since asin is odd; NaN passes through to a NaN
        // result.
        byte byte0 = 0;
        if(d < 0.0D)
        {
            byte0 = 1;
            d = -d;
        }
        if(d > 1.0D)
            return NAN;
        // Uses asin(x) = atan(x/sqrt(1 - x^2)); above 0.7 the form pi/2 - atan(sqrt(1 - x^2)/x)
        // keeps the quotient small and turns x = 1 into pi/2 - atan(0). Example x = 0.5:
        // atan(0.5/0.866) = atan(0.577), about pi/6.
        double d3 = Math.sqrt(1.0D - d * d);
        double d1;
        if(d > 0.69999999999999996D)
            d1 = 1.5707963267948966D - atan(d3 / d);
        else
            d1 = atan(d / d3);
        if(byte0 > 0)
            return -d1;
        else
            return d1;
    }

    @Override
    public double atan(double d)
    {
        long l = getHighWord(d);
        long l1 = 0x7fffffffL & l;
        // At these magnitudes the result is plus or minus pi/2; a NaN (high word above the
        // infinity pattern, or equal with a nonzero low word) is returned as d + d.
        if(l1 >= 0x44100000L)
        {
            long l2 = getLowWord(d);
            if(l1 > 0x7ff00000L || l1 == 0x7ff00000L && l2 != 0L)
                return d + d;
            if(l > 0L)
                return ATAN_HI[3] + ATAN_LO[3];
            else
                return -ATAN_HI[3] - ATAN_LO[3];
        }
        byte byte0;
        if(l1 < 0x3fdc0000L)
        {
            // For tiny d, atan(d) equals d in double precision; 1E+300 + d is always above 1 here,
            // so d is returned.
            if(l1 < 0x3e200000L && 1E+300D + d > 1.0D)
                return d;
            // byte0 = -1 means no reduction: the series is applied to d directly.
            byte0 = -1;
        } else
        {
            // Other ranges take |d| and pick a table point c, mapping d to (d - c)/(1 + c*d) so
            // that atan(d) = atan(c) + atan(reduced); for c = infinity this becomes -1/d. Example
            // d = 1: byte0 = 1, reduced value 0, result ATAN_HI[1] + ATAN_LO[1] = pi/4.
            d = Math.abs(d);
            if(l1 < 0x3ff30000L)
                if(l1 < 0x3fe60000L)
                {
                    byte0 = 0;
                    d = (2D * d - 1.0D) / (2D + d);
                } else
                {
                    byte0 = 1;
                    d = (d - 1.0D) / (d + 1.0D);
                }
            else
            if(l1 < 0x40038000L)
            {
                byte0 = 2;
                d = (d - 1.5D) / (1.0D + 1.5D * d);
            } else
            {
                byte0 = 3;
                d = -1D / d;
            }
        }
        double d1 = d * d;
        double d2 = d1 * d1;
        // d3 collects the even-index coefficients and d4 the odd-index ones, both in powers of
        // d^4; together they give the odd series d - d*(d3 + d4).
        double d3 = d1 * (ATAN_COEF[0] + d2 * (ATAN_COEF[2] + d2 * (ATAN_COEF[4] + d2 * (ATAN_COEF[6] + d2 * (ATAN_COEF[8] + d2 * ATAN_COEF[10])))));
        double d4 = d2 * (ATAN_COEF[1] + d2 * (ATAN_COEF[3] + d2 * (ATAN_COEF[5] + d2 * (ATAN_COEF[7] + d2 * ATAN_COEF[9]))));
        if(byte0 < 0)
            return d - (d3 + d4) * d;
        // ATAN_LO is folded in before ATAN_HI so the table angle's low bits survive; the sign of
        // the original d is applied last because the reduction used |d|.
        double d5 = ATAN_HI[byte0] - ((d3 + d4) * d - ATAN_LO[byte0] - d);
        if(l < 0L)
            return -d5;
        else
            return d5;
    }

    @Override
    public double atan2(double d, double d1)
    {
        // The arguments are y (d) and x (d1); both are split into high and low words so special
        // cases can be told apart by bit pattern.
        int i = (int)getHighWord(d1);
        long l = getLowWord(d1);
        int j = i & 0x7fffffff;
        int k = (int)getHighWord(d);
        long l1 = getLowWord(d);
        int i1 = k & 0x7fffffff;
        // These two tests compare each argument's magnitude bits against the infinity pattern; a
        // value above it returns d1 + d.
        long l2 = -l | l;
        long l3 = l2 >> 31 | (long)j;
        if(l3 > 0x7ff00000L)
            return d1 + d;
        l2 = -l1 | l1;
        l3 = l2 >> 31 | (long)i1;
        if(l3 > 0x7ff00000L)
            return d1 + d;
        // x exactly 1.0 reduces to atan(y).
        if(((long)(i - 0x3ff00000) | l) == 0L)
            return atan(d);
        // Quadrant code: bit 0 is the sign of y and bit 1 the sign of x, so 0 means both
        // non-negative and 3 means both negative.
        int j1 = (k >> 31 & 1) | (i >> 30 & 2);
        // Zero y gives y itself, keeping its sign, when x is non-negative, and plus or minus pi
        // when x is negative.
        if((l1 | l3) == 0L)
            if(j1 == 0 || j1 == 1)
                return d;
            else
            if(j1 == 2)
                return 3.1415926535897931D;
            else
            if(j1 == 3)
                return -3.1415926535897931D;
        // Zero x gives plus or minus pi/2, following the sign of y.
        if((l | (long)j) == 0L)
        {
            if(k < 0)
                return -1.5707963267948966D;
            else
                return 1.5707963267948966D;
        }
        // Infinite x: with y also infinite the result is plus or minus pi/4 or 3pi/4; otherwise it
        // is plus or minus 0 or pi, by quadrant.
        if(j == 0x7ff00000)
        {
            if(i1 == 0x7ff00000)
            {
                if(j1 == 0)
                    return 0.78539816339744828D;
                if(j1 == 1)
                    return -0.78539816339744828D;
                if(j1 == 2)
                    return 2.3561944901923448D;
                if(j1 == 3)
                    return -2.3561944901923448D;
            } else
            {
                if(j1 == 0)
                    return 0D;
                if(j1 == 1)
                    return -0D;
                if(j1 == 2)
                    return 3.1415926535897931D;
                if(j1 == 3)
                    return -3.1415926535897931D;
            }
        }
        // Infinite y with finite x gives plus or minus pi/2.
        if(i1 == 0x7ff00000)
            if(k < 0)
                return -1.5707963267948966D;
            else
                return 1.5707963267948966D;
        // k1 is the difference of the binary exponents of y and x; above 60 the ratio is so large
        // that its atan is pi/2, and for negative x below -60 it is so small that 0 is used before
        // the quadrant step.
        int k1 = i1 - j >> 20;
        double d2;
        if(k1 > 60)
            d2 = 1.5707963267948966D;
        else
        if(i < 0 && k1 < -60)
            d2 = 0D;
        else
            d2 = atan(Math.abs(d / d1));
        // Moves the first-quadrant angle into the right quadrant: case 1 flips the sign bit, and
        // cases 2 and 3 reflect through pi, subtracting PI_LO first to keep pi's low bits. Example
        // y = 1, x = -1: code 2, atan(1) = pi/4, result about 3pi/4.
        switch(j1)
        {
        case 0:
            return d2;

        case 1:
            return setHighWord(d2, (int)getHighWord(d2) ^ 0x80000000);

        case 2:
            return 3.1415926535897931D - (d2 - 1.2246467991473532E-016D);

        case 3:
            return d2 - 1.2246467991473532E-016D - 3.1415926535897931D;
        }
        return d2;
    }

    /**
     * Computes e^d - 1, accurate for small d, by writing d = k*ln 2 + r, approximating e^r - 1,
     * then scaling by 2^k through the exponent field and placing the subtraction of 1 where it
     * loses least precision.
     */
    public double expm1(double d)
    {
        int i = (int)getHighWord(d);
        int j = 0x80000000 & i;
        int k = 0x7fffffff & i;
        double d3 = 0D;
        // Large magnitudes: NaN returns d + d, -infinity gives -1 and +infinity itself; positive d
        // above 709.78 overflows to infinity, and negative d this large gives -1 because e^d is
        // negligible next to 1.
        if(k >= 0x4043687a)
        {
            if(k >= 0x40862e42)
            {
                if(k >= 0x7ff00000)
                {
                    if(((long)k & 0xfffffL | getLowWord(d)) != 0L)
                        return d + d;
                    else
                        return j != 0 ? -1D : d;
                }
                if(d > 709.78271289338397D)
                    return (1.0D / 0.0D);
            }
            if(j != 0 && d + 1E-300D < 0.0D)
                return -1D;
        }
        int l;
        // In the narrow band k is plus or minus 1, with ln 2 removed as LN2_HI then LN2_LO; beyond
        // it k = round(d/ln 2) using the signed half. Afterwards d3 holds the rounding error of d1
        // - d3, so it can be folded back in later.
        if(k > 0x3fd62e42)
        {
            double d1;
            if(k < 0x3ff0a2b2)
            {
                if(j == 0)
                {
                    d1 = d - LN2_HI;
                    d3 = LN2_LO;
                    l = 1;
                } else
                {
                    d1 = d + LN2_HI;
                    d3 = -LN2_LO;
                    l = -1;
                }
            } else
            {
                l = (int)(INV_LN2 * d + HALF_SIGNED[j == 0 ? 0 : 1]);
                double d5 = l;
                d1 = d - d5 * LN2_HI;
                d3 = d5 * LN2_LO;
            }
            d = d1 - d3;
            d3 = d1 - d - d3;
        } else
        if(k < 0x3c900000)
        {
            // Tiny d: e^d - 1 equals d, and this expression evaluates to exactly d.
            double d2 = d + BIG_1E300;
            return d - (d2 - (d2 - d));
        } else
        {
            l = 0;
        }
        // d7 = r^2/2, d8 is a polynomial in d7 from the TAYLOR coefficients, and d11 the resulting
        // error term, so for k = 0 the result is r + r^2/2 - r*d11.
        double d6 = d * 0.5D;
        double d7 = d * d6;
        double d8 = ((((TAYLOR_C5 * d7 + TAYLOR_C4) * d7 + TAYLOR_C3) * d7 + TAYLOR_C2) * d7 + TAYLOR_C1) * d7 + ONE;
        double d10 = 3D - d6 * d8;
        double d11 = (d8 - d10) / (6D - d10 * d) * d7;
        if(l == 0)
            return d - (d11 * d - d7);
        // d12 merges the error term with the reduction correction d3; each branch below forms
        // 2^k*(1 + (e^r - 1)) - 1.
        double d12 = (d11 - d3) * d - d3 - d7;
        // k = -1 halves and subtracts 0.5; k = 1 uses a separate form for r below -0.25.
        if(l == -1)
            return (d - d12) * 0.5D - 0.5D;
        if(l == 1)
            if(d < -0.25D)
                return (d12 - (d + 0.5D)) * -2D;
            else
                return (d - d12) * 2D + 1.0D;
        // For k <= -2 or k > 56, 1 + (e^r - 1) is scaled by adding k to the exponent field and 1
        // is subtracted afterwards.
        if(l <= -2 || l > 56)
        {
            double d4 = 1.0D - (d12 - d);
            int j1 = (int)getHighWord(d4);
            j1 += l << 20;
            return setHighWord(d4, j1) - 1.0D;
        }
        double d9;
        // For k < 20, 1 - 2^-k is built directly in the high word (k = 2 gives 0x3fe80000, which
        // is 0.75), the small terms are subtracted, and the sum is scaled by 2^k; for larger k,
        // 2^-k is built and 1 is added after the small terms.
        if(l < 20)
        {
            d9 = setHighWord(1.0D, 0x3ff00000 - (0x200000 >> l));
            d9 -= d12 - d;
            int i1 = (int)getHighWord(d9);
            i1 += l << 20;
            d9 = setHighWord(d9, i1);
        } else
        {
            d9 = setHighWord(1.0D, 0x3ff - l << 20);
            d9 = d - (d12 + d9) + 1.0D;
            int k1 = (int)getHighWord(d9);
            k1 += l << 20;
            d9 = setHighWord(d9, k1);
        }
        return d9;
    }

    @Override
    public double exp(double d)
    {
        int i = (int)getHighWord(d);
        int j = 0x7fffffff & i;
        int l1 = i >> 31 & 1;
        double d2 = 0D;
        // Past the overflow threshold: NaN returns d + d, +infinity itself and -infinity 0 (d2 is
        // still zero here); finite values beyond EXP_OVERFLOW's or EXP_UNDERFLOW's value give
        // infinity or 0.
        if(j >= 0x40862e42)
        {
            if(j >= 0x7ff00000)
            {
                if(((long)j & 0xfffffL | getLowWord(d)) != 0L)
                    return d + d;
                else
                    return l1 != 0 ? d2 : d;
            }
            if(d > 709.78271289338397D)
                return (1.0D / 0.0D);
            if(d < -745.13321910194111D)
                return 0D;
        }
        double d4 = 0D;
        int k1 = 0;
        // Reduces d = k*ln 2 + r, applying ln 2 as LN2_HI then LN2_LO, with r = d4 - d2. In the
        // narrow band 1 - 2*sign makes k = 1 for positive d and -1 for negative. Example d = 1: r
        // = 1 - ln 2, about 0.307, e^r is about 1.359, and the exponent step doubles it to 2.718.
        if(j > 0x3fd62e42)
        {
            if(j < 0x3ff0a2b2)
            {
                d4 = d - LN2_HI_SIGNED[l1];
                d2 = LN2_LO_SIGNED[l1];
                k1 = 1 - l1 - l1;
            } else
            {
                int i1 = (int)(INV_LN2 * d + HALF_SIGNED[l1]);
                double d6 = i1;
                d4 = d - d6 * LN2_HI_SIGNED[0];
                d2 = d6 * LN2_LO_SIGNED[0];
                k1 = i1;
            }
            d = d4 - d2;
        } else
        if(j < 0x3e300000)
        {
            // Tiny d: e^d rounds to 1 + d.
            if(1E+300D + d > 1.0D)
                return d + 1.0D;
        } else
        {
            k1 = 0;
        }
        double d5 = d * d;
        // d8 = r - r^2*P(r^2), and e^r = 1 + r + r*d8/(2 - d8), the rational form both returns
        // below use.
        double d8 = d - d5 * (P1 + d5 * (P2 + d5 * (P3 + d5 * (P4 + d5 * P5))));
        if(k1 == 0)
        {
            return 1.0D - ((d * d8) / (d8 - 2D) - d);
        }
        double d3 = 1.0D - (d2 - (d * d8) / (2D - d8) - d4);
        // Scaling by 2^k adds k to the exponent field; below -1021 the result would be subnormal,
        // so only k + 1000 is added and the multiply by TWO_M1000 applies the rest, rounding into
        // the subnormal range.
        if(k1 >= -1021)
        {
            int l = (int)getHighWord(d3);
            l += k1 << 20;
            d3 = setHighWord(d3, l);
        } else
        {
            int j1 = (int)getHighWord(d3);
            j1 += (k1 + 1000) << 20;
            d3 = setHighWord(d3, j1) * 9.3326361850321888E-302D;
        }
        return d3;
    }

    @Override
    public double log(double d)
    {
        long l = getLowWord(d);
        int i = (int)getHighWord(d);
        int k;
        // A high word below 0x100000 means zero, a subnormal, or any negative value (its high word
        // is negative): plus or minus 0 gives -infinity, and negatives give NaN.
        if(i < 0x100000)
        {
            if((l | 0x7fffffff & i) == 0L)
                return (-1D / 0.0D);
            if(i < 0)
                return (d - d) / 0D;
            // scale subnormal input up by 2^54
            k = -54;
            d *= TWO_54;
            i = (int)getHighWord(d);
        } else
        {
            k = 0;
        }
        // Infinity and NaN return d + d.
        if(i >= 0x7ff00000)
            return d + d;
        // i1 is the unbiased binary exponent. Adding 614244 to the mantissa bits carries into bit
        // 20 when the mantissa is large; j1 then switches the exponent from 0x3ff to 0x3fe,
        // halving m and adding 1 to the exponent, so m stays near 1.
        int i1 = k + ((i >> 20) - 1023);
        i &= 0xfffff;
        int j1 = 0x100000 & i + 614244;
        d = setHighWord(d, i | j1 ^ 0x3ff00000);
        i1 += j1 >> 20;
        // f = m - 1, so log(d) = k*ln 2 + log(1 + f).
        double d1 = d - ONE;
        // When f is very close to 0 on either side, the short series f - f^2/2 + f^3/3 is used,
        // and f = 0 gives k*ln 2 exactly. Example d = 2: exponent 1, f = 0, result LN2_HI +
        // LN2_LO.
        if((0xfffff & i + 2) < 3)
            if(d1 == 0.0D)
            {
                if(i1 == 0)
                    return 0D;
                double d7 = i1;
                return d7 * LN2_HI + d7 * LN2_LO;
            } else
            {
                double d10 = d1 * d1 * (0.5D - 0.3333333333333333D * d1);
                if(i1 == 0)
                    return d1 - d10;
                double d8 = i1;
                return d8 * LN2_HI - (d10 - d8 * LN2_LO - d1);
            }
        // Otherwise s = f/(2 + f) and log(1 + f) = f - s*(f - R), where R is the LG polynomial in
        // s^2, split into even and odd parts in s^4.
        double d2 = d1 / (2D + d1);
        double d5 = i1;
        double d6 = d2 * d2;
        double d9 = d6 * d6;
        double d11 = d6 * (d9 * ((LG7 * d9 + LG5) * d9 + LG3) + LG1) + ((LG6 * d9 + LG4) * d9 + LG2) * d9;
        // For mantissa bits strictly between the two bounds, the half-square form with f^2/2 is
        // used; in both forms LN2_LO joins the small correction before LN2_HI is added.
        if((i - 398458 | 440401 - i) > 0)
        {
            double d13 = 0.5D * d1 * d1;
            if(i1 == 0)
                return d1 - (d13 - d2 * (d13 + d11));
            else
                return d5 * LN2_HI - (d13 - (d2 * (d13 + d11) + d5 * LN2_LO) - d1);
        }
        if(i1 == 0)
            return d1 - d2 * (d1 - d11);
        else
            return d5 * LN2_HI - (d2 * (d1 - d11) - d5 * LN2_LO - d1);
    }

    @Override
    public double log10(double d)
    {
        // Divides the natural log by ln 10, so zero, negative, infinite and NaN input behave as in
        // log.
        return log(d) / 2.302585092994046D;
    }

    @Override
    public double pow(double d, double d1)
    {
        // Computed as e^(y*ln x). A zero exponent gives 1; a negative base with an integer exponent
        // takes e^(y*ln|x|), negated for an odd exponent; other negative bases give NaN through log.
        if(d1 == 0.0D)
            return 1.0D;
        // Example: pow(-2, 3) gives -1 times e^(3 ln 2), which is -8 up to rounding in exp and
        // log.
        if(d < 0.0D && d1 == Math.floor(d1) && !Double.isInfinite(d1))
            return (d1 % 2D == 0.0D ? 1.0D : -1.0D) * exp(d1 * log(-d));
        return exp(d1 * log(d));
    }

    @Override
    public double sinh(double d)
    {
        int i = (int)getHighWord(d);
        int j = 0x7fffffff & i;
        // Infinity and NaN return d + d, which keeps an infinity's sign.
        if(j >= 0x7ff00000)
            return d + d;
        // d2 is plus or minus 0.5 with d's sign; each branch scales by it, since sinh is odd.
        double d2 = d >= 0.0D ? 0.5D : -0.5D;
        // In this range sinh is built from E = expm1(|d|) as (E + E/(E + 1))/2, rewritten as (2E -
        // E^2/(E + 1))/2 for |d| < 1; tiny d returns d itself.
        if(j < 0x40360000)
        {
            if(j < 0x3e300000 && 1E+307D + d > 1.0D)
                return d;
            double d1 = expm1(Math.abs(d));
            if(j < 0x3ff00000)
                return d2 * (2D * d1 - (d1 * d1) / (d1 + 1.0D));
            else
                return d2 * (d1 + d1 / (1.0D + d1));
        }
        // Up to exp's overflow threshold the e^-|d| term is negligible, so 0.5*e^|d| is used.
        if(j < 0x40862e42)
            return d2 * exp(Math.abs(d));
        long l = getLowWord(d);
        // Beyond this bound d*1E+307 overflows to an infinity with d's sign; between the two
        // bounds e^(|d|/2) is squared so the intermediate value stays finite.
        if(j > 0x408633ce || j == 0x408633ce && l > 0x8fb9f87dL)
            return d * HUGE_1E307;
        double d3 = exp(Math.abs(d) * 0.5D);
        return d2 * d3 * d3;
    }
}
