package com.evridor.common.data;

/**
 * Setters are package-private, so outside this package a Rating cannot be changed.
 */
public class Rating
{
  private int star;
  private String mpaaRating;

  public Rating(int star, String mpaaRating)
  {
    this.star = star;
    this.mpaaRating = mpaaRating;
  }

  void setMPAARating(String mpaaRating)
  {
    this.mpaaRating = mpaaRating;
  }

  public String getMPAARating() { return this.mpaaRating; }


  public int getStar()
  {
    return this.star;
  }

  void setStar(int star)
  {
    this.star = star;
  }
}
