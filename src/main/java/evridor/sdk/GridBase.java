/*
 * Base for a four-slot grid of CameraGeometry cells plus three cell dimensions; each subclass
 * fills them in parse, which the constructor calls, so they are set before the subclass
 * constructor body runs.
 */
package evridor.sdk;

public abstract class GridBase {

    public static final byte INDEX_0 = 0;

    public static final byte INDEX_1 = 1;

    public static final byte INDEX_2 = 2;

    public static final byte INDEX_3 = 3;

    public static final byte INDEX_4 = 4;

    /**
     * Parameters for Cell
     */
    protected double cellWidth = 0.0;
    protected double cellHeight = 0.0;
    protected double cellDepth = 0.0;

    /**
     * data cells, up to 4
     */
    protected CameraGeometry[] cells = new CameraGeometry[4];

    /**
     * Constructor
     */
    public GridBase(NavigationConfig cfg) {
        parse(cfg);
    }

    public CameraGeometry getCell(byte cellId) {
        // Ids outside 0..3 give null, e.g. getCell(4) or getCell(-1), instead of an array index
        // exception.
        if (cellId >= INDEX_0 && cellId < 4) {
            return cells[cellId];
        } else {
            return null;
        }
    }

    public double getCellWidth() {
        return cellWidth;
    }

    public double getCellHeight() {
        return cellHeight;
    }

    public double getCellDepth() {
        return cellDepth;
    }

    protected abstract void parse(NavigationConfig cfg);
}
