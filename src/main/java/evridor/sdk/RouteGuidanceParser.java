/*
 * Turns a TPS node describing one guidance item into four integer bitmasks: lane types, a first
 * and a second arrow set, and the divider style. parseElement walks the root's children and hands
 * each lane-item, arrow-item or divider-item to a private parser. That parser walks the item's own
 * children and ORs in a bit, or a code made of bits, for each name it recognizes. The masks are
 * stored in fields that start at -1 and are read through the getters once parseElement has run;
 * other child names at either level are ignored.
 */
package evridor.sdk;

import com.jalnetec.tps.TpsNode;
import java.util.Enumeration;

public class RouteGuidanceParser {
    /**
     * The power-of-two entries are the single bits that parseDividerFlags and parseArrowFlags OR
     * into their masks.
     */
    protected static final int NONE = 0;
    protected static final int FLAG_1 = 1;
    protected static final int FLAG_2 = 2;
    protected static final int FLAG_4 = 4;
    protected static final int FLAG_6 = 6;
    protected static final int FLAG_8 = 8;
    protected static final int FLAG_10 = 10;
    protected static final int FLAG_12 = 12;
    protected static final int FLAG_14 = 14;
    protected static final int FLAG_16 = 16;
    protected static final int FLAG_18 = 18;
    protected static final int FLAG_20 = 20;
    protected static final int FLAG_22 = 22;
    protected static final int FLAG_24 = 24;
	protected static final int FLAG_32 = 32;
    protected static final int FLAG_34 = 34;
    protected static final int FLAG_36 = 36;
    protected static final int FLAG_38 = 38;
    protected static final int FLAG_40 = 40;
	protected static final int FLAG_64 = 64;
	protected static final int FLAG_128 = 128;
	protected static final int FLAG_256 = 256;
	protected static final int FLAG_512 = 512;
	protected static final int FLAG_1024 = 1024;
	protected static final int FLAG_2048 = 2048;
	protected static final int FLAG_2048_ALT = 2048;
	protected static final int FLAG_4096 = 4096;
	protected static final int FLAG_8192 = 8192;
	protected static final int FLAG_4096_ALT = 4096;
	protected static final int FLAG_8192_ALT = 8192;

    protected static final int ARROW_1 = 1;
    protected static final int ARROW_2 = 2;
    protected static final int ARROW_3 = 3;
    protected static final int ARROW_4 = 4;
    protected static final int ARROW_5 = 5;
    protected static final int ARROW_6 = 6;
    protected static final int ARROW_7 = 7;
    protected static final int ARROW_8 = 8;
    protected static final int ARROW_9 = 9;
    protected static final int ARROW_10 = 10;
    protected static final int ARROW_11 = 11;
    protected static final int ARROW_12 = 12;
    protected static final int ARROW_13 = 13;
    
    /**
     * Lane-type bits, one per power of two up to 1024; parseLaneFlags continues the sequence with
     * the literals 0x0800, 0x1000 and 0x2000 (2048, 4096, 8192).
     */
    protected static final int LANE_1 = 1;
    protected static final int LANE_2 = 2;
    protected static final int LANE_4 = 4;
    protected static final int LANE_8 = 8;
    protected static final int LANE_16 = 16;
    protected static final int LANE_32 = 32;
    protected static final int LANE_64 = 64;
    protected static final int LANE_128 = 128;
    protected static final int LANE_256 = 256;
    protected static final int LANE_512 = 512;
    protected static final int LANE_1024 = 1024;    
	
	/**
	 * -1 means not yet parsed; parseElement relies on arrowFlags still being -1 to tell the first
	 * arrow-item from later ones, then replaces every leftover -1 with 0.
	 */
	private int arrowFlags = -1;
    private int secondArrowFlags = -1;
	private int dividerFlags = -1;
    private int laneFlags = -1;

