/*
 * Fills its bounds with fillColor, then draws left, bottom and right border lines in the themed
 * border color, leaving the top open. fillColor stays 0 until setFillColor is called, and the
 * shared paint's color is reset before each use.
 */
package alrafen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.resources.ids.AttrIds;
import zenralio.shared.ui.SharedPaintDrawable;
import zenralio.shared.util.BaseUIUtil;

public class BorderDrawable extends SharedPaintDrawable {

	public int borderColor, fillColor;
			
	public BorderDrawable (final Context c) {
		borderColor=BaseUIUtil.getCachedColor(c, AttrIds.border_color);
	}
		
	public void setFillColor(int ic) {
		fillColor=ic;
	}
	
	@Override
	public void draw(final Canvas c) {
		Rect cr=this.getBounds();
		final Paint p=SharedPaintDrawable.sharedPaint;
		p.setColor(fillColor);	
		c.drawRect(cr,p);
		// Subtracting 1 keeps the bottom and left-right lines on the last pixel row and column
		// inside the bounds.
		int bi=cr.bottom-1,ri=cr.right-1;
		p.setColor(borderColor);		
		c.drawLines(new float[] {0,0,
				0,(float)bi,0,(float)bi,
				(float)ri,(float)bi,(float)ri,cr.bottom,
				(float)ri,0},p);			
	}
	
}
