/*
 * Draws a pannable, zoomable map of the galaxy image in face-on or edge-on form, with the Sun,
 * optional arm labels and longitude sectors, and either the highlighted objects or the selected
 * object placed by distance and direction from the Sun. onDraw decodes the bitmap once, derives
 * the image scale from fieldWidth, then layers image, labels, sectors, Sun and objects. Every
 * position goes through screenCoordsForLocationFromSun, which reads the shared
 * galacticCenterOffsetX/Y and fieldWidth; pan and zoom gestures change these and copy them to
 * otherView. Drawing the selected object records its offset and zoom flags for
 * centerOnSelectedObject and outside readers, and onDown records the touch point that tap hit
 * tests read.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Works as a pair: otherView and galaxyViewFragment are assigned from outside and must be non-null
 * before any gesture or draw, since zoom and pan write through to both views and notify the
 * fragment.
 */
public class GalaxyView extends View {

	
	/**
	 * Modes for processObject: OBJECT_DRAW paints the object, while OBJECT_HIT_TEST only reports
	 * whether currentTouchPt lies near it and is called with a null canvas.
	 */
	private static int OBJECT_HIT_TEST = 1;
	private static int OBJECT_DRAW = 0;
	
	private static int ORANGE = 0xFFFFA500;
	private static int TEXT_COLOR = 0xFFEEEEEE;
	private static int GLOB_COLOR = 0xFFFFCC33;
	private static int BRT_NEB_COLOR = 0xFFBFFFBF;
	private static int PLN_NEB_COLOR = 0xFFBFFFBF;
	
	
	
	private static int SUN_DIST_ABOVE_PLANE = 67; //(light-years)
	/**
	 * The Sun is placed this many light-years from the point the image centers on, along the
	 * screen x axis, in both orientations.
	 */
	private static int SUN_DIST_FROM_GC_IN_LIGHT_YEARS = 26000;
	/**
	 * Real width spanned by the full bitmap; onDraw divides it by the decoded bitmap width to get
	 * light-years per bitmap pixel.
	 */
	private static int IMAGE_WIDTH_IN_LIGHT_YEARS = 137037;
	
	
	
	/**
	 * Density multiplier from the chart view, applied to every marker size, text size, stroke
	 * width and label gap.
	 */
	private float screenScaleFactor;
	/**
	 * Position of the last ACTION_DOWN in view pixels, written by onDown and read by hit tests in
	 * onSingleTapConfirmed.
	 */
	private PointF currentTouchPt;
	
	/**
	 * Arm label anchors in pixels of the 2800-pixel-wide native image, not of the decoded bitmap;
	 * drawArmLabels rescales them.
	 */
	private PointF outerArmPt;
	private PointF perseusArmPt;
	private PointF orionArmPt;
	private PointF normaArmPt;
	private PointF sagittariusArmPt;
	private PointF scutumArmPt;
	
	
	
	/**
	 * Light-years spanned by the view's width; zoom gestures change it and copy it to otherView.
	 * It starts at 0 until set from outside.
	 */
	float fieldWidth;
	/**
	 * Screen pixels per decoded bitmap pixel, recomputed on every draw.
	 */
	private float imageScale;
	
	private Paint fillPaint,strokePaint,tintedPaint;

	/**
	 * Decoded on the first draw for the orientation at that moment and kept afterwards.
	 */
	private Bitmap galaxyImageBitmap;			
	
    
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
	

    /**
     * True while more than one pointer is down; it blocks panning so a pinch does not also scroll
     * the map.
     */
    private boolean doingScale;
    
    GalaxyViewFragment galaxyViewFragment;
    private int orientation;	//FACE_ON or EDGE_ON
	
    /**
     * Any orientation value other than FACE_ON takes the edge-on branches.
     */
    static int FACE_ON = 1;
    static int EDGE_ON = 2;

	boolean showHighlightedList;
	
    /**
     * Screen rectangle of the last drawn image, used by drawArmLabels as the origin for label
     * positions.
     */
    private Rect imageRect;
    
    GalaxyView otherView;

	/**
	 * Offset in light-years of the image's center from the view's center; with both at 0 the image
	 * is centered.
	 */
	float galacticCenterOffsetX;
	float galacticCenterOffsetY;
	

	/**
	 * Selected object's position relative to the Sun in light-years, in the current orientation's
	 * axes, as placed by its last draw. Before any draw both are 0, so centering on it centers on
	 * the Sun.
	 */
	private float selectedObjectSunOffsetX,selectedObjectSunOffsetY;
	
	/**
	 * Set while drawing the selected object: zoom out when it lies outside the middle 80% of the
	 * view, zoom in when it lies inside the middle 40%.
	 */
	boolean selectedObjectNeedsZoomOut,selectedObjectNeedsZoomIn;
	
	/**
	 * Width of the full-resolution image on which the arm anchor points were measured.
	 */
	private static float NATIVE_IMAGE_WIDTH = 2800;
	
	
	
	
	/**
	 * Marker radii before screenScaleFactor is applied; the DSO radius also sets the hit area for
	 * every object type.
	 */
	private static int DSO_RADIUS_IN_PIXELS = 5;
	private static int STAR_RADIUS_IN_PIXELS = 3;
	
	
	
