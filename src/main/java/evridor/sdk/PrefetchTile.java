package evridor.sdk;

/**
 * This class identifies a single tile by its level, column and row.
 */
public class PrefetchTile {
    /** The level of the tile. */
    public final int level;

    /** The column of the tile. */
    public final int column;

    /** The row of the tile. */
    public final int row;

    /**
     * Not part of equals or hashCode, so toggling it never changes map lookups.
     */
    public boolean selected;

    public PrefetchTile(int level, int column, int row) {
        this.level = level;
        this.column = column;
        this.row = row;
    }

    @Override
    public boolean equals(Object aTile) {
        if (this == aTile)
            return true;

        if (aTile instanceof PrefetchTile) {
            PrefetchTile tc = (PrefetchTile) aTile;

            if (this.level == tc.level && this.column == tc.column && this.row == tc.row)
                return true;

            return false;

        } else
            return false;
    }

    @Override
    public int hashCode() {
        // For level 3, column 40 and row 5: 3*7 + 9*7 + 5 = 89. Java's % keeps the sign, so
        // negative inputs give negative terms.
        return (this.level % 31) * 7 + (this.column % 31) * 7 + this.row;
    }

    @Override
    public String toString() {
        return level + "_" + column + "_" + row;
    }
}
