package evridor.sdk;

public class HighlightedText2 {
  private char[] highlighted;
  private char[] nonHighlighted;

  /**
   * The String constructor builds new arrays. The char[] constructor keeps the caller's arrays,
   * and the getters return them directly.
   */
  public HighlightedText2(String highlighted, String nonHighlighted) {
    this.highlighted = highlighted.toCharArray();
    this.nonHighlighted = nonHighlighted.toCharArray();
  }

  public HighlightedText2(char[] highlighted, char[] nonHighlighted) {
    this.highlighted = highlighted;
    this.nonHighlighted = nonHighlighted;
  }

  /**
   * Returns the Highlighted part as a character array
   * @return the highlighted as char[]
   */
  public char[] getHighlighted() {
    return highlighted;
  }

  /**
   * Returns the non-Highlighted part as a character array
   * @return the non-highlighted as char[]
   */
  public char[] getNonHighlighted() {
    return nonHighlighted;
  }
}
