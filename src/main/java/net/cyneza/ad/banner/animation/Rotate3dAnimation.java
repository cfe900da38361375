/*
 * Animation that turns a view about the vertical axis through (centerX, centerY) using a Camera,
 * plus an offset along the depth axis. The camera is created in initialize, which the framework
 * calls before the first frame, so applyTransformation relies on that order.
 */
package net.cyneza.ad.banner.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Rotate3dAnimation extends Animation
{
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depth;
	private final boolean reverse;
	private Camera camera;

	public Rotate3dAnimation(float fromDegrees,float toDegrees,float centerX,float centerY,float depth,boolean reverse)
	{
		this.fromDegrees = fromDegrees;
		this.toDegrees = toDegrees;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depth = depth;
		this.reverse = reverse;
	}

	@Override
    public void initialize(int width,int height,int parentWidth,int parentHeight)
	{
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
	{
		// Linear in interpolatedTime: going from 0 to 90, time 0.5 gives 45 degrees.
		float degrees = fromDegrees+(toDegrees-fromDegrees)*interpolatedTime;
		float centerX = this.centerX;
		float centerY = this.centerY;
		Camera cam = this.camera;
		final Matrix matrix = t.getMatrix();
		cam.save();
		// With reverse set, the depth grows from 0 to depth as time runs. Otherwise it starts at
		// depth and comes to 0.
		if(reverse)
		{
			cam.translate(0.0f,0.0f,depth*interpolatedTime);
		}
		else
		{
			cam.translate(0.0f,0.0f,depth*(1.0f-interpolatedTime));
		}
		cam.rotateY(degrees);
		cam.getMatrix(matrix);
		cam.restore();
		// Moving the pivot to the origin before the camera matrix and back after it makes the turn
		// happen around the centre instead of the top-left corner.
		matrix.preTranslate(-centerX,-centerY);
		matrix.postTranslate(centerX,centerY);
	}
	
}
