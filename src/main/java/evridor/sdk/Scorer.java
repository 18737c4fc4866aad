package evridor.sdk;

/**
 * Scores a piece of recorded media (implemented by AndroidMediaHelper).
 */
public interface Scorer {
    double computeScore(byte[] mediaData);
}
