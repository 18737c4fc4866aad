package com.jalnetec.nb.search;

/**
 * Three int slots, each read and set on its own.
 */
public interface IntTripleHolder {
	void setFirst(int first);
	void setSecond(int second);
	void setThird(int third);
	int getFirst();
	int getSecond();
	int getThird();
}
