/*
 * Replacement for the material-design library's LayoutRipple, which no registry serves: a
 * RelativeLayout that, while pressed, draws a circle of the ripple colour growing from the ripple
 * origin by the ripple speed each frame. Clicks pass as in any layout.
 */
package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class LayoutRipple extends RelativeLayout {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float xRippleOrigin, yRippleOrigin;
	private int rippleSpeed = 10;
	private float radius;

	public LayoutRipple(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setxRippleOrigin(float xRippleOrigin) {
		this.xRippleOrigin = xRippleOrigin;
	}

	public void setyRippleOrigin(float yRippleOrigin) {
		this.yRippleOrigin = yRippleOrigin;
	}

	public void setRippleColor(int rippleColor) {
		paint.setColor(rippleColor);
	}

	public void setRippleSpeed(int rippleSpeed) {
		this.rippleSpeed = rippleSpeed;
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		radius = 0;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (isPressed()) {
			radius += rippleSpeed;
			canvas.drawCircle(xRippleOrigin, yRippleOrigin, radius, paint);
			invalidate();
		}
		super.dispatchDraw(canvas);
	}
}
