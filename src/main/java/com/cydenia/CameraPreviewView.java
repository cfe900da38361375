/*
 * Shows a live camera preview inside a white container whose box keeps the screen's aspect ratio
 * and is centered in this view. takePicture hands a JPEG to pictureCallback, which rotates it to
 * portrait and shows it in place of the live surface. It then snapshots the drawing cache of the
 * web view's parent, crops the width by height region at (cropLeft, cropTop), and writes it as PNG
 * to filePath. Finally it restarts the preview and tells the listener. startCamera must run before
 * takePicture, and filePath must be set first. The SurfaceHolder callbacks attach the preview
 * surface once it exists and release the camera when the surface goes away.
 */
package com.cydenia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public final class CameraPreviewView extends FrameLayout implements SurfaceHolder.Callback
{
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera camera;
	/**
	 * cropTop and cropLeft place the saved region within the parent's drawing cache; width and
	 * height size both that region and this view's preview box.
	 */
	private int cropTop, cropLeft, width, height;
	private FrameLayout container;
	private ImageView previewImage;
	private PictureSaveListener listener;
	/**
	 * Looked up by id in the constructor; its parent, not the raw camera frame, is what gets
	 * rendered into the saved image.
	 */
	private DraggableWebView controller;
	/**
	 * Chosen by setCameraFacing; it decides which camera startCamera opens and how much the still
	 * is rotated.
	 */
	private boolean backCamera = true;
	private String filePath;
	
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() 
	{
	    @Override
	    public final void onPictureTaken(byte[] data, Camera cam)
	    {
	    	ByteArrayInputStream stream = new ByteArrayInputStream(data);	    	
	    	// The second argument only names the drawable's source; the bytes come from the
	    	// in-memory JPEG.
	    	Bitmap bmp = ((BitmapDrawable) BitmapDrawable.createFromStream(stream,  Environment.getExternalStorageDirectory() + "/img.jpeg")).getBitmap();
	    	
	    	// Turns the sensor-oriented still to portrait so it matches the preview that
	    	// startCamera rotates by 90 degrees.
	    	if (backCamera)
	    	{
		    	bmp = rotateBitmap(bmp, 90);
	    	}	    
	    	else
	    	{
		    	bmp = rotateBitmap(bmp, 270);
	    	}	    
	    	
	        // A SurfaceView's frames do not appear in a drawing cache, so the still is shown in an
	        // ImageView to make it part of the snapshot.
	        previewImage.setImageBitmap(bmp);
	        previewImage.setVisibility(View.VISIBLE);
	        surfaceView.setVisibility(View.INVISIBLE);
	        
	        previewImage.setDrawingCacheEnabled(true);
	        ((View) controller.getParent()).setDrawingCacheEnabled(true);
	        Bitmap combinedBitmap = ((View) controller.getParent()).getDrawingCache();
	        
	        // Crop the captured page area to the view's region
	        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        Canvas bmCanvas = new Canvas(bm);
	        // For example, cropLeft 10, cropTop 50, width 300 and height 400 copy source pixels
	        // (10,50)-(310,450) unscaled into the new 300 by 400 bitmap.
	        bmCanvas.drawBitmap(combinedBitmap, new Rect(cropLeft, cropTop, cropLeft + width, cropTop + height), new Rect(0, 0, width, height), null);
	        
	        File file = new File(filePath);
	        // Missing parent directories are created so the new file can be opened for writing.
	        if (!file.getParentFile().exists())
	        {
	            file.getParentFile().mkdirs();
	        }
	        
	    	FileOutputStream out = null;
		    try 
		    {
		    	file.createNewFile();
		        out = new FileOutputStream(file);
		        // PNG is lossless, so the quality value 80 has no effect on the output.
		        if (bm.compress(Bitmap.CompressFormat.PNG, 80, out))
		        {
	                out.flush();
		        }
		        // Taking a picture stops the camera preview, so startPreview is needed to bring
		        // back the live view.
		        previewImage.setVisibility(View.INVISIBLE);
		        surfaceView.setVisibility(View.VISIBLE);	                
		        cam.startPreview();
		        
		        if (listener != null)
		        {
		        	listener.onPictureSaved(true);
		        }
		    } 
		    catch (IOException ioe)
		    {
		    	if (listener != null)
		        {
		        	listener.onPictureSaved(false);
		        }
		    }
		    finally
		    {
		    	// A failure while closing is ignored; the listener has already been told the
		    	// outcome.
		    	try
		    	{
		            if (out != null)
		            {
		                out.close();
		            }
		        } 
		    	catch (IOException e)
		    	{
		        
		        }
		    }
	    }
	};
	
	/**
	 * Receives true after the file is written and the preview restarted, and false when creating
	 * or writing the file throws an IOException.
	 */
	public static interface PictureSaveListener
	{
		public void onPictureSaved(boolean successful);
	}
	
	public CameraPreviewView(Context context, String id, int cropTop, int cropLeft, int width, int height)
	{
		super(context);
		this.cropTop = cropTop;
		this.cropLeft = cropLeft;
		this.width = width;
		this.height = height;
		controller = PageNavigator.findWebView(id);
		surfaceView = new SurfaceView(context);
		previewImage = new ImageView(context);
		previewImage.setVisibility(View.INVISIBLE);
		container = new FrameLayout(context);
		container.setBackgroundColor(Color.WHITE);
		surfaceHolder = surfaceView.getHolder();
	    surfaceHolder.addCallback(this);
	    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	    float w = metrics.widthPixels;
	    float h = metrics.heightPixels;
	    LayoutParams params = new LayoutParams(this.width, this.height);
	    // Keep the screen's aspect ratio and center the preview in the view
	    if (w / h < width / (float) height)
	    {
	    	// Screen 1080x1920 (ratio 0.5625) in a 600x600 view: width becomes 600*1080/1920 = 337
	    	// and leftMargin (600-337)/2 = 131.
	    	params.width = (int) ((height * w) / h);
	    	params.topMargin = 0; 
	    	params.leftMargin = (int) ((width - params.width) / 2.0f);
	    }
	    else
	    {
	    	// Screen 1080x1920 in a 300x600 view (ratio 0.5): height becomes 300*1920/1080 = 533
	    	// and topMargin (600-533)/2 = 33.
	    	params.height = (int) ((width * h) / w);
	    	params.leftMargin = 0; 
	    	params.topMargin = (int) ((height - params.height) / 2.0f);
	    }
	    container.addView(surfaceView, params);
	    // Shares the preview's params so the captured still covers exactly the same box.
	    container.addView(previewImage, params);
	    LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(container, params2);
	}

	public final void setFilePath(String filePath)
	{
		this.filePath = filePath;
	}

	public final void setListener(PictureSaveListener listener)
	{
		this.listener = listener;
	}
	
	/**
	 * Only the value 2 selects the back camera; any other value selects the front one. The choice
	 * takes effect at the next startCamera.
	 */
	public final void setCameraFacing(int cameraFacing)
	{
		backCamera = (cameraFacing == 2);
	}

	/**
	 * True only when the device reports exactly two cameras.
	 */
	public static boolean hasDualCamera()
	{
		if (Camera.getNumberOfCameras() == 2)
		{
			return true;
		}
		return false;
	}

	/**
	 * Requires a camera opened by startCamera and not yet released; the result arrives later, in
	 * pictureCallback.
	 */
	public final void takePicture()
	{
        camera.takePicture(null, null, pictureCallback);
	}
	
	/**
	 * Rotates about the bitmap's center. When a new bitmap is produced, the source is recycled and
	 * must not be used again. Angle 0 or a null source comes back unchanged, and so does the
	 * source if memory runs out.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int angle)
	{
	    if (angle == 0 || source == null)
	    {
	        return source;
	    }

	    Matrix matrix = new Matrix();
	    matrix.setRotate(angle, source.getWidth() / 2.0f, source.getHeight() / 2.0f);
	    try
	    {
	        Bitmap rotatedBitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

	        if (source != rotatedBitmap)
	        {
	            source.recycle();
	            source = rotatedBitmap;
	        }
	    }
	    catch (java.lang.OutOfMemoryError e) 
	    {

	    }
	    return source;
	}	
	
	public final void startCamera()
	{
		camera = Camera.open(backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
        try 
        {
        	// If the surface does not exist yet, surfaceCreated attaches the holder once it does.
        	CameraPreviewView.this.camera.setPreviewDisplay(surfaceHolder);
        } 
        catch (IOException ioe)	{}
        camera.setDisplayOrientation(90);
        camera.startPreview();
		
		camera.startPreview();
	}
	
	/**
	 * Nulling the camera makes a second call, or a later releaseCamera, do nothing.
	 */
	public final void stopCamera()
	{
        if (camera != null)
        {
	        camera.stopPreview();
			camera.release();
			camera = null;
        }        
	}
	
    public final void releaseCamera()
    {
        if (camera != null)
        {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

	/**
	 * Covers the case where startCamera ran before the surface existed; with no camera open, it
	 * does nothing.
	 */
	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{
        try
        {
            if (camera != null)
            {
	            camera.setPreviewDisplay(holder);
	            camera.setDisplayOrientation(90);
            }            
        } 
        catch (IOException e)
        {
            releaseCamera();
        }
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
        if (camera != null)
        {
            camera.startPreview();
            camera.cancelAutoFocus();
        }
	}

	/**
	 * The camera is released along with the surface, so startCamera must be called again to
	 * resume.
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
        releaseCamera();
	}
}
