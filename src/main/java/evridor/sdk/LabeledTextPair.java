/*
 * Holds a fixed label and detail text, set once by the constructor and returned unchanged by the
 * LabeledText getters. Either value may be null.
 */
package evridor.sdk;

/**
 * Immutable label and detail text pair
 *
 */
public class LabeledTextPair implements LabeledText{
  private final String title;
  private final String description;

  public LabeledTextPair(String title, String description) {
    this.title = title;
    this.description = description;
  }

  @Override
  public String getLabel() {
    return title;
  }

  @Override
  public String getDetail() {
    return description;
  }

}
