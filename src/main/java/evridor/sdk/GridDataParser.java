/*
 * Fills grid slots 0 and 2 from the config's buffers 0 and 1, creating any missing buffer, and
 * derives the cell sizes from the lane width and the slot-0 camera geometry.
 */
package evridor.sdk;

public class GridDataParser extends GridBase {
	/**
	 * Constructor
	 * 
	 * @param cfg NavigationConfig
	 */
	public GridDataParser(NavigationConfig cfg) {
		super(cfg);
		setup(cfg);
	}

	private void setup(NavigationConfig cfg) {}

	/**
	 * Parse the buffer based on given configuration
	 * @param cfg Configuration
	 */
	@Override
	protected void parse(NavigationConfig cfg) {
		cells[INDEX_0] = cfg.getBuffer(INDEX_0);
		// Slot 2 holds buffer 1, and slots 1 and 3 are left null.
		cells[INDEX_2] = cfg.getBuffer(INDEX_1);
		if (cells[INDEX_0] == null) {
			cells[INDEX_0] = cfg.createBuffer(INDEX_0);
		}
		if (cells[INDEX_2] == null) {
			cells[INDEX_2] = cfg.createBuffer(INDEX_1);
		}

		CameraGeometry geo = cells[INDEX_0];
		cellWidth = cfg.getLaneWidth();
		// Worked example: lane width 3.5 and render distance 100 give height 350; with half-FOV
		// tangent 0.5 the depth is 0.5 * 100 * 3.5 = 175.
		cellHeight = geo.getRenderDistance() * cellWidth;
		cellDepth = geo.getHalfFovTan() * geo.getRenderDistance() * cellWidth;
	}
}