	/**
	 * Divider styles are codes built from bits 1, 2, 4 and 8 rather than one bit each:
	 * single-solid-divider gives 1|2 = 3 and center-turn-line-divider gives 1|4|8 = 13. Several
	 * divider children are ORed together, so long-dash (1) and solid-dash (4) give 5.
	 */
	private int parseDividerFlags(TpsNode current) {
		int info = 0;
		Enumeration children = current.getChildren(); 
		while (children.hasMoreElements()) {
			TpsNode child =  (TpsNode) children.nextElement();
			// Names match case-insensitively, and an unrecognized child adds nothing, so a node
			// with none of these names yields 0.
			String nodeName = child.getName();
			if (nodeName.equalsIgnoreCase("long-dash-divider")) {
				info = info | FLAG_1;
			}
			else if (nodeName.equalsIgnoreCase("double-solid-divider")) {
				info = info | FLAG_2;
			}
			else if (nodeName.equalsIgnoreCase("single-solid-divider")) {
				info = info | FLAG_1 | FLAG_2;
			}
			else if (nodeName.equalsIgnoreCase("solid-dash-divider")) {
				info = info | FLAG_4;
			}
			else if (nodeName.equalsIgnoreCase("dash-solid-divider")) {
				info = info | FLAG_1 | FLAG_4;
			}
			else if (nodeName.equalsIgnoreCase("short-dash-divider")) {
				info = info | FLAG_2 | FLAG_4;
			}
			else if (nodeName.equalsIgnoreCase("shaded-area-divider")) {
				info = info | FLAG_1 | FLAG_2 | FLAG_4;
			}
			else if (nodeName.equalsIgnoreCase("block-dash-divider")) {
				info = info | FLAG_8;
			}
			else if (nodeName.equalsIgnoreCase("physical-divider")) {
				info = info | FLAG_1 | FLAG_8;
			}
			else if (nodeName.equalsIgnoreCase("double-dash-divider")) {
				info = info | FLAG_2 | FLAG_8;
			}
			else if (nodeName.equalsIgnoreCase("no-divider")) {
				info = info | FLAG_1 | FLAG_2 | FLAG_8;
			}
			else if (nodeName.equalsIgnoreCase("crossing-alert-divider")) {
				info = info | FLAG_4 | FLAG_8;
			}
			else if (nodeName.equalsIgnoreCase("center-turn-line-divider")) {
				info = info | FLAG_1 | FLAG_4 | FLAG_8;	
			}
		}
		return info;
	}
	
	/**
	 * Each arrow name sets its own bit, from 1 for straight-arrow to 8192 for second-left-arrow,
	 * so several arrow children combine without overlap: straight-arrow plus right-arrow gives 1|4
	 * = 5.
	 */
	private int parseArrowFlags(TpsNode current) {
		int info = 0;
		Enumeration children = current.getChildren(); 
        while (children.hasMoreElements()) {
			TpsNode child =  (TpsNode) children.nextElement();
          	String nodeName = child.getName();
			if (nodeName.equalsIgnoreCase("straight-arrow")) {
                info = info | ARROW_1;
            }
			else if (nodeName.equalsIgnoreCase("slight-right-arrow")) {
                info = info | ARROW_2;
            }
			else if (nodeName.equalsIgnoreCase("right-arrow")) {
                info = info | FLAG_4;
            }
			else if (nodeName.equalsIgnoreCase("hard-right-arrow")) {
                info = info | FLAG_8;
            }
			else if (nodeName.equalsIgnoreCase("u-turn-left-arrow")) {
                info = info | FLAG_16;
            }
			else if (nodeName.equalsIgnoreCase("hard-left-arrow")) {
                info = info | FLAG_32;
            }
			else if (nodeName.equalsIgnoreCase("left-arrow")) {
                info = info | FLAG_64;
            }
			else if (nodeName.equalsIgnoreCase("slight-left-arrow")) {
                info = info | FLAG_128;
            }
			else if	(nodeName.equalsIgnoreCase("merge-right-arrow")) {
				info = info | FLAG_256;
            }
			else if (nodeName.equalsIgnoreCase("merge-left-arrow")) {
				info = info | FLAG_512;
            }
			else if (nodeName.equalsIgnoreCase("merge-lanes-arrow")) {
				info = info | FLAG_1024;
            }	
			else if (nodeName.equalsIgnoreCase("u-turn-right-arrow")) {
				info = info | FLAG_2048;
            }
			else if (nodeName.equalsIgnoreCase("second-right-arrow")) {
				info = info | FLAG_4096;
            }
			else if (nodeName.equalsIgnoreCase("second-left-arrow")) {
				info = info | FLAG_8192;
            }
		}
        return info;
	}
    
