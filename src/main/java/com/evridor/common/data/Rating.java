/*
 * Holds a star count and an MPAA rating string. copy makes a new instance, and equals and hashCode
 * compare both fields, including a null rating.
 */
package com.evridor.common.data;

public class Rating
{
  private int star;
  private String mpaaRating;

  public Rating()
  {
  }

  public Rating(int star, String mpaaRating)
  {
    this.star = star;
    this.mpaaRating = mpaaRating;
  }

  public void setMPAARating(String mpaaRating)
  {
    this.mpaaRating = mpaaRating;
  }

  public String getMPAARating() { return this.mpaaRating; }


  public int getStar()
  {
    return this.star;
  }

  public void setStar(int star)
  {
    this.star = star;
  }

  public Rating copy()
  {
    return new Rating(this.star, this.mpaaRating);
  }

  public boolean equals(Object obj)
  {
    // Null and objects of other types are never equal.
    if (!(obj instanceof Rating)) return false;
    Rating that = (Rating) obj;
    return this.star == that.star && (this.mpaaRating == null ? that.mpaaRating == null : this.mpaaRating.equals(that.mpaaRating));
  }

  public int hashCode()
  {
    // Agrees with equals; for example, star 3 with a null rating hashes to 93.
    return this.star * 31 + (this.mpaaRating == null ? 0 : this.mpaaRating.hashCode());
  }
}
