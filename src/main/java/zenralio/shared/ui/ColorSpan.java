/*
 * Foreground color span whose equality and hash code depend only on the color value, so any two
 * spans with the same color compare equal.
 */
package zenralio.shared.ui;

import android.text.style.ForegroundColorSpan;

public class ColorSpan extends ForegroundColorSpan {
	public ColorSpan(int color) {
		super(color);
	}

	@Override
	public boolean equals(Object obj) {
		return (obj instanceof ColorSpan) &&
				((ColorSpan) obj).getForegroundColor() == getForegroundColor();
	}

	@Override
	public int hashCode() {
		return getForegroundColor();
	}
}
