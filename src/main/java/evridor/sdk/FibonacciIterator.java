package evridor.sdk;

/**
 * FibonacciIterator
 * Steps down the Fibonacci sequence, starting from the first number not below a limit.
 */
class FibonacciIterator implements Cursor2 {
    private int previous = 1;

    private int current = 1;

    /**
     * Constructor for the class fibonacci iterator.
     * 
     * @param limit - the sequence starts at the first Fibonacci number not below this value.
     */
    public FibonacciIterator(int limit) {
        // Steps the pair (previous, current) up the sequence. For limit 10, current goes 1, 2, 3,
        // 5, 8, 13 and stops at 13 with previous 8. A limit of 1 or less leaves current at 1.
        while (current < limit) {
            current = previous + current;
            previous = current - previous;
        }
    } // end Constructor FibonacciIterator

    // steps one number back in the sequence
    private void advance() {
        // Undoes one step up. From (8, 13), previous becomes 13 - 8 = 5 and current becomes 13 - 5
        // = 8.
        int temp = current;
        previous = current - previous;
        current = temp - previous;
    } // end method advance

    /**
     * hasNext
     * 
     * @return True while the current number is above 1.
     */
    @Override
    public boolean hasNext() {
        return current > 1;
    } // end method hasNext

    /**
     * next
     * Steps back to the previous number in the fibonacci sequence.
     * 
     * @return The new current number.
     */
    @Override
    public int next() {
        advance();
        return current;
    } // end method next
} // end class FibonacciIterator
