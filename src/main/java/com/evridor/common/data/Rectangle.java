/*
 * Integer rectangle stored as left, top, width and height, with overlap, containment and point
 * tests built on these four values. The right and bottom edges are left + width and top + height.
 */
package com.evridor.common.data;

public class Rectangle
{
  private int mWidth;
  private int mHeight;
  private int left;
  private int top;

  public Rectangle()
  {
    this.left = (this.top = this.mWidth = this.mHeight = 0);
  }

  public Rectangle(int x, int y, int width, int height)
  {
    this.top = y;
    this.left = x;
    this.mWidth = width;
    this.mHeight = height;
  }

  /**
   * Compares the span x1..x2 with x3..x4. It is true when the first span covers the second, or
   * when an end of the first lies inside the second; ends that only touch don't count. So 0..10
   * against 5..20 overlaps, but 0..10 against 10..20 does not.
   */
  private boolean rangesOverlap(int x1, int x2, int x3, int x4)
  {
    if ((x1 <= x3) && (x2 >= x4))
      return true;
    if ((x2 > x3) && (x2 <= x4))
      return true;
    if ((x1 >= x3) && (x1 < x4))
      return true;
    return false;
  }

  public boolean contains(int x, int y, int width, int height)
  {
    // A rectangle with zero width or height contains nothing, not even itself.
    if ((this.mWidth == 0) || (this.mHeight == 0))
      return false;
    return (this.left <= x) && (this.top <= y) && (this.left + this.mWidth >= x + width) && (this.top + this.mHeight >= y + height);
  }

  public boolean contains(Rectangle rect)
    throws IllegalArgumentException
  {
    if (rect == null) {
      throw new IllegalArgumentException("rectangle is null");
    }
    return contains(rect.left, rect.top, rect.mWidth, rect.mHeight);
  }

  protected void copyTo(Rectangle rect)
    throws IllegalArgumentException
  {
    if (rect == null) {
      throw new IllegalArgumentException("rectangle is null");
    }
    rect.top = this.top;
    rect.left = this.left;
    rect.mWidth = this.mWidth;
    rect.mHeight = this.mHeight;
  }

  /**
   * The arguments run top then left, unlike the constructor, which takes x (the left edge) first.
   */
  public boolean equals(int top, int left, int width, int height)
  {
    return (this.top == top) && (this.left == left) && (this.mWidth == width) && (this.mHeight == height);
  }

  public int getHeight()
  {
    return this.mHeight;
  }

  public int getLeft()
  {
    return this.left;
  }

  public int getTop()
  {
    return this.top;
  }

  public int getWidth()
  {
    return this.mWidth;
  }

  public boolean intersects(int x, int y, int width, int height)
  {
    // Both the horizontal and the vertical spans must overlap under the rules of rangesOverlap.
    return (rangesOverlap(this.left, this.left + this.mWidth, x, x + width)) && (rangesOverlap(this.top, this.top + this.mHeight, y, y + height));
  }

  public boolean intersects(Rectangle otherRectangle)
    throws IllegalArgumentException
  {
    if (otherRectangle == null) {
      throw new IllegalArgumentException("rectangle is null");
    }
    return (rangesOverlap(this.left, this.left + this.mWidth, otherRectangle.left, otherRectangle.left + otherRectangle.mWidth)) && (rangesOverlap(this.top, this.top + this.mHeight, otherRectangle.top, otherRectangle.top + otherRectangle.mHeight));
  }

  public boolean isPointInRectangle(int x, int y)
  {
    // A point on the right or bottom edge counts as outside; with left 0 and width 10, x = 10
    // fails.
    return (this.left <= x) && (this.left + this.mWidth > x) && (this.top <= y) && (this.top + this.mHeight > y);
  }

  public Rectangle makeClone()
  {
    Rectangle rect = new Rectangle();
    copyTo(rect);
    return rect;
  }

  /**
   * The third and fourth arguments are taken as the right and bottom edges, so set(10, 20, 50, 80)
   * stores width 40 and height 60. The constructor instead takes width and height directly.
   */
  public void set(int x, int y, int width, int height)
  {
    this.left = x;
    this.top = y;
    this.mWidth = (width - x);
    this.mHeight = (height - y);
  }

  public void set(Rectangle rect)
    throws IllegalArgumentException
  {
    if (rect == null) {
      throw new IllegalArgumentException("rectangle is null");
    }
    this.left = rect.getLeft();
    this.top = rect.getTop();
    this.mWidth = rect.getWidth();
    this.mHeight = rect.getHeight();
  }

  public void setHeight(int height)
  {
    this.mHeight = height;
  }

  public void setLeft(int left)
  {
    this.left = left;
  }

  public void setTop(int top)
  {
    this.top = top;
  }

  public void setWidth(int width)
  {
    this.mWidth = width;
  }

  public String toString()
  {
    return new StringBuffer().append("(").append(this.left).append(",").append(this.top).append(",").append(this.mWidth).append(",").append(this.mHeight).append(")").toString();
  }
}