	/**
	 * One distinct bit per lane type, from 1 for regular-lane to 0x2000 (8192) for
	 * truck-parking-lane; regular-lane and hov-lane children together give 1|2 = 3.
	 */
	private int parseLaneFlags(TpsNode current) {
		int info = 0;
		Enumeration children = current.getChildren(); 
        while (children.hasMoreElements()) {
			TpsNode child =  (TpsNode) children.nextElement();
          	String nodeName = child.getName();
			if (nodeName.equalsIgnoreCase("regular-lane")) {
                info = info | LANE_1;
            }
			else if (nodeName.equalsIgnoreCase("hov-lane")) {
                info = info | LANE_2;
            }
			else if (nodeName.equalsIgnoreCase("reversible-lane")) {
                info = info | LANE_4;
            }
			else if (nodeName.equalsIgnoreCase("express-lane")) {
                info = info | LANE_8;
            }
			else if (nodeName.equalsIgnoreCase("acceleration-lane")) {
                info = info | LANE_16;
            }
			else if (nodeName.equalsIgnoreCase("deceleration-lane")) {
                info = info | LANE_32;
            }
			else if (nodeName.equalsIgnoreCase("auxiliary-lane")) {
                info = info | LANE_64;
            }
			else if (nodeName.equalsIgnoreCase("slow-lane")) {
                info = info | LANE_128;
            }
			else if (nodeName.equalsIgnoreCase("passing-lane")) {
                info = info | LANE_256;
            }
			else if (nodeName.equalsIgnoreCase("drivable-shoulder-lane")) {
                info = info | LANE_512;
            }
			else if (nodeName.equalsIgnoreCase("regulated-access-lane")) {
                info = info | LANE_1024;
            }
			else if (nodeName.equalsIgnoreCase("turn-lane")) {
				info = info | 0x0800;
            }
			else if (nodeName.equalsIgnoreCase("center-turn-lane")) {
				info = info | 0x1000;
            }
			else if (nodeName.equalsIgnoreCase("truck-parking-lane")) {
				info = info | 0x2000;
            }
        }
        return info;
	}
    
    /**
     * Each getter returns -1 until parseElement has run, and 0 afterwards when no matching item
     * was found.
     */
    public int getLaneFlags() { 
        return this.laneFlags;
    }
    
    public int getArrowFlags() {
        return this.arrowFlags;
    }
    
    /**
     * Stays 0 after parsing when the root had at most one arrow-item.
     */
    public int getSecondArrowFlags() {
        return this.secondArrowFlags;
    }
    
	public int getDividerFlags() {
		return this.dividerFlags;
	}

    /**
     * Fields are not reset on entry, so on a second call every arrow-item goes to
     * secondArrowFlags, and lanes and dividers keep their earlier values unless a new item
     * replaces them.
     */
    protected void parseElement (TpsNode rootElement) {
		Enumeration parentChildren = rootElement.getChildren(); 
		while (parentChildren.hasMoreElements()) {
			TpsNode current =  (TpsNode) parentChildren.nextElement();
			String curNodeName = current.getName();
			if (curNodeName.equalsIgnoreCase("lane-item")) {
				// A later lane-item replaces an earlier one rather than merging with it.
				this.laneFlags = parseLaneFlags(current);
			}
			else if (curNodeName.equalsIgnoreCase("arrow-item")) {
                int arrowFlags = parseArrowFlags(current);
                // The first arrow-item fills arrowFlags and each later one overwrites
                // secondArrowFlags, so with three arrow-items the third's mask is the one kept as
                // second.
                if (this.arrowFlags == -1) {
                    this.arrowFlags = arrowFlags;
                } else {
                    this.secondArrowFlags = arrowFlags;
                }
			}
			else if (curNodeName.equalsIgnoreCase("divider-item")) {
                // As with lanes, the last divider-item wins.
                this.dividerFlags = parseDividerFlags(current);
			}
		}
        // make sure that if no flags set -> "UNDEFINED" state is 0 not -1
        if (this.arrowFlags == -1) {
        	this.arrowFlags = 0;
        }
        if (this.secondArrowFlags == -1) {
        	this.secondArrowFlags = 0;
        }
        if (this.dividerFlags == -1) {
        	this.dividerFlags = 0;
        }
        if (this.laneFlags == -1) {
        	this.laneFlags = 0;
        }   
	}    
}
