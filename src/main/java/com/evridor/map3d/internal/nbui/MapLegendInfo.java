/*
 * Holds legend data as an ordered list of named color bars, each with an ordered list of integer
 * color values. Bars get indices in the order they are added.
 */
package com.evridor.map3d.internal.nbui;

import java.util.ArrayList;

public class MapLegendInfo {

	public class ColorBar {

		private String name;
		
		// store color values
		private ArrayList<Integer> colors = new ArrayList<Integer>();

		public ColorBar(String name) {
			this.name = name;
		}

		public ArrayList<Integer> getColors() {
			return colors;
		}

		public String getName() {
			return name;
		}

		void addColorValue(int colorValue) {
			colors.add(colorValue);
		}
	}

	private ArrayList<ColorBar> colorBars = new ArrayList<ColorBar>();

	/**
	 * An index at or past the end gives null instead of throwing.
	 */
	public ColorBar GetColorBar(int index) {
		if (index < colorBars.size()) {
			return colorBars.get(index);
		}
		return null;
	}

	public int GetTotalColorBars() {
		return colorBars.size();
	}

	public int GetTotalColors() {
		int totalColors = 0;
		for (ColorBar colorBar : colorBars) {
			totalColors += colorBar.getColors().size();
		}
		return totalColors;
	}

	/**
	 * A color for a bar index that does not exist yet is dropped without error.
	 */
	public void addColor(int colorBarIndex, int colorValue) {
		if (colorBars.size() > colorBarIndex) {
			ColorBar colorBar = colorBars.get(colorBarIndex);
			colorBar.addColorValue(colorValue);
		}
	}

	/**
	 * Returns the new bar's index, which addColor expects.
	 */
	public int addColorBar(String colorBarName) {
		ColorBar colorBar = new ColorBar(colorBarName);
		colorBars.add(colorBar);
		return colorBars.size() - 1;
	}

}