	public GalaxyView(Context context) {
        super(context);
        init();
	}
	
	public GalaxyView(Context context,AttributeSet attrs) {
        super(context,attrs);
        init();
	}
	
	public GalaxyView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        init();
	}
	
	/**
	 * Zero offsets put the image center at the view center; at 100 light-years per pixel on a
	 * 1000-pixel-wide view, the Sun then lands 260 pixels left of center, at x 240.
	 */
	public void centerOnGalaxy()
	{
		galacticCenterOffsetX = 0;
		galacticCenterOffsetY = 0;
		invalidate();
	}
	
	public void centerOnSelectedObject()
	{
		// Infinite offsets mean the last draw of the selected object did not place it.
		if (Float.isInfinite(selectedObjectSunOffsetX) || Float.isInfinite(selectedObjectSunOffsetY))
			return;
		
		// Offsets are chosen so screenCoordsForLocationFromSun returns the view center for the
		// object: x becomes (26000 - sx - 26000 + sx) / scale + w/2 = w/2, and y cancels the same
		// way, including the 67 light-year term in edge-on view.
		if (orientation == FACE_ON)
		{
			galacticCenterOffsetX = SUN_DIST_FROM_GC_IN_LIGHT_YEARS - selectedObjectSunOffsetX;
			galacticCenterOffsetY = -selectedObjectSunOffsetY;
		}
		else
		{
			galacticCenterOffsetX = SUN_DIST_FROM_GC_IN_LIGHT_YEARS - selectedObjectSunOffsetX;
			galacticCenterOffsetY = SUN_DIST_ABOVE_PLANE - selectedObjectSunOffsetY;
		}
		invalidate();
	}
	
	public void centerOnSun()
	{
		// Same cancellation with object offsets of 0; the edge-on case also cancels the Sun's 67
		// light-years above the plane.
		if (orientation == FACE_ON)
		{
			galacticCenterOffsetX = SUN_DIST_FROM_GC_IN_LIGHT_YEARS;
			galacticCenterOffsetY = 0;
		}
		else
		{
			galacticCenterOffsetX = SUN_DIST_FROM_GC_IN_LIGHT_YEARS;
			galacticCenterOffsetY = SUN_DIST_ABOVE_PLANE;
		}
		invalidate();
	}
	
	/**
	 * Must run after drawGalaxyImage in the same draw, since labels are positioned from imageRect.
	 */
	private void drawArmLabels(Canvas canvas)
	{
		fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : Color.YELLOW);
		// Converts native-image pixels to screen pixels: a bitmap decoded 1400 wide with
		// imageScale 0.7 gives 0.7 × 0.5 = 0.35, so the Orion point (890, 1290) lands 311.5 and
		// 451.5 pixels from the image's top-left corner.
		float scale = imageScale * (galaxyImageBitmap.getWidth() / NATIVE_IMAGE_WIDTH);
		canvas.drawText(getContext().getString(R.string.galaxyview_outerarm),  imageRect.left + outerArmPt.x * scale,  imageRect.top + outerArmPt.y * scale, fillPaint);
		canvas.drawText(getContext().getString(R.string.galaxyview_perseusarm),  imageRect.left + perseusArmPt.x * scale,  imageRect.top + perseusArmPt.y * scale, fillPaint);
		canvas.drawText(getContext().getString(R.string.galaxyview_orionspur),  imageRect.left + orionArmPt.x * scale,  imageRect.top + orionArmPt.y * scale, fillPaint);
		canvas.drawText(getContext().getString(R.string.galaxyview_sagittariusarm),  imageRect.left + sagittariusArmPt.x * scale,  imageRect.top + sagittariusArmPt.y * scale, fillPaint);
		canvas.drawText(getContext().getString(R.string.galaxyview_scutumcentaurusarm),  imageRect.left + scutumArmPt.x * scale,  imageRect.top + scutumArmPt.y * scale, fillPaint);
		canvas.drawText(getContext().getString(R.string.galaxyview_normaarm),  imageRect.left + normaArmPt.x * scale,  imageRect.top + normaArmPt.y * scale, fillPaint);
	}
	
	/**
	 * Draws the bitmap scaled by imageScale and shifted by the center offsets converted to pixels;
	 * nothing is drawn and imageRect keeps its old value if the bitmap is null.
	 */
	private void drawGalaxyImage(Canvas canvas) 
	{
		float w = getWidth();
		float h = getHeight();

		if (galaxyImageBitmap != null) {
			float bw = (galaxyImageBitmap.getWidth());
			float bh = (galaxyImageBitmap.getHeight());
			bw *= imageScale;
			bh *= imageScale;

			float dx = galacticCenterOffsetX;
			float dy = galacticCenterOffsetY;

			// Centering term plus pan: on a 1000-pixel view with a 700-pixel scaled bitmap and
			// offset 0, x is 150.
			float x = (w - bw) / 2.0f + dx / lightYearsPerPixel();
			float y = (h - bh) / 2.0f + dy / lightYearsPerPixel();
			Rect srcRect = new Rect(0, 0, galaxyImageBitmap.getWidth(), galaxyImageBitmap.getHeight());
			Rect dstRect = new Rect((int) x, (int) y, (int) (x + bw), (int) (y + bh));
			
			// Kept for drawArmLabels later in this draw.
			imageRect = dstRect;
			
			// tintedPaint is null unless night vision was on when init ran, and a null paint draws
			// the bitmap untinted.
			canvas.drawBitmap(galaxyImageBitmap, srcRect, dstRect, tintedPaint);
		}
	}
    
	/**
	 * Draws sector boundaries as rays from the Sun, each labeled at its middle angle; only in
	 * face-on view.
	 */
	private void drawSectors(Canvas canvas) {
		if (orientation == FACE_ON && galaxyViewFragment.showSectors) {
			fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED
					: Color.YELLOW);
			strokePaint.setColor(SkySafariActivity.isNightVision() ? Color.RED
					: Color.YELLOW);
			PointF p = screenCoordsForLocationFromSun(0, 0);
			// Moves the origin to the Sun so every rotation below pivots there; the matching
			// translate at the end restores the canvas for the Sun and object drawing that
			// follows.
			canvas.translate(p.x, p.y);

			// Angles are in degrees and rotated by -angle, so they grow counterclockwise on
			// screen, the same sense processObject gives to object longitudes.
			drawSectorLine(canvas, -3);
			drawSectorLabel(canvas, -3, 15, getContext().getString(R.string.sagittarius),
					false);

			drawSectorLine(canvas, 15);
			drawSectorLabel(canvas, 15, 28, getContext().getString(R.string.scutum),
					false);

			drawSectorLine(canvas, 28);
			drawSectorLabel(canvas, 28, 59, getContext().getString(R.string.aquila), false);

			drawSectorLine(canvas, 59);
			drawSectorLabel(canvas, 59, 98, getContext().getString(R.string.cygnus), false);

			drawSectorLine(canvas, 98);
			// Labels from 98 to 261.3 degrees are flipped so text on the left side of the Sun
			// still reads left to right.
			drawSectorLabel(canvas, 98, 114.8f, getContext().getString(R.string.cepheus),
					true);

			drawSectorLine(canvas, 114.8f);
			drawSectorLabel(canvas, 114.8f, 140, getContext().getString(R.string.cassiopeia),
					true);

			drawSectorLine(canvas, 140);
			drawSectorLabel(canvas, 140, 160, getContext().getString(R.string.perseus),
					true);

			drawSectorLine(canvas, 160);
			drawSectorLabel(canvas, 160, 180, getContext().getString(R.string.auriga), true);

			drawSectorLine(canvas, 180);
			drawSectorLabel(canvas, 180, 203, getContext().getString(R.string.oriongemeni),
					true);

			drawSectorLine(canvas, 203);
			drawSectorLabel(canvas, 203, 223.4f,
					getContext().getString(R.string.monoceros), true);

			drawSectorLine(canvas, 223.4f);
			drawSectorLabel(canvas, 223.4f, 240.7f, getContext()
					.getString(R.string.canismajor), true);

			drawSectorLine(canvas, 240.7f);
			drawSectorLabel(canvas, 240.7f, 261.3f, getContext()
					.getString(R.string.puppis), true);

			drawSectorLine(canvas, 261.3f);
			drawSectorLabel(canvas, 261.3f, 287, getContext()
					.getString(R.string.vela), false);

			drawSectorLine(canvas, 287);
			drawSectorLabel(canvas, 287, 317, getContext()
					.getString(R.string.centaurus_crux), false);

			drawSectorLine(canvas, 317);
			drawSectorLabel(canvas, 317, 340.7f, getContext().getString(
					R.string.norma_circinius), false);

			drawSectorLine(canvas, 340.7f);
			drawSectorLabel(canvas, 340.7f, 360, getContext().getString(
					R.string.scorpius), false);

			canvas.translate(-p.x, -p.y);
		}		
	}

	/**
	 * Rotates to the sector's middle angle, draws the name 80 scaled pixels out from the Sun, then
	 * rotates back so the next call starts from the Sun-origin frame again. The sector from 28 to
	 * 59, for example, rotates by -43.5 degrees.
	 */
	private void drawSectorLabel(Canvas canvas, float minAngle, float maxAngle,
			String name, boolean rotate180) {
		float angle = (minAngle + maxAngle) / 2;
		if (rotate180)
			angle += 180;

		canvas.rotate(-angle);

		Rect textBounds = new Rect();
		fillPaint.getTextBounds(name, 0, name.length(), textBounds);

		// Flipped labels sit on the negative axis and end 80 scaled pixels from the Sun, so after
		// the extra 180-degree turn they read upright and keep the same gap as unflipped ones.
		if (rotate180)
			canvas.drawText(name, -(80 * screenScaleFactor + textBounds.width()),
					textBounds.height() / 2, fillPaint);
		else
			canvas.drawText(name, 80 * screenScaleFactor,
					textBounds.height() / 2, fillPaint);

		canvas.rotate(angle);
	}

	private void drawSectorLine(Canvas canvas, float angle) {
		canvas.rotate(-angle);
		// A 100000-pixel line from the Sun, long enough to run off any screen.
		canvas.drawLine(0, 0, 100000, 0, strokePaint);
		canvas.rotate(angle);
	}

    /**
     * The Sun is always at object offset 0,0; its marker has a radius of 3 scaled pixels and its
     * label starts 2 pixels right of and 6 pixels above its center.
     */
    private void drawSun(Canvas canvas)
    {
        PointF sunLoc = screenCoordsForLocationFromSun(0, 0);
        
    	float radius = STAR_RADIUS_IN_PIXELS * screenScaleFactor;
        RectF sunRect = new RectF();
        sunRect.left = sunLoc.x - radius;
        sunRect.right = sunLoc.x + radius;
        sunRect.top = sunLoc.y - radius;
        sunRect.bottom = sunLoc.y + radius;
        
        fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : ORANGE);
        canvas.drawOval(sunRect,fillPaint);
        strokePaint.setColor(Color.BLACK);
        canvas.drawOval(sunRect,strokePaint);
        
        fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : Color.WHITE);
        
        canvas.drawText(getContext().getString(R.string.generic_sun),sunLoc.x + 2 * screenScaleFactor,sunLoc.y + -6 * screenScaleFactor,fillPaint);
    }
	
    
    public int getFieldWidth()
    {
    	// Truncates the field width in light-years toward zero.
    	return (int) fieldWidth;
    }
    
    /**
     * Every constructor calls this, so SkySafariActivity.currentInstance and its chartView must
     * exist before the view is created.
     */
    private void init()
    {
    	screenScaleFactor = SkySafariActivity.currentInstance.chartView.getScaleFactor();
    	
    	fillPaint = new Paint();
    	fillPaint.setStyle(Paint.Style.FILL);
    	fillPaint.setTextSize(16*screenScaleFactor);
    	fillPaint.setAntiAlias(true);
    	
    	strokePaint = new Paint();
    	strokePaint.setStyle(Paint.Style.STROKE);
    	strokePaint.setStrokeWidth(1*screenScaleFactor);
    	strokePaint.setAntiAlias(true);
    	
    	outerArmPt = new PointF(780, 840);
    	perseusArmPt = new PointF(800, 1120);
    	orionArmPt = new PointF(890, 1290);
    	normaArmPt = new PointF(1390, 1710);
    	sagittariusArmPt = new PointF(920, 1600);
    	scutumArmPt = new PointF(1200, 1815);
    	
 
    	setClickable(true);
        
        gestureDetector = 
                new GestureDetector(SkySafariActivity.currentInstance,new MyGestureListener());

        scaleDetector = new ScaleGestureDetector(SkySafariActivity.currentInstance,new ScaleListener());
        
        currentTouchPt = new PointF();
        
        // The tint is decided once here: the filter multiplies each pixel by pure red, keeping
        // only its red channel, and adds 1; turning night vision on or off later does not change
        // it.
        if (SkySafariActivity.isNightVision())
        {
        	tintedPaint = new Paint();
        	LightingColorFilter cf = new LightingColorFilter(Color.RED,1);
        	tintedPaint.setColorFilter(cf);
        }
    }
    
    /**
     * Light-years per screen pixel as fieldWidth over view width, e.g. 100000 over 1000 pixels
     * gives 100. Returns 0 while the view has no width, and callers that divide by it then get
     * infinite values.
     */
    private float lightYearsPerPixel()
    {
    	float value = 0;
    	float w = getWidth();
    	if (w != 0)
    	{
    		value = fieldWidth / w;
    	}
    	return value;
    }
    
    protected void onDraw(Canvas canvas) 
    {
    	
    	// The bitmap is picked by orientation only here, on the first draw, so orientation must be
    	// set before the view first draws; decoding samples it down toward the view size.
    	if (galaxyImageBitmap == null)
    	{
    		int bmapId = orientation == FACE_ON ? R.drawable.galaxy_face_on : R.drawable.galaxy_edge_on;
    		galaxyImageBitmap = Utility.decodeSampledBitmapFromResource(getResources(), bmapId, getWidth(), getHeight());	
    	}

    	// light-years covered by one bitmap pixel
    	float lightYearsPerImagePixel = (float) IMAGE_WIDTH_IN_LIGHT_YEARS / galaxyImageBitmap.getWidth();
    	// Screen pixels per bitmap pixel. A 1400-wide bitmap gives about 97.9 light-years per
    	// bitmap pixel; at 137.037 light-years per screen pixel, imageScale is about 0.714, so the
    	// image exactly fills a 1000-pixel view when fieldWidth equals the image's light-year
    	// width. It is clamped to at least 0.01.
    	imageScale = lightYearsPerImagePixel / lightYearsPerPixel();
    	if (imageScale < 0.01f)
    		imageScale = 0.01f;
    		
    	
    	
		// Call order sets the layering: image, then labels and sectors, then the Sun, then objects
		// on top.
		drawGalaxyImage(canvas);
		
		// Arm labels and sectors appear only in face-on view, once the image is drawn at more than
		// a tenth of bitmap size.
		if (imageScale > 0.1 && orientation == FACE_ON)
		{
			if (galaxyViewFragment.labelArms)
				drawArmLabels(canvas);
			if (galaxyViewFragment.showSectors)
				drawSectors(canvas);
		}
		
		drawSun(canvas);

		if (showHighlightedList)
		{
	    	// Drawn in index order until the list returns null, so later entries paint over
	    	// earlier ones; onSingleTapConfirmed scans in reverse to pick the topmost.
	    	int controlIndex = 0;
	    	SkyObjectID tSkyObjectID = SkyChart.getHilitedObject(controlIndex);
	    	while (tSkyObjectID != null)
	    	{
	    		processObject(tSkyObjectID,OBJECT_DRAW,canvas);
	    		controlIndex++;
	    		tSkyObjectID = SkyChart.getHilitedObject(controlIndex);
	    	}
		}
		else
		{
			// Without the highlighted list only the selected object is drawn, and this call also
			// refreshes its stored offsets and zoom flags.
			processObject(SkyChart.getSelectedObjectID(),OBJECT_DRAW,canvas);
		}
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    
        // Masking strips the pointer index bits so ACTION_POINTER_UP matches for any finger.
        int action = event.getAction()&MotionEvent.ACTION_MASK;
        
        // Set before the detectors see the event, so a scroll reported for this same event is
        // already suppressed.
        if (event.getPointerCount() > 1) {
        	doingScale = true;
        }
        
        scaleDetector.onTouchEvent(event);

        boolean result = gestureDetector.onTouchEvent(event);

        // Any finger lifting ends scale mode, even with two or more still down, until the next
        // event with several pointers sets it again.
        if (action == MotionEvent.ACTION_POINTER_UP) {
            doingScale = false;
        }
        
        return result;
    }
    

	    /**
	     * Places one object by its distance and galactic direction from the Sun, then draws or
	     * hit-tests it. Returns true only in hit-test mode with the highlighted list shown, for an
	     * object other than the selected one, when the touch lies within its enlarged hit square;
	     * every other path returns false.
	     */
	    private boolean processObject(SkyObjectID id,int mode,Canvas canvas)
	    {
	        SkyObject o = SkyDatabase.getSkyObject(id);
	        // Reset only when the selected object is drawn, so other objects and hit tests keep its
	        // place. Only drawing it with a finite distance sets real values, and
	        // centerOnSelectedObject ignores the infinite ones.
	        if (mode == OBJECT_DRAW && SkyObjectID.skyObjectIDsEqual(SkyChart.getSelectedObjectID(),id))
	        {
	        	selectedObjectSunOffsetX = Float.POSITIVE_INFINITY;
	        	selectedObjectSunOffsetY = Float.POSITIVE_INFINITY;
	        }
	        
	        if (o != null)
	        {
		        double distanceFromEarthInParsecs = o.getDistance(o.cSkyObjectPtr);
		        char    objectType = o.getType(o.cSkyObjectPtr);
		        
		        if (!Double.isInfinite(distanceFromEarthInParsecs) && !Double.isNaN(distanceFromEarthInParsecs) ) //A distance of infinity means the value wasn't retrieved properly.
		        {
		            // The direction is converted to galactic coordinates and then to spherical
		            // angles, which Math.cos and Math.sin take as radians.
		            MutableDouble x = new MutableDouble();
		            MutableDouble y = new MutableDouble();
		            MutableDouble z = new MutableDouble();
		            
		            // Parsecs to light-years: one parsec is about 3.2616 light-years, so 10
		            // parsecs is about 32.6.
		            double distanceFromEarthInLightYears = distanceFromEarthInParsecs * 3.261563761905889;
		            o.getDirection(o.cSkyObjectPtr, x, y, z);
		            SkyChart.fundamental2Galactic(x.value, y.value, z.value, x, y, z);
		            
		            //x and y become galactic longitude and latitude
		            AstroLib.AAXYZToSpherical(x.value,y.value,z.value,x,y,z);
		            // Both angles are negated so that, with screen y pointing down, positive
		            // longitude and latitude move up the screen; longitude 0 points along +x,
		            // toward the point the image centers on.
		            double longitude = -x.value;
		            double latitude = -y.value;

		            // Projection onto the galactic plane: at latitude 30 degrees, 1000 light-years
		            // becomes about 866.
		            double distanceInPlane = Math.cos(latitude) * distanceFromEarthInLightYears;

		            double xOffset;
		            double yOffset;
		            // Face-on view uses both components in the plane; edge-on view keeps the x
		            // component in the plane and uses the height above the plane as y. At
		            // longitude 90 degrees with 1000 light-years in the plane, face-on gives (0,
		            // -1000), straight up from the Sun.
		            if (orientation == FACE_ON)
		            {
		            	xOffset = Math.cos(longitude) * distanceInPlane;
		            	yOffset = distanceInPlane * Math.sin(longitude);
		            }
		            else
		            {
		            	xOffset = Math.cos(longitude) * distanceInPlane;
		            	yOffset = distanceFromEarthInLightYears * Math.sin(latitude);
		            }
		            
		            float xOffsetFromSun = (float) xOffset;
		            float yOffsetFromSun = (float) yOffset;
		            
		            PointF objectLoc = screenCoordsForLocationFromSun(xOffsetFromSun, yOffsetFromSun);
		            PointF sunLoc = screenCoordsForLocationFromSun(0, 0);
		            RectF objectRect = new RectF();
		            
		            // The default marker square uses the DSO radius. It is also the hit-test area
		            // for every type, including stars, whose smaller size is applied only in draw
		            // mode.
		            int starRadiusInPixels = DSO_RADIUS_IN_PIXELS;
		            
		            float radius;
		            
		            radius = starRadiusInPixels * screenScaleFactor;
		            objectRect.left = objectLoc.x - radius;
		            objectRect.right = objectLoc.x + radius;
		            objectRect.top = objectLoc.y - radius;
		            objectRect.bottom = objectLoc.y + radius;
		            
		            boolean isSelectedObject = SkyObjectID.skyObjectIDsEqual(SkyChart.getSelectedObjectID(),id);
		            
		            // Guarded by draw mode because hit tests pass a null canvas.
		            if (mode == OBJECT_DRAW && isSelectedObject)
		            {
		            	selectedObjectSunOffsetX = xOffsetFromSun;
		            	selectedObjectSunOffsetY = yOffsetFromSun;
		            	
			            strokePaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : Color.BLUE);
			            RectF temp = new RectF(objectRect);
			            // The selection ring sits 4 scaled pixels outside the marker, a radius of
			            // 9 at scale 1.
			            temp.inset(-4 * screenScaleFactor,-4 * screenScaleFactor);
			            canvas.drawOval(temp,strokePaint);
			            
			            RectF rectangle = new RectF(0,0,getWidth(),getHeight());
			            // The line to the Sun is drawn only when the Sun or the object is off
			            // screen, pointing toward the one that cannot be seen.
			            if (!rectangle.contains(objectLoc.x, objectLoc.y) || !rectangle.contains(sunLoc.x, sunLoc.y))
			            {
			            	canvas.drawLine(sunLoc.x, sunLoc.y, objectLoc.x, objectLoc.y, strokePaint);
			            }
			            
			            String name = SkyObject.nameForObject(0, id, SkyObject.kObjectNameStyleCatalogOnly);
			            
					    fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : TEXT_COLOR);
			            // The name starts at the ring's top-right corner.
			            canvas.drawText(name, temp.right,temp.top, fillPaint);
			            
			            //determine whether the selected object calls for zooming out or in, now that its location is known
			    		rectangle = new RectF(0,0,getWidth(),getHeight());
			    		RectF temp2 = new RectF(rectangle);
			    		// Zoom out when outside the middle 80%: on a 1000 by 600 view that is x
			    		// from 100 to 900 and y from 60 to 540.
			    		temp2.inset(rectangle.width() * 0.1f,rectangle.height() * 0.1f);			    		
			    		selectedObjectNeedsZoomOut = !temp2.contains(objectLoc.x, objectLoc.y);
			    		
			    		temp2 = new RectF(rectangle);
			    		// Zoom in when inside the middle 40%: x from 300 to 700 and y from 180 to
			    		// 420 on the same view. Between the two regions both flags are false.
			    		temp2.inset(rectangle.width() * 0.3f,rectangle.height() * 0.3f);	    		
			    		selectedObjectNeedsZoomIn = temp2.contains(objectLoc.x, objectLoc.y);
		            }
		    		            
		            // Type ranges rely on the ordering of SkyObject's type codes: every code from
		            // single star to non-star draws as a star.
		            if (objectType >= SkyObject.TYPE_SINGLE_STAR && objectType <= SkyObject.TYPE_NON_STAR)
		            {
		                //Stars
		            	if (mode == OBJECT_DRAW)
		            	{
			            	// Stars use the smaller 3-pixel radius, replacing the DSO square for
			            	// drawing only.
			            	radius = STAR_RADIUS_IN_PIXELS * screenScaleFactor;
			                objectRect.left = objectLoc.x - radius;
			                objectRect.right = objectLoc.x + radius;
			                objectRect.top = objectLoc.y - radius;
			                objectRect.bottom = objectLoc.y + radius;
			                
			                fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : Color.WHITE);
			                canvas.drawOval(objectRect, fillPaint);
			                strokePaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : Color.WHITE);
			                canvas.drawOval(objectRect, strokePaint);
		            	}
		            }
		            else if (objectType == SkyObject.TYPE_GLOBULAR_CLUSTER)
		            {
		            	if (mode == OBJECT_DRAW)
		            	{
			            	radius = DSO_RADIUS_IN_PIXELS * screenScaleFactor;
		            		
		            		fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : GLOB_COLOR);
			                canvas.drawOval(objectRect, fillPaint);
			                strokePaint.setColor(Color.DKGRAY);
			                canvas.drawOval(objectRect, strokePaint);
			                canvas.drawLine(objectLoc.x - radius, objectLoc.y, objectLoc.x + radius, objectLoc.y, strokePaint);
			                canvas.drawLine(objectLoc.x, objectLoc.y - radius, objectLoc.x, objectLoc.y + radius, strokePaint);
		            	}
		            }
		            else if (objectType == SkyObject.TYPE_OPEN_CLUSTER)
		            {
		            	if (mode == OBJECT_DRAW)
		            	{
		            		fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : Color.YELLOW);
			                canvas.drawOval(objectRect, fillPaint);
			                strokePaint.setColor(Color.DKGRAY);
			                canvas.drawOval(objectRect, strokePaint);
		            	}
		            }
		            else if (objectType == SkyObject.TYPE_BRIGHT_NEBULA)
		            {
		            	if (mode == OBJECT_DRAW)
		            	{
		            		fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : BRT_NEB_COLOR);
			                canvas.drawRect(objectRect, fillPaint);
			                strokePaint.setColor(Color.DKGRAY);
			                canvas.drawRect(objectRect, strokePaint);
		            	}
		            }
		            else if (objectType == SkyObject.TYPE_PLANETARY_NEBULA)
		            {
		            	if (mode == OBJECT_DRAW)
		            	{
			            	radius = (DSO_RADIUS_IN_PIXELS+3) * screenScaleFactor;	//cross lines reach a little beyond the figure
		            		
		            		fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : PLN_NEB_COLOR);
			                canvas.drawOval(objectRect, fillPaint);
			                strokePaint.setColor(Color.DKGRAY);
			                canvas.drawOval(objectRect, strokePaint);
			                canvas.drawLine(objectLoc.x - radius, objectLoc.y , objectLoc.x + radius, objectLoc.y, strokePaint);
			                canvas.drawLine(objectLoc.x, objectLoc.y - radius, objectLoc.x, objectLoc.y + radius, strokePaint);
		            	}
		            }
		            else if (objectType == SkyObject.TYPE_DARK_NEBULA)
		            {
		            	if (mode == OBJECT_DRAW)
		            	{
		            		fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : Color.DKGRAY);
			                canvas.drawRect(objectRect, fillPaint);
			                strokePaint.setColor(Color.DKGRAY);
			                canvas.drawRect(objectRect, strokePaint);
		            	}
		            }
		            else if (objectType >= SkyObject.TYPE_GALAXY && objectType <= SkyObject.TYPE_QUASAR)
		            {
		            	if (mode == OBJECT_DRAW)
		            	{
		            		float x1,y1;
		            		x1 = DSO_RADIUS_IN_PIXELS * screenScaleFactor;
		            		// Integer division makes 5/2 equal 2, so at scale 1 the galaxy ellipse
		            		// is 10 by 4 pixels.
		            		y1 = (DSO_RADIUS_IN_PIXELS/2) * screenScaleFactor;
		            		
		            		RectF temp = new RectF();
		            		temp.left = objectLoc.x - x1;
		            		temp.right = objectLoc.x + x1;
		            		temp.top = objectLoc.y - y1;
		            		temp.bottom = objectLoc.y + y1;
		            		
		            		fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : Color.RED);
			                canvas.drawOval(temp, fillPaint);
			                strokePaint.setColor(Color.DKGRAY);
			                canvas.drawOval(temp, strokePaint);
		            	}
		            }
		            else
		            {
		            	if (mode == OBJECT_DRAW)
		            	{
		            		fillPaint.setColor(SkySafariActivity.isNightVision() ? Color.RED : Color.LTGRAY);
			                canvas.drawRect(objectRect, fillPaint);
			                strokePaint.setColor(Color.DKGRAY);
			                canvas.drawRect(objectRect, strokePaint);
		            	}
		            }

		    	    // Only highlighted objects are hit-tested. The selected one never matches, and
		    	    // a miss falls through to false.
		    	    if (showHighlightedList && mode == OBJECT_HIT_TEST && !isSelectedObject)
		    	    {
		    	    	RectF temp = new RectF(objectRect);
		    	    	// The touch area extends 8 scaled pixels beyond the 5-pixel marker radius,
		    	    	// a 26 by 26 square at scale 1.
		    	    	temp.inset(-8 * screenScaleFactor,-8 * screenScaleFactor);
		    	    	return temp.contains(currentTouchPt.x,currentTouchPt.y);
		    	    }
		        }
	        }
	        return false;
	    }

    
    /**
     * Maps light-year offsets from the Sun to view pixels: center offset, minus the Sun's distance
     * from the image center, plus the object offset, divided by light-years per pixel, then
     * shifted to the view center. With offsets (26000, 0), 100 light-years per pixel and a 1000 by
     * 600 view, a face-on object at (500, -200) lands at (505, 298).
     */
    private PointF screenCoordsForLocationFromSun(float objectX,float objectY)
    {
    	float lightYearsPerPixel = lightYearsPerPixel();
    	float w = getWidth();
        float h = getHeight();
        
        float x, y;
        
        x = (galacticCenterOffsetX - SUN_DIST_FROM_GC_IN_LIGHT_YEARS + objectX) / lightYearsPerPixel + w / 2f;
        
        if (orientation == FACE_ON)
        {
        	y = (galacticCenterOffsetY + objectY) / lightYearsPerPixel + h / 2f;
        }
        else
        {
            // Edge-on view subtracts the Sun's height above the plane, so with a y offset of 0 the
            // Sun sits above the image's midline.
            y = (galacticCenterOffsetY - SUN_DIST_ABOVE_PLANE + objectY) / lightYearsPerPixel + h / 2f;
        }
        
        return new PointF(x,y);
    }
    
    /**
     * These setters neither redraw nor update otherView.
     */
    public void setGalacticCenterOffsetX(float val)
    {
    	galacticCenterOffsetX = val;
    }

    public void setGalacticCenterOffsetY(float val)
    {
    	galacticCenterOffsetY = val;
    }
    
    /**
     * Must be called before the first draw; the bitmap is not reloaded afterwards.
     */
    public void setOrientation(int newValue)
    {
    	orientation = newValue;
    }

    /**
     * Zooms in by shrinking the field 20%, e.g. 100000 to 80000 light-years (1.25× magnification),
     * and copies the value to otherView so both views keep the same scale.
     */
    public boolean onDoubleTap(MotionEvent e) {
    	
    	fieldWidth *= 0.80;
    	otherView.fieldWidth = fieldWidth;
    	invalidate();
    	otherView.invalidate();
    	
        galaxyViewFragment.fovChanged();	//notify parent fragment of the new field width
    	
        return true;
    }
    
    /**
     * Pinch zoom: dividing by the detector's factor makes spreading fingers (factor above 1)
     * shrink the field, so a factor of 1.1 takes 100000 to about 90909 light-years.
     */
    private class ScaleListener 
    extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    @Override
	public boolean onScale(ScaleGestureDetector detector) {
        float sf = detector.getScaleFactor();
        fieldWidth /= sf;
        otherView.fieldWidth = fieldWidth;
        invalidate();
        otherView.invalidate();

        galaxyViewFragment.fovChanged();	//notify parent fragment of the new field width
        
        return true;
    }
    
    @Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
        // Returning true lets the detector keep sending onScale for this gesture.
        return true;
    }
    
    }
    
    private class MyGestureListener 
    extends GestureDetector.SimpleOnGestureListener {
    /**
     * Scroll distances are the previous position minus the current one, so subtracting them moves
     * the image with the finger; pixels become light-years at the current scale, and both views
     * receive the same offsets.
     */
    public boolean onScroll(android.view.MotionEvent e1, android.view.MotionEvent e2, float distanceX, float distanceY) {
        if (!doingScale) {
            galacticCenterOffsetX -= distanceX * lightYearsPerPixel();
            galacticCenterOffsetY -= distanceY * lightYearsPerPixel();
            
            otherView.galacticCenterOffsetX = galacticCenterOffsetX;
            otherView.galacticCenterOffsetY = galacticCenterOffsetY;

            invalidate();
            otherView.invalidate();
            return true;
        }
        return false;
    }
    
    /**
     * Its return becomes onTouchEvent's result for the down event, and true keeps the view
     * receiving the rest of the gesture.
     */
    public boolean onDown(android.view.MotionEvent e) 
    {
	    currentTouchPt.x = e.getX(); 
	    currentTouchPt.y = e.getY();
	    
	    return true;
    }

    public boolean onDoubleTap(android.view.MotionEvent e) {
        return GalaxyView.this.onDoubleTap(e);
    }

    /**
     * Checks highlighted objects from last to first, the reverse of draw order, so the marker
     * painted on top wins; it selects the first hit, tells the activity, and redraws both views.
     */
    public boolean onSingleTapConfirmed(android.view.MotionEvent e) {
        if (showHighlightedList)
        {
	    	for (int i = SkyChart.getNumHilitedObjects() - 1; i >= 0; i--)
	    	{
	    		SkyObjectID tSkyObjectID = SkyChart.getHilitedObject(i);
	    		if (processObject(tSkyObjectID,OBJECT_HIT_TEST,null))
	    		{
	        		SkyChart.setSelectedObject(tSkyObjectID);
	    	    	SkySafariActivity.currentInstance.updateSelectedObject();

	    	    	invalidate();
	                otherView.invalidate();
	                
	    	    	return true;
	    		}
	    	}
        }
    	return false;
    }
    }
}
