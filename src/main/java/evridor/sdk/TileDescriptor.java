/*
 * Holds a tile's title, code, level, column and row, all fixed at construction. toString leaves
 * out the row: level 3, column 5, code "ab" and title "Main" give "3_5_ab  Main", with two spaces
 * before the title.
 */
package evridor.sdk;

public class TileDescriptor {
    private String title;

    private String code;

    private int level;

    private int column;

    private int row;

    public TileDescriptor(String title, String code, int level, int column, int row) {
        this.title = title;
        this.code = code;
        this.level = level;
        this.column = column;
        this.row = row;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }

    public int getLevel() {
        return level;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    @Override
    public String toString() {
        return level + "_" + column + "_" + code + "  " + title;
    }
}
