/*
 * Holds at most one compact and one extended address record; adding another of the same kind
 * replaces the first. The overloaded add picks the slot by the argument's static type. copy builds
 * a new object from each record's own copy.
 */
package com.jalnetec.nb.data;

/**
 * The compact and extended address records of a location.
 */
public class AddressDetails {
    private AddressRecord compactAddressRecord;
    private AddressExtension extendedAddressRecord;

    public void add(AddressRecord record) { compactAddressRecord = record; }

    public void add(AddressExtension record) { extendedAddressRecord = record; }

    public AddressRecord getCompactAddressRecord() { return compactAddressRecord; }

    public void setCompactAddressRecord(AddressRecord record) { compactAddressRecord = record; }

    public AddressExtension getExtendedAddressRecord() { return extendedAddressRecord; }

    public AddressDetails copy() {
        AddressDetails d = new AddressDetails();
        // A null record stays null instead of having copy called on it.
        d.compactAddressRecord = compactAddressRecord == null ? null : compactAddressRecord.copy();
        d.extendedAddressRecord = extendedAddressRecord == null ? null : extendedAddressRecord.copy();
        return d;
    }
}
