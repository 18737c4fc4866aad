/*
 * Plain holder for three text values of a fuel product, each null until its setter runs; nothing
 * is checked or derived.
 */
package com.jalnetec.nb.data;

/**
 * A fuel product ("fuel-product"): its name, code and type name.
 */
public class FuelProduct {
    private String productName;
    private String code;
    private String typeName;

    public String getProductName() { return productName; }

    public void setProductName(String productName) { this.productName = productName; }

    public String getCode() { return code; }

    public void setCode(String code) { this.code = code; }

    public String getTypeName() { return typeName; }

    public void setTypeName(String typeName) { this.typeName = typeName; }
}
