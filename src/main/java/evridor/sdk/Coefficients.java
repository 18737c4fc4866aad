package evridor.sdk;

/**
 * Holds two scalars a and b, a ten-slot coefficient array, and four extra values returned by
 * getValueC to getValueF.
 */
public class Coefficients {

    public Coefficients(double a, double b, double c, 
                                       double d, double e, double f, 
                                       double g, double h, 
                                       double k, double l, double m, double n, 
                                       double p) {
        // Passes 0 as init's ninth argument, so coeff[9] is 0. This constructor's k lands in
        // coeff[8], and l, m, n, p become value_c to value_f.
        init(a, b, c, d, e, f, g, h, 0, k, l, m, n, p);
    }

    public Coefficients(double a, double b, double c, 
                                       double g, double h, double k, 
                                       double l, double m, double n, 
                                       double d, double e, double f, 
                                       double p, double q) {
        // Arguments are reordered: g, h, k, l, m fill coeff[3..7], n goes to coeff[9], and d goes
        // to coeff[8]. The e and f arguments become value_c and value_d, so getValueD does not
        // return d.
        init(a, b, c, g, h, k, l, 
                    m, n, d, e, f, p, q);
    }

    public static final short IDX_0 = 0;
    public static final short IDX_1 = 1;
    public static final short IDX_2 = 2;
    public static final short IDX_3 = 3;
    public static final short IDX_4 = 4;
    public static final short IDX_5 = 5;
    public static final short IDX_6 = 6;
    public static final short IDX_7 = 7;
    public static final short IDX_8 = 8;
    public static final short IDX_9 = 9;
    public static final short IDX_10 = 10;

    private double a;
    private double b;

    private double value_c;
    private double value_d;
    private double value_e;
    private double value_f;

    private double[] coeff = new double[10];

    /**
     * Getter for a.
     * @return the a
     */
    public double getValueA() {
        return this.a;
    }

    /**
     * Getter for b.
     * @return the b
     */
    public double getValueB() {
        return this.b;
    }

    /**
     * Getter for c.
     * @return the c
     */
    public double getValueC() {
        return this.value_c;
    }

    /**
     * Getter for d.
     * @return the d
     */
    public double getValueD() {
        return this.value_d;
    }

    /**
     * Getter for e.
     * @return the e
     */
    public double getValueE() {
        return this.value_e;
    }

    /**
     * Getter for f.
     * @return the f
     */
    public double getValueF() {
        return this.value_f;
    }

    /**
     * Setter for a.
     * @param a the a to set.
     */
    public void setValueA(double a) {
        this.a = a;
    }

    /**
     * Setter for b.
     * @param b the b to set.
     */
    public void setValueB(double b) {
        this.b = b;
    }

    /**
     * Slots 2 to 7 take c to h in order. Slots 0 and 1 are never written here and keep their
     * previous values, 0 by default.
     */
    public void init(double a, double b, 
            double c, double d, double e, 
            double f, double g, double h, 
            double k, double l, double m, double n, 
            double p, double q) {

        this.a = a;
        this.b = b;

        coeff[Coefficients.IDX_2] = c;
        coeff[Coefficients.IDX_3] = d;
        coeff[Coefficients.IDX_4] = e;
        coeff[Coefficients.IDX_5] = f;
        coeff[Coefficients.IDX_6] = g;
        coeff[Coefficients.IDX_7] = h;
        // the ninth and tenth arguments go to slots 9 and 8 respectively
        coeff[Coefficients.IDX_8] = l;
        coeff[Coefficients.IDX_9] = k;

        this.value_c = m;
        this.value_d = n;
        this.value_e = p;
        this.value_f = q;

    }

    /**
     * Valid indexes are 0 to 9. Any other index throws ArrayIndexOutOfBoundsException.
     */
    public void setCoefficient(int idx, double value) {
        this.coeff[idx] = value;
    }

    public double getCoefficient(int idx) {
        return this.coeff[idx];
    }

}
