package com.jalnetec.nb.navigation.internal;

/**
 * A spoken unit word (mile, meter, hour ...) with its singular and plural forms. A force-singular or
 * force-plural rule picks the form while it lasts; once a rule has spoken the word it is suppressed.
 */
final class DistanceUnit {
    private final String word;
    private final String singular;
    private final String plural;
    private String forced;
    private boolean suppressed;

    DistanceUnit(String word, String singular, String plural) {
        this.word = word;
        this.singular = singular;
        this.plural = plural;
    }

    String getWord() {
        return forced != null ? forced : word;
    }

    void forceSingular() {
        forced = singular;
    }

    void forcePlural() {
        forced = plural;
    }

    void clearForce() {
        forced = null;
    }

    boolean isSuppressed() {
        return suppressed;
    }

    void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }
}
