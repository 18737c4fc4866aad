/*
 * Holds a set of boolean switches, each set to false, as compile-time constants.
 */
package evridor.sdk;

/**
 * Each flag is a static final boolean set to a constant, so Java inlines its value into any class
 * that reads it, and code guarded by an if on a false flag can be dropped at compile time;
 * changing a flag therefore needs every class that reads it to be recompiled as well.
 */
public class FeatureFlags {

    public final static boolean flagLA =false;
    public final static boolean flagLB =false;
    public final static boolean flagLC =false;
    public final static boolean flagLD =false;
    public final static boolean flagLE =false;
    public final static boolean flagLF =false;
    public final static boolean flagLG =false;
    public final static boolean flagLH =false;
    public final static boolean flagLI =false;
    public final static boolean flagLJ =false;
    public final static boolean flagLK =false;
    public final static boolean flagLL =false;
    public final static boolean flagLM =false;
    public final static boolean flagLN =false;
    public final static boolean flagLO =false;
    public final static boolean flagLP =false;
    public final static boolean flagLQ =false;
    public final static boolean flagLR =false;
    public final static boolean flagLS =false;
    public final static boolean flagLT =false;
    public final static boolean flagLU =false;
    public final static boolean flagLV =false;
    public final static boolean flagLW =false;
    public final static boolean flagLX =false;
    public final static boolean flagLY =false;
    public final static boolean flagLZ =false;
    public final static boolean flagKW =false;
    public final static boolean flagKX =false;
    public final static boolean flagKY =false;
    public final static boolean flagKZ =false;
    /**
     * The flags ending in U follow the same rule as the rest and are also false.
     */
    public final static boolean flagLAU=false;
    public final static boolean flagLBU=false;
    public final static boolean flagLCU= false;

}
