/*
 * Draws the sky chart on the GL thread and hands follow-up work to the UI thread. onSurfaceChanged
 * records the surface size, passes it and the display scale to SkyChart, and sets readyToDraw;
 * only then does onDrawFrame draw. Each frame sets up shaders on first use, draws, and moves the
 * on-screen info button next to the label rectangle SkyChart reports. The end of each frame serves
 * queued runnables and bitmap requests, then reposts compass or gyro updates. The runnable list
 * and drawing state are guarded by the renderer's own monitor.
 */
package com.norvelin.skysafari;

import android.graphics.Bitmap;
import android.opengl.GLException;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;

import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ChartViewRenderer implements GLSurfaceView.Renderer {
	private long thisTime;
	private long lastTime;
	private int drawCnt;
	
    private static final int INFO_BTN_SIZE = 18;

    public boolean readyToDraw; 
    public int shadersID;
    private SkySafariActivity skySafari;
    Button infoButton;
    
    private int widthCache;
    private int heightCache;
    private Bitmap bmpCache;
    private ChartView chartView;
    
    public ChartViewRenderer(SkySafariActivity skySafari, ChartView chartView) {
    	super();
    	// Starts the first frame-rate window at construction time.
    	lastTime = System.currentTimeMillis();
    	// A snapshot requested before onSurfaceChanged reads a 1x1 area instead of an empty one.
    	widthCache = 1;
    	heightCache = 1;
    	this.skySafari = skySafari;
    	this.chartView = chartView;
        fpsUpdater = new FPSUpdater();

        compassUpdater = new Runnable()  {
            public void run()   {
                ChartViewRenderer.this.skySafari.updateForCompass();
            }
        };

        skyBoxUpdater = new Runnable()  {
            public void run()   {
                ChartViewRenderer.this.skySafari.updateForGyros();
            }
        };

        // These holders exist only when the info button is enabled, and onDrawFrame reads them
        // only under the same flag.
        if (SkySafariApp.DOES_ON_SCREEN_INFO_BUTTON) {
            cachedLabelX = new MutableFloat();
            cachedLabelY = new MutableFloat();
            cachedLabelWidth = new MutableFloat();
            cachedLabelHeight = new MutableFloat();
        }
    }
        
    private ArrayList<Runnable> runnables = new ArrayList<Runnable>();
    /**
     * Shares the monitor with the posting block in onDrawFrame, so a runnable added from another
     * thread is posted in the current frame or the next one.
     */
    synchronized public void addRunnable(Runnable runnable) {
    	runnables.add(runnable);
    }
    
    private MutableFloat cachedLabelX;
    private MutableFloat cachedLabelY;
    private MutableFloat cachedLabelWidth;
    private MutableFloat cachedLabelHeight;

    @Override
	public void onDrawFrame(GL10 gl)
    {
        boolean validLocation = false;
        
        synchronized (this) {
	        if (readyToDraw) {	
	        	if (chartView != null) {
		        	if (skySafari == null)
		        		validLocation = true;
		        	else {
		        		validLocation = skySafari.validLocation;
		        	}
		        	if (validLocation) {
	        			if (skySafari != null && skySafari.settings.isShowFPS()) {
		        			drawCnt++;
		        			thisTime = System.currentTimeMillis();
	
		        			// seconds since the frames per second were last updated
		        			float ftimediff = (thisTime - lastTime)/1000.0f;
	
		        			// Rates are averaged over windows longer than two seconds, for example
		        			// 130 frames in 2.6 s gives 50 fps, after which the count and window
		        			// restart.
		        			if (ftimediff > 2.0f) {
		        				float fps = (float)drawCnt / ftimediff;
		        				//display the fps
		        				fpsUpdater.updateFPS(fps);
	
		        				drawCnt = 0;
		        				lastTime = thisTime;
		        			}
		        		}
	
		        		// Zero means shaders are not set up yet; they are created lazily here on
		        		// the GL thread.
		        		if (shadersID == 0) {
		        			shadersID = SkyChart.initShaders();
		        		}
	
		        		SkyChart.setChartBounds(0, 0, chartView.getWidth(), chartView.getHeight());
		        		SkyChart.drawSkyChart();
		        		       			 
		        		if (this.skySafari != null) {
		                    // position the on-screen info button
		        			if (SkySafariApp.DOES_ON_SCREEN_INFO_BUTTON) {
			                    SkyChart.getCachedLabelRect(cachedLabelX, cachedLabelY, cachedLabelWidth, cachedLabelHeight);
			                    
			                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)skySafari.onScreenInfoBtn.getLayoutParams();
			                    
	
			                    // A coordinate of -1 means there is no label, so the button is
			                    // parked at -1000 margins, off screen.
			                    if (cachedLabelX.value != -1 && cachedLabelY.value != -1) {
			                        // Example: a label at x=100 with width 60 gives 160 + 9 + 5 =
			                        // 174.
			                        params.leftMargin = (int) (cachedLabelX.value+cachedLabelWidth.value) + INFO_BTN_SIZE/2 + 5;
			                        // Centres the button vertically on the label's midpoint, 2 px
			                        // lower.
			                        params.topMargin = (int)(cachedLabelY.value+cachedLabelHeight.value/2) + 2 - params.height/2;
			                    } else {
			                        params.leftMargin = -1000;
			                        params.topMargin = -1000;
			                    }
		        			}
			                // only do this once when we've just newly drawn
			                if (!skySafari.haveDrawnChart) {
			                    skySafari.updateHUDAfterDraw();
			                    skySafari.haveDrawnChart = true;
			                }
	
		        		}
		        	}
	        	}
	        }
        }
        if (requestBitmap) {
            try {
        		// Runs outside the lock but still on the GL thread, which glReadPixels requires.
        		// Exceptions and errors such as OutOfMemoryError are only logged, and the flag is
        		// cleared either way, so a failed snapshot is not retried.
        		bmpCache = createBitmapFromGLSurface(gl);
        	}
        	catch(Exception e) {
        		e.printStackTrace();
        	}
        	catch (Error e) {
        		e.printStackTrace();
        	}
        	requestBitmap = false;
        }
        
        synchronized (this) {
	        // Each queued runnable is posted to the view's UI thread exactly once, then the list
	        // is emptied.
	        int size = runnables.size();
	        for (int index = 0; index < size; index++) {
	        	chartView.post(runnables.get(index));
	        }
	        runnables.clear();
        }
        
        // post a request to come back and process gyroscope or compass if needed
        if (this.skySafari != null && this.skySafari.compassOn) {
            // Compass updates take priority over gyro tracking; each frame posts one more update
            // while either is active.
            chartView.postDelayed(compassUpdater, 1);
        } else if (	this.skySafari != null &&
        			this.skySafari.skyBox != null &&
        			this.skySafari.skyBox.isTrackingActive()) {
            chartView.postDelayed(skyBoxUpdater, 1);
        }

      }

    private boolean requestBitmap = false;
    
    public void buildBitmapCache() {
    	// The snapshot is taken at the end of the next frame; until then getBitmapCache returns
    	// null or the previous snapshot.
    	requestBitmap = true;
    }
    public Bitmap getBitmapCache() {
    	return bmpCache;
    }
    private Runnable compassUpdater;
    private Runnable skyBoxUpdater;
    private FPSUpdater fpsUpdater;
    private class FPSUpdater implements Runnable {
        private float lastFPS;

        public void run() {
            if (skySafari != null)
                skySafari.updateFPS(lastFPS);
        }

        /**
         * Only the latest value is kept, so if several updates arrive before run executes, the UI
         * shows the newest one.
         */
        public void updateFPS(float fps) {
            lastFPS = fps;
            if (skySafari != null)
                skySafari.runOnUiThread(this);
        }
    }

    @Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
    {
    	Log.i("", "onSurfaceChanged");
        widthCache = width;
        heightCache = height;
    	SkyChart.nativeResize(width, height);
    	
        if (skySafari != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            skySafari.getWindowManager().getDefaultDisplay().getMetrics( metrics );
            // Labels and buttons scale with the user's font-adjusted density.
            SkyChart.setScale(metrics.scaledDensity);
        }
        readyToDraw = true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {
    	Log.i("", "onSurfaceCreated");
        SkyChart.setReloadTextures(false);
    }
    
    private Bitmap createBitmapFromGLSurface(GL10 gl)
        throws OutOfMemoryError {
        // One buffer receives the raw GL rows and the other the flipped, channel-swapped result.
        int bitmapBuffer[] = new int[widthCache * heightCache];
        int bitmapSource[] = new int[widthCache * heightCache];
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);

        try {
            gl.glReadPixels(0, 0, widthCache, heightCache, GL10.GL_RGBA,
                    GL10.GL_UNSIGNED_BYTE, intBuffer);
            int offset1, offset2;
            for (int i = 0; i < heightCache; i++) {
                offset1 = i * widthCache;
                // GL rows start at the bottom, so row i is written to row heightCache-i-1 to make
                // the image upright.
                offset2 = (heightCache - i - 1) * widthCache;
                for (int j = 0; j < widthCache; j++) {
                    int texturePixel = bitmapBuffer[offset1 + j];
                    // Swaps the lowest and third bytes while keeping alpha and green; for example
                    // 0xFF0000FF becomes 0xFFFF0000, which is opaque red in ARGB.
                    int blue = (texturePixel >> 16) & 0xff;
                    int red = (texturePixel << 16) & 0x00ff0000;
                    int pixel = (texturePixel & 0xff00ff00) | red | blue;
                    bitmapSource[offset2 + j] = pixel;
                }
            }
        } catch (GLException e) {
            // A read failure yields null, and onDrawFrame stores it in bmpCache.
            return null;
        }

        return Bitmap.createBitmap(bitmapSource, widthCache, heightCache,
                Bitmap.Config.ARGB_8888);
    }    
}
