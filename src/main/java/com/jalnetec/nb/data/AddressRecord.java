package com.jalnetec.nb.data;

import java.util.Vector;

/**
 * Contains information about an address book record. Multiple address notes can be stored in it.
 * The address book record has a name and a list of address notes.
 *
 */
public class AddressRecord {
    private String name = "";
    /**
     * Starts empty with room for one note. The two-argument constructor replaces this Vector with
     * the caller's own.
     */
    private Vector compactAddresses = new Vector(1);

    // ---- constructors

    /**
     * Constructor for AddressRecord.
     */
    public AddressRecord() {
    }

    /**
     * Constructor for AddressRecord.
     *
     * @param name String name of address document
     */
    public AddressRecord(String name) {
        // The name is stored as given, so it may be null; the "" default applies only when the
        // no-argument constructor is used.
        this.name = name;
    }

    /**
     * Constructor for AddressRecord. Creates an address record with a name and a vector holding an address
     * contact note.
     *
     * @param name  String name of the address record
     * @param compactAddresses Vector
     */
    public AddressRecord(String name, Vector compactAddresses) {
        this.name = name;
        // The Vector is kept by reference, not copied, so later changes by the caller show up
        // here. A null Vector makes add, get and count throw NullPointerException.
        this.compactAddresses = compactAddresses;
    }

    // ---- methods
    /**
     * Adds a location note to the address record location notes list.
     *
     * @param note String note to be added.
     */
    public void addCompactAddress(String note) {
        compactAddresses.addElement(note);
    }
    /**
     * Sets the name of the address book record.
     *
     * @param name String name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Retrieves an address note from the address record.
     *
     * @param i int index to the address note to retrieve.
     * @return A String object representing the requested address note.
     * @throws ArrayIndexOutOfBoundsException Thrown if index is bigger than number of compact address possesed
     *                                        by the AddressRecord.
     */
    public String getCompactAddress(int i) {
        return (String)compactAddresses.elementAt(i);
    }

    /**
     * Retrieves the number of address notes in the address book record.
     *
     * @return an int representing the number of address notes in the record.
     */
    public int getCompactAddressCount() {
        return compactAddresses.size();
    }

    /**
     * Retrieves the name of the address book record.
     *
     * @return A String object representing the name of the address book record.
     */
    public String getName() {
        return name;
    }

    /**
     * Creates a copy of the calling AddressRecord object.
     *
     * @return AddressRecord a copy of the calling AddressRecord object
     */
    public AddressRecord copy() {
        // The copy gets its own new Vector, so adding notes to either record leaves the other
        // unchanged. The note Strings themselves are shared.
        AddressRecord ar = new AddressRecord();
        ar.setName(this.name);
        for (int i = 0; i < this.getCompactAddressCount(); i++) {
            ar.addCompactAddress(this.getCompactAddress(i));
        }
        return ar;
    }
}
