/*
 * Holds three mutable ints behind the IntTripleHolder accessors, set together by the constructor
 * or one at a time by the setters.
 */
package evridor.sdk;

import com.jalnetec.nb.search.IntTripleHolder;

public class IntTriple implements IntTripleHolder {

	private int first;
	private int second;
	private int third;
	
	/**
	 * Arguments map in order to first, second and third, with no range checks.
	 */
	public IntTriple (int one, int two, int three) {
		first = one;
		second = two;
		third = three;
	}
	
	@Override
	public void setFirst(int first) {
		this.first = first;
	}

	@Override
	public void setSecond(int second) {
		this.second = second;
	}

	@Override
	public void setThird(int third) {
		this.third = third;
	}

	@Override
	public int getFirst() {
		return first;
	}

	@Override
	public int getSecond() {
		return second;
	}

	@Override
	public int getThird() {
		return third;
	}
}
