package com.jalnetec.tps;

// a request's query or reply, carrying its element tree
public interface TpsMessage {
	TpsNode getElement();
}
