// Stand-in for the AFreeChart chart library, which no registry serves: only the members this app calls.
package org.afree.graphics;

/**
 * A colour running from a start to an end colour.
 */
public class GradientColor {
	private final int startColor;
	private final int endColor;

	public GradientColor(int startColor, int endColor) {
		this.startColor = startColor;
		this.endColor = endColor;
	}

	public int getStartColor() {
		return startColor;
	}
}
