package com.jalnetec.nb.data;

/**
 * The slice of a result list a reply carries: start and end index and the total count ("sliceres").
 */
public class SliceResult {
    private int start;
    private int end;
    private int total;

    public SliceResult() {
    }

    public SliceResult(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() { return start; }

    public void setStart(int start) { this.start = start; }

    public int getEnd() { return end; }

    public void setEnd(int end) { this.end = end; }

    public int getTotal() { return total; }

    public void setTotal(int total) { this.total = total; }
}
