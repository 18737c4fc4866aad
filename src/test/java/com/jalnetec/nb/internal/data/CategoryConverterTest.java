package com.jalnetec.nb.internal.data;

import static org.junit.Assert.assertEquals;

import com.jalnetec.nb.data.RequestInfo;
import org.junit.Test;

public class CategoryConverterTest {
    // A category written to its TPS element reads back with the same code and name.
    @Test
    public void categoryRoundTripsThroughItsElement() {
        RequestInfo category = new RequestInfo("AE", "Coffee Shops");
        assertEquals(category, CategoryConverter.fromElement(CategoryConverter.toElement(category)));
    }
}
