package com.jalnetec.nb.data;

/**
 * The up to three lines that describe a search result set.
 */
public class ResultDescription {
    private String line1, line2, line3;

    public ResultDescription(String line1, String line2, String line3) {
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
    }

    public String getLine1() { return line1; }

    public String getLine2() { return line2; }

    public String getLine3() { return line3; }
}
