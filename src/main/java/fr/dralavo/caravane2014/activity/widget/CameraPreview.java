/*
 * Shows a live camera preview sized to a portrait 4:3 box and centred horizontally on the screen.
 * The owning activity calls setActivity and then setCamera. setCamera stores the camera, registers
 * this view for surface callbacks and applies the largest 4:3 preview and picture sizes the camera
 * reports. When the surface is created, and again on each change, the callbacks attach it to the
 * camera and start the preview. onMeasure reads the activity's display.
 */
package fr.dralavo.caravane2014.activity.widget;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import fr.dralavo.caravane2014.activity.CameraActivity;
import fr.dralavo.caravane2014.util.Log;

import java.util.List;

/**
 * Camera activity widget
 * 
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback { 
	
    /**
     * Set by setCamera and used by every surface callback, so it must be set before the surface is
     * created.
     */
    private Camera camera;        
    private SurfaceHolder holder;
    private CameraActivity activity;
    private Point point = new Point();

    public CameraPreview(Context context) {
        super(context);
    }        
    
    public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    public CameraPreview(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle);
    }

    /**
     * Set CameraActivity
     * @param activity
     */
    public void setActivity(CameraActivity activity){
    	this.activity = activity;
    }
    
    /**
     * Set camera and initialize surface preview
     * @param camera
     */
    public void setCamera(Camera camera){    	
    	this.camera = camera;             
    	initSurfaceHolder();    	
    	applySize();
     }
    
    /**
     * Create and initialize surface preview
     */
    private void initSurfaceHolder(){    	
    	holder = getHolder();
        holder.addCallback(this);        
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);        
    }
    
    /**
     * Apply max size to camera
     */
    private void applySize(){
    	// Requires a non-null camera, because getParameters runs before the helpers' own null
    	// checks. If a helper finds no 4:3 size, the current size is kept.
    	Camera.Parameters parameters = camera.getParameters();
    	Camera.Size maxPreviewSize = getMaxSupportedPreviewSize();
    	Camera.Size maxSize = getMaxSupportedPictureSize();
    	
    	if(maxPreviewSize != null){
    		parameters.setPreviewSize(maxPreviewSize.width, maxPreviewSize.height);
    	}
    	
    	if(maxSize != null){
    		parameters.setPictureSize(maxSize.width, maxSize.height);
    	}
        camera.setParameters(parameters);
    }
    
    /**
     * Override onMeasure to get 4/3 aspect and horizontal center
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    	
    	int width = View.MeasureSpec.getSize(widthMeasureSpec);
    	// Height is four thirds of the given width, whatever height spec arrives; for example,
    	// width 1080 gives height 1440.
    	int height = (int) (width * 4.0 / 3.0);

    	// set new dimension
    	setMeasuredDimension(width, height);         	
    	
    	// set X to center
    	try{    		
    		Display display = activity.getWindowManager().getDefaultDisplay();
    		display.getSize(point);
    		    		    		
    		// Uses integer halves of the display and view widths; for example, a 720-wide view on
    		// a 1080-wide display gets x = 540 - 360 = 180. Any failure here, such as the activity
    		// not being set yet, is logged and leaves x unchanged.
    		setX(point.x/2 - width/2);    		    		
    		
    	}catch(Exception e){
    		Log.e("CameraPreview center horizontally", e);
    	}
	}
    
    @Override
    public void surfaceCreated(SurfaceHolder holder) {    	
    	// The preview is started before the display is attached, then initCamera attaches the
    	// holder and starts it again.
    	camera.startPreview(); //refresh end method    	
    	initCamera(holder);            
    }
    
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	// On every size or format change the preview is stopped and restarted, then the holder is
    	// reattached.
    	camera.stopPreview();    	
    	camera.startPreview(); //refresh end method    	    	
    	initCamera(holder);    
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    	// nothing
    }
    
    /** 
     * Select preview display and start preview
     * @param holder
     */
    private void initCamera(SurfaceHolder holder){
    	try {
            // Failures to attach or start are logged at debug level and swallowed, so no caller
            // hears of them.
            camera.setPreviewDisplay(holder);            
            camera.startPreview();            
        } catch (Exception e){
        	Log.d("Error setting camera preview", e);
        }
    }
    
    /**
     * Get the max supported sized
     * @return
     */
    private Camera.Size getMaxSupportedPreviewSize() {      
    	Camera.Size result = null;
    	if (camera == null) {
    		return null;
    	}
    	
       	List<Camera.Size> localSizes = camera.getParameters().getSupportedPreviewSizes();       	
        for (Camera.Size cameraSize : localSizes) {
        	// Keeps only exact 4:3 sizes; for example, 640x480 gives 1920 / 480 = 4.0. A ratio
        	// that is close but not exact is skipped.
        	if ((cameraSize.width * 3.0 / cameraSize.height) == 4.0) {	        	
	            // Among exact 4:3 sizes, width and height grow together, so this keeps the
	            // largest; on a tie the first one seen stays.
	            if (result == null || cameraSize.width > result.width || cameraSize.height > result.height) {	                
	                result = cameraSize;
	            }
        	}
        }
        return result;
    }
    
    /**
     * Get the max supported sized
     * @return
     */
    private Camera.Size getMaxSupportedPictureSize() {      
    	Camera.Size result = null;
    	
    	if(camera == null){
    		return null;
    	}
    	
       	List<Camera.Size> localSizes = camera.getParameters().getSupportedPictureSizes();       	
        for (Camera.Size cameraSize : localSizes) {
        	// Same exact 4:3 test and largest-wins rule as for preview sizes; returns null when no
        	// picture size matches.
        	if ((cameraSize.width * 3.0 / cameraSize.height) == 4.0) {	        	
	            if (result == null || cameraSize.width > result.width || cameraSize.height > result.height) {	                
	                result = cameraSize;
	            }
        	}
        }
        return result;
    }
    
}
