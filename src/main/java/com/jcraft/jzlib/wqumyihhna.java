/*
 * Keeps one state object in bH and routes calls through it, passing itself along. Only the
 * two-argument a creates that state; c, f and a(boolean) all reach it, so one of them must run
 * first. g ends and drops the state, while h delegates and keeps it.
 */
package com.jcraft.jzlib;

public final class wqumyihhna
{
    private static final int A = -6;

    private static final int aI = 15;

    private static final int aK = 0;
    private static final int aL = 1;
    private static final int aM = 2;
    private static final int aN = 3;
    private static final int aO = 4;

    private static final int bw = 15;
    private static final int bx = 9;

    private static final int o = 0;
    private static final int p = 1;
    private static final int q = 2;
    private static final int r = -1;
    private static final int s = -2;
    private static final int t = -3;
    private static final int u = -4;
    private static final int v = -5;

    public int bA;
    public long bB;
    public byte[] bC;
    public int bD;
    public int bE;
    public long bF;
    public String bG;

    idnppqfwkh bH;

    public long bI;

    public byte[] by;
    public int bz;
    eidlxygttj bJ = new eidlxygttj();

    // A negative value is handed on when nowrap is set.
    public int a(int level, boolean nowrap)
    {
        // Each call builds a fresh state object, replacing any earlier one.
        this.bH = new idnppqfwkh();
        return this.bH.c(this, nowrap ? -level : level);
    }

    public int a(boolean nowrap)
    {
        // With the defaults, f calls c(15), which calls a(15, false), so the value handed on is
        // 15. a(true) hands on -15.
        return a(15, nowrap);
    }

    // The methods below return -2 while no state object has been created.
    public int a(byte[] buf, int flush)
    {
        return this.bH == null ? -2 :
            this.bH.a(this, buf, flush);
    }


    public int c(int level)
    {
        return a(level, false);
    }

    public int d(int flush)
    {
        return bH == null ? -2 : bH.d(this, flush);
    }

    public int f()
    {
        return c(15);
    }

    public int g()
    {
        if(this.bH == null)
        {
            return -2;
        }
        // bH is cleared after the call whatever ret is, so later calls return -2 until the
        // two-argument a runs again.
        int ret = this.bH.c(this);
        this.bH = null;
        return ret;
    }

    public int h()
    {
        if(this.bH == null)
        {
            return -2;
        }
        // Unlike g, this leaves bH in place, so calls can continue afterwards.
        return this.bH.d(this);
    }
}
