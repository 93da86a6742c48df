/*
 * Turns touch gestures on an OpenGL sky chart into chart changes: a one-finger drag pans the chart
 * center or moves or resizes the HR diagram, a pinch changes the field angle, taps select objects,
 * and a long press opens the selection menu or centers the selection. Four Handler loops share the
 * view's state: the pan loop eases the chart toward a selected object or the telescope, the
 * momentum loop keeps a released drag coasting, the select loop delays single taps so a double tap
 * can win, and the long-press loop fires after a fixed delay. Chart changes made by touch handling
 * and by the pan and momentum steps run while holding the renderer's monitor. Most redraw requests
 * go through setNeedsDisplay, because frames are drawn only on demand.
 */
package com.norvelin.skysafari;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;

import java.util.Date;
import java.util.Random;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implementing Constants is what lets HALF_PI and RAD_PER_ARCSEC be used unqualified in
 * startPanToTelescope.
 */
public class ChartView extends GLSurfaceView implements Constants {
	/**
	 * Null when the view is built for another kind of Activity; many paths check for that, but
	 * onTouchEvent, selectObject and setNeedsDisplay call into it directly, so those need a
	 * SkySafariActivity.
	 */
	SkySafariActivity skySafari;
    /**
     * Besides drawing, it is the lock object for every synchronized block here, so chart updates
     * from touches, pan steps and momentum steps never interleave with each other.
     */
    ChartViewRenderer renderer;
    /**
     * The activity's settings, attached by SkySafariActivity.onCreate.
     */
    Settings settings;
    /**
     * Held while the telescope poll and event previews change sky data.
     */
    static final ReentrantLock skyDataLock = new ReentrantLock();
    /**
     * While set, setNeedsDisplay requests no frames; renderResume clears it.
     */
    private boolean renderPaused;
    /**
     * Gesture state for the current touch: each down resets it to NONE, movement past a small
     * threshold makes it DRAG, a second finger makes it ZOOM, and any finger lifting sets FINISH,
     * after which moves do nothing until the next down.
     */
    private int mode = NONE;
    /**
     * Chosen on each down from SkyChart.inGraphRect; while true, drags go to dragSkyGraph and
     * pinches to zoomSkyGraph instead of moving the sky.
     */
    private boolean touchInGraph;
    /**
     * Position of the first pointer at release; selectObject reads it, including when the select
     * timer runs it later.
     */
    private float eventUpX, eventUpY;
    /**
     * Picks what a long press does: true shows the on-screen selection menu, false may center the
     * selection instead.
     */
    private boolean longPressWasOnSelectedObject;

	/* Take care of zooming and panning here. */

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	static final int FINISH = 3;

	static final float DEFAULT_HOME_DISTANCE = 1.5f;
	static final float DEFAULT_STAR_MAG = 4.8f;
	/**
	 * Smallest width and height, in pixels, that dragging an HR diagram edge can leave.
	 */
	static final int MIN_HR_SIZE = 300;
	/**
	 * Band, in pixels, inside each HR diagram edge where a touch resizes that edge instead of
	 * moving the diagram.
	 */
	static final int RESIZE_AREA_WIDTH = 75;

	private static final boolean NEW_ZOOM = false;

	/**
	 * Static, so all chart views share it; setNeedsDisplay frees hidden data-file regions at most
	 * once per 5 seconds across them.
	 */
	private static double lastFlushTimeInSeconds = 0;

	/**
	 * Last sample of each pointer. A value of 0 means no sample yet, so a move after a reset only
	 * records the point, and a pointer exactly on coordinate 0 also counts as no sample.
	 */
	private float oldTouchPoint1X, oldTouchPoint1Y, oldTouchPoint2X, oldTouchPoint2Y;

	/**
	 * Set on a down inside the HR diagram; the edge flags say which edges the following drag
	 * resizes, and a touch in a corner sets two of them.
	 */
	private boolean dragHRTopEdge, dragHRBottomEdge, dragHRLeftEdge, dragHRRightEdge, tapInHRDiagram;
	/**
	 * Field-angle limits in degrees, converted with DEG_TO_RAD before use; the minimum is one
	 * arcsecond, or six arcseconds in Lite and Portal builds.
	 */
	private double kZoomMinimum, kZoomMaximum;
	/**
	 * Screen scaledDensity, used to scale the pixel thresholds for drag start, long-press cancel,
	 * the measurement target and the top-edge tap band.
	 */
	private float scaleFactor;
	/**
	 * True while the pan loop is scheduled; only stopPanTimer clears it.
	 */
	boolean panTimerRunning;
	/**
	 * When set, setNeedsDisplay skips its periodic freeing of hidden data-file regions.
	 */
	boolean dontFreeRegions;

	/**
	 * Pan duration in seconds; the pan steps compare the seconds elapsed since panStart against
	 * it.
	 */
	private double panLength;
	private double panStart;
	/**
	 * Offsets of the pan animation: each pan step sets start plus delta times an easing factor,
	 * and the stop methods reset them to zero.
	 */
	private double panDeltaLon, panDeltaLat, panDeltaHomeLon, panDeltaHomeLat, panDeltaFOV, panDeltaHomeDst;
	private double panStartLon, panStartLat, panStartHomeLon, panStartHomeLat, panStartFOV, panStartHomeDst;
	/**
	 * Chooses the step the pan loop runs: panToTelescope when true, panToSelectedObject when
	 * false.
	 */
	private boolean panningToScope;

	/**
	 * Created on the constructing thread, so every task runs on that thread's looper, one at a
	 * time.
	 */
	private Handler panTimer, momentumTimer, selectTimer, longPressTimer;
	private Runnable panTimerTask, momentumTimerTask, selectTimerTask, longPressTimerTask;
	private boolean ignoreTouch;
	private boolean momentumTimerRunning;
	private boolean doingLiveAdjust, longPressTimerRunning, selectTimerRunning, noSelect;
	private boolean noMomentum;
	/**
	 * Milliseconds: the momentum step uses wall-clock time, while the drag speed uses MotionEvent
	 * event times.
	 */
	private long lastMomentumTime, lastEventTimeStamp;
	/**
	 * Angular drag speed in radians per second from the last pan move; momentum applies it and
	 * decays it.
	 */
	private double deltaLonPerSec, deltaLatPerSec;
	/**
	 * Both delays are in milliseconds.
	 */
	static final long LONG_PRESS_DELAY = 500;
	static final long DOUBLE_CLICK_DELAY = 250;
	private boolean doubleClick = false;
	/**
	 * Down time of the previous touch, compared with the new one to detect a double tap.
	 */
	private long lastDownTime;

	private static int[] selectSoundIDs = {
			R.raw.object_select_mod_1, R.raw.object_select_mod_2, R.raw.object_select_mod_3,
			R.raw.object_select_mod_4, R.raw.object_select_mod_5, R.raw.object_select_mod_6
	};
	/**
	 * Static, so the no-repeat rule for the select sound holds across all views.
	 */
	private static int lastNote;
	/**
	 * Where the current touch went down; drag start and long-press cancel measure movement from
	 * here.
	 */
	private float initialTouchPointX;
	private float initialTouchPointY;
	private static Random rand = new Random();
	/**
	 * Reused out-parameters for SkyChart.getMeasurementTarget, so no allocation happens on each
	 * down.
	 */
	private MutableDouble mutableDoubleX = new MutableDouble();
	private MutableDouble mutableDoubleY = new MutableDouble();
	private int chartPerspective;
	/**
	 * Home object forced while panToSelectedObject sets the chart center; nulled at the start of
	 * each pan and set only when the target is the current home but the selection is not a feature
	 * on it.
	 */
	SkyObjectID panHomeObjectID;

	static final float FRICTION_CONSTANT = 8.0f;

	private double origWidthAngle;

	/**
	 * Longest pan in seconds; a pan to a different home object may take twice this.
	 */
	static final float MAX_PAN_LENGTH = 3.0f;
	static final int MAX_PAN_STEPS = 90;

	public ChartView(Activity a) {
		super(a);
		// Starts in full-quality drawing; touches switch to fast drawing until the gesture or the
		// coasting ends.
		SkyChart.setDrawFast(false);
		if (SkySafariApp.FOR_CHROME) {
			setBackgroundColor(0xFF000000);
		}
		if (a instanceof SkySafariActivity) {
			skySafari = (SkySafariActivity) a;
		} else {
			skySafari = null;
		}
		DisplayMetrics metrics = new DisplayMetrics();
		Display display = a.getWindowManager().getDefaultDisplay();  
		display.getMetrics(metrics);
		scaleFactor = metrics.scaledDensity;

		System.out.println("screenScaleFactor = " + scaleFactor);

		// Lite and Portal builds cannot zoom in as far.
		if (SkySafariApp.SKY_SAFARI_LITE || SkySafariApp.SKY_PORTAL) {
			kZoomMinimum = 1.0 / 600;
		} else {
			kZoomMinimum = 1.0 / 3600;
		}
		kZoomMaximum = 185.;
		
		/* If we're using gles2 or later we need to set it up before we setRenderer */
		if (SkyChart.isUsingGLES2()) {
			setEGLContextClientVersion(2);
		}
		
		renderer = new ChartViewRenderer(skySafari, this);
		setRenderer(renderer);
		// Frames are drawn only when requested, which setNeedsDisplay does through requestRender.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
		panTimer = new Handler();
		// Reposts itself every 33 ms, about 30 steps a second, until stopPanTimer clears the flag
		// and removes the pending post.
		panTimerTask = new Runnable() {
			@Override
			public void run() {
				if (panTimerRunning) {
					if (panningToScope) {
						panToTelescope();
					} else {
						panToSelectedObject();
					}
		
					panTimer.postDelayed(panTimerTask, 33);
				}	
			}
		};

		momentumTimer = new Handler();
		// Reposts with a 1 ms delay, so it runs about as often as the looper allows; showMomentum
		// measures real elapsed time, so the coasting speed does not depend on the step rate.
		momentumTimerTask = new Runnable() {
			@Override
			public void run() {
				if (momentumTimerRunning) {
					showMomentum();
		
					momentumTimer.postDelayed(momentumTimerTask, 1);
				}
			}
		};
		
		selectTimer = new Handler();
		selectTimerTask = new Runnable() {
			@Override
			public void run() {
				if (selectTimerRunning) {
		            // Cleared before selecting so a later tap can schedule another selection.
		            selectTimerRunning = false;

					selectObject();
				}
			}
		};
		
		longPressTimer = new Handler();
		// Fires LONG_PRESS_DELAY after a down unless movement, a second finger or a release
		// cancels it first.
		longPressTimerTask = new Runnable() {
			@Override
			public void run() {
				if (longPressTimerRunning) {
					// Stop the long press timer first
					stopLongPressTimer();
					longPressTimerRunning = false;
					if (SkySafariActivity.currentInstance == null) {
						return;
					}
					
					if (longPressWasOnSelectedObject) {
						SkySafariActivity.currentInstance.showOnScreenSelectionMenu();
					} else {
			        	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(AppActivity.primaryActivity);
			            if (settings == null) {
			            	return;
			            }
			            
			            // The preference defaults to true, so centering happens unless the user
			            // turned it off.
			            if (settings.getBoolean("CenterSelectionOnLongPress", true)) {
			            	SkySafariActivity.currentInstance.centerSelectedObject();
			            	performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
			            }
					}
				}
			}
		};
		
		setFocusable(true);
	}

	public void setLongPressWasOnSelectedObject(boolean longPressWasOnSelectedObject) {
		this.longPressWasOnSelectedObject = longPressWasOnSelectedObject;
	}

	/**
	 * Besides stopping the timer, clears the flag so the next press starts out as not on the
	 * selected object.
	 */
	@Override
	public void cancelLongPress() {
		stopLongPressTimer();
		longPressWasOnSelectedObject = false;
	}
	
	// Find the distance between (p1X, p1Y) and (p2X, p2Y) 
	private float pointDistance(float p1X, float p1Y, float p2X, float p2Y) {
		// For example, from (0, 0) to (3, 4): x is 3, y is 4, and the result is 5.
		float x = p2X - p1X;
		float y = p2Y - p1Y;
		return (float) Math.sqrt( (x*x) + (y*y) );
	}

	public int getChartPerspective() {
		return chartPerspective;
	}

	public double getkZoomMaximum() {
		return kZoomMaximum;
	}

	public double getkZoomMinimum() {
		return kZoomMinimum;
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	private boolean hasMeasurementMode() {
		// True only with a SkySafariActivity and one of four builds; it gates measurement handling
		// on a down and delayed single-tap selection.
		return skySafari != null && (SkySafariApp.SKY_SAFARI_PLUS || SkySafariApp.SKY_SAFARI_PRO || SkySafariApp.STAR_SEEK || SkySafariApp.STELLA_ACCESS);
	}
	
	@SuppressWarnings("unused")
	private void highlightSatellites(boolean active) {
		int count = 0;
		SkyObjectID objList[] = new SkyObjectID[2000];
		if (active) {
			SkyDatabase.setTypeFilter(SkyObject.TYPE_SATELLITE, SkyObject.TYPE_SATELLITE);
			count = SkyDatabase.findSkyObjectsInFile(1, objList, objList.length);
			SkyDatabase.clearAllFilters();
		}
		SkyChart.setHilitedObjectColor(0f, 1f, 0f);
		SkyChart.setHilitedObjects(objList, count);
		SkyChart.setDrawHilitedObjectCircles(active);
		SkyChart.setDrawHilitedObjectLabels(active);
	}

	public boolean isDoingLiveAdjust() {
		return doingLiveAdjust;
	}
	
	/**
	 * Moves the measurement target to the initial touch point.
	 */
	private void measureTo() {
		SkyChart.setMeasurementTarget(initialTouchPointX, initialTouchPointY);
		setNeedsDisplay();
	}	

	@Override
	public void onResume() {
		super.onResume();
		
		// Force the renderer to recreate its OpenGL resources
		renderer.shadersID = 0;
		
   	    setHapticFeedbackEnabled(true);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The base result is ignored and every path below returns true, so this view receives the
		// whole gesture.
		super.onTouchEvent(event);
		
		// Touches are consumed but do nothing while ignored.
		if (ignoreTouch) {
			return true;
		}
		
		requestFocus();

		int numberOfFragments = skySafari.getFragmentManager().getBackStackEntryCount();

		// Outside live adjust, an open fragment stack is closed by the touch instead of acting on
		// the chart; noSelect keeps the release from selecting.
		if (!doingLiveAdjust && numberOfFragments > 0) {
			CommonFragment.popToFragmentNamed(null);
			
			noSelect = true;
			return true;
		}
		
		// Likewise, a touch only hides the visible time-flow units view.
		if (skySafari.timeFlow.isTimeFlowUnitsViewVisible()) {
			skySafari.timeFlow.toggleTimeFlowUnitsView();

			noSelect = true;
			return true;
		}
		
		skySafari.setMainNavSubVisibility(false, true);

		// While SkyBox tracking is active, one-finger drags do not move the chart center and
		// releases start no coasting.
		boolean tilt2SlewON = false;
		if (SkySafariApp.SKY_BOX) {
			SkyBox sk = SkySafariActivity.currentInstance.skyBox;
			if (sk != null && sk.isTrackingActive())
				tilt2SlewON = true;
		}

		// Holds the renderer lock for all chart changes made by this event.
		synchronized (renderer) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN: {
					// No long press on FOR_CHROME or SKY_WEEK builds or in view-settings mode.
					if (!SkySafariApp.FOR_CHROME && !SkySafariApp.SKY_WEEK && !SkySafariActivity.currentInstance.viewSettingsMode) {
						startLongPressTimer();
					}

					// A touch while tilt-to-slew is on only turns it off.
					if (skySafari.scopeViewController!= null && skySafari.scopeViewController.isTiltToSlewOn()) {
						skySafari.scopeTiltToSlewBtn.stopTiltToSlew();        // this will make sure the TiltToSlew Mode is turned off
						noSelect = true;
						return true;
					}
					dragHRTopEdge = dragHRBottomEdge = dragHRLeftEdge = dragHRRightEdge = tapInHRDiagram = false;
					// A down less than 250 ms after the previous down is a double tap; downs at
					// 1000 and 1200 ms differ by 200, so doubleClick becomes true.
					doubleClick = (event.getDownTime() - lastDownTime) < DOUBLE_CLICK_DELAY;
					lastDownTime = event.getDownTime();
					
					if (skySafari != null) {
						// A tap while the compass is on only turns the compass off and does not
						// select.
						noSelect = skySafari.compassOn;
					} else {
						noSelect = false;
					}
		
					// A touch that stops coasting or a running pan counts as a stop, not a
					// selection; stopping the pan jumps to its end and centers the selection.
					if (momentumTimerRunning) {
						stopMomentumTimer();
						noSelect = true;
					}
					
					if (panTimerRunning) {
						stopPanToSelectedObject(true);
						noSelect = true;
					}

					skySafari.hideOnScreenSelectionMenu();

					// Chart timers stay stopped for the gesture; the release or the end of
					// coasting restarts them.
					if (!doingLiveAdjust && skySafari != null) {
						skySafari.turnCompassOff(); // turn off compass
						skySafari.stopTimers(false);
					}

					initialTouchPointX = event.getX(0);
					initialTouchPointY = event.getY(0);

					mode = NONE;
					
					touchInGraph = SkyChart.inGraphRect(initialTouchPointX, initialTouchPointY);

					// In orbit mode a long press never opens the selection menu.
					if (SkyChart.inOrbitMode()) {
						cancelLongPress();
					} else {
						setLongPressWasOnSelectedObject(SkyChart.pointInSelectedObject(initialTouchPointX, initialTouchPointY));
					}
		
					// With measuring from the selected object on, a down more than 36
					// density-scaled pixels from the current target ends measuring, and a closer
					// one moves the target to the touch. With scaleFactor 2 and the target 100 px
					// away, 100 / 2 = 50 > 36, so measuring stops. Neither case selects.
					if (hasMeasurementMode() && SkyChart.measureFromSelectedObject()) {
						SkyChart.getMeasurementTarget(mutableDoubleX, mutableDoubleY);
						float tx = (float) mutableDoubleX.value;
						float ty = (float) mutableDoubleY.value;
						
						float dx = tx - initialTouchPointX;
						float dy = ty - initialTouchPointY;
						
						if (tx != AstroLib.HUGE_VAL() && ty != AstroLib.HUGE_VAL() && Math.sqrt(dx*dx + dy*dy)/scaleFactor > 36) {
							SkyChart.measureFromSelectedObject(false);
							setNeedsDisplay();
							
							noSelect = true;
						} else {
							measureTo();
							noSelect = true;
						}
					}
		
					// A down in the HR diagram is handled only by the diagram and skips fast
					// drawing. With left 100 and width 400, x below 175 grabs the left edge and x
					// above 425 the right edge; between them the drag moves the whole diagram
					// unless a top or bottom band is hit.
					if (SkyChart.getHRDiagramVisible() && SkyChart.isPointInHRDiagram(initialTouchPointX, initialTouchPointY)) {
						MutableFloat top = new MutableFloat(), left = new MutableFloat(), width = new MutableFloat(), height = new MutableFloat();
						SkyChart.getHRDiagramRect(true, left, top, width, height);
						
						float tTop = top.value;
						float tLeft = left.value;
						float tWidth = width.value;
						float tHeight = height.value;
						
						tapInHRDiagram = true;
						dragHRLeftEdge = initialTouchPointX < (tLeft + RESIZE_AREA_WIDTH);
						dragHRRightEdge = initialTouchPointX > (tLeft + tWidth - RESIZE_AREA_WIDTH);
						dragHRTopEdge = initialTouchPointY < (tTop + RESIZE_AREA_WIDTH);
						dragHRBottomEdge = initialTouchPointY > (tTop + tHeight - RESIZE_AREA_WIDTH);
		
						return true;
					}
					
					// Fast drawing during the gesture; turned off on release or when coasting
					// ends.
					SkyChart.setDrawFast(true);
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					float x = event.getX(0);
					float y = event.getY(0);
					
					// if pointer/finger has moved a minimum amount, start a pan operation
					float dx = x - initialTouchPointX;
					float dy = y - initialTouchPointY;

					// Squared distance, so both thresholds are squares: with scaleFactor 2,
					// dragging starts once dist passes 40, about 6.3 px, and the long press
					// cancels once it passes 1250, about 35.4 px.
					float dist = dx*dx + dy*dy;
					
					if (mode == NONE && dist > 20 * scaleFactor) {
						mode = DRAG;
					}
		
					// cancel "long press" if pointer/finger moves too far
					if (dist > 25 * 25 * scaleFactor) {
						cancelLongPress();
					}
					
					if (mode == DRAG) {                    //start dragging

						// Dragging unlocks the selection, except in orbit mode when the selection
						// is the home object, and always unlocks the telescope.
						if (!SkyChart.inOrbitMode() || !SkyObjectID.skyObjectIDsEqual(SkyChart.getSelectedObjectID(), SkyChart.getHomeObjectID())) {
							SkyChart.setSelectedObjectLocked(false);
						}
						SkyChart.setTelescopeLocked(false);
						if (skySafari != null && skySafari.scopeViewController != null) {
							skySafari.scopeViewController.setLocked(false);
						}
						// While measuring from the selected object, the drag moves only the
						// measurement target.
						if (SkyChart.measureFromSelectedObject()) {
							SkyChart.setMeasurementTarget(x, y);
				 	        setNeedsDisplay();
						} else if (oldTouchPoint1X != 0 && oldTouchPoint1Y != 0) {
							if (tapInHRDiagram) {
								// HR diagram deltas are per move, from the previous sample, not
								// from the down point.
								dx = x - oldTouchPoint1X;
								dy = y - oldTouchPoint1Y;
								
								if (dx != 0 || dy != 0) {
									MutableFloat top = new MutableFloat(), left = new MutableFloat(), width = new MutableFloat(), height = new MutableFloat();
									SkyChart.getHRDiagramRect(true, left, top, width, height);
									float tTop = top.value;
									float tLeft = left.value;
									float tWidth = width.value;
									float tHeight = height.value;
									// Clamps dx so the width stays at least MIN_HR_SIZE: width 320
									// and dx 50 give 270 < 300, so dx becomes 20, left moves by 20
									// and the width ends at 300.
									if (dragHRLeftEdge) {
										dx = (tWidth - dx < MIN_HR_SIZE)? tWidth - MIN_HR_SIZE : dx;
										tLeft += dx;
										tWidth -= dx;
									} else if (dragHRRightEdge) {
										// Same rule on the right: width 310 and dx -30 give 280 <
										// 300, so dx becomes -10 and the width ends at 300.
										dx = tWidth + dx < MIN_HR_SIZE? MIN_HR_SIZE - tWidth : dx;
										tWidth += dx;
									}
		
									if (dragHRTopEdge) {
										dy = (tHeight - dy < MIN_HR_SIZE)? tHeight - MIN_HR_SIZE : dy;
										tTop += dy;
										tHeight -= dy;
									} else if (dragHRBottomEdge) {
										dy = (tHeight + dy < MIN_HR_SIZE)? MIN_HR_SIZE - tHeight : dy;
										tHeight += dy;
									} 
									// With no edge grabbed, the same deltas move the whole
									// diagram.
									if (!dragHRLeftEdge && !dragHRRightEdge && !dragHRTopEdge && !dragHRBottomEdge) {
										tLeft += dx;
										tTop += dy;
									}
									
									// Stored as fractions of the view's width and height.
									SkyChart.setHRDiagramRect(false, tLeft / getWidth(), tTop / getHeight(), tWidth / getWidth(), tHeight / getHeight());
									setNeedsDisplay();
								}
							} else if (touchInGraph) {
								// Passes previous minus current, the reverse of the finger motion.
								SkyChart.dragSkyGraph(oldTouchPoint1X - x, oldTouchPoint1Y - y);
								final SkySafariActivity SkySafari = SkySafariActivity.currentInstance;
								// Dragging the graph leaves real time and stops time flow.
								if(SkySafari.settings.isRealTime()){
									SkySafari.settings.setRealTime(false);
								}
									//stop timeflow when user drags sky
								if (!SkySafari.timeFlow.isStopped()) {
									SkySafari.timeFlow.stopTimeFlowTimer();									
								}
								setNeedsDisplay();
							} else {
								LonLat oldPosition = new LonLat();
								
								// Moves the center by the lon/lat difference between the previous
								// and current touch points, so the sky under the finger follows
								// it; skipped if either point is off the chart or tilt-to-slew is
								// active.
								if (!tilt2SlewON && SkyChart.chartHVToLonLat(oldTouchPoint1X, oldTouchPoint1Y, oldPosition)) {
									LonLat newPosition = new LonLat();
									
									if (SkyChart.chartHVToLonLat(event.getX(), event.getY(), newPosition)) {
										// calculate dx and dy to translate from lon and lat values to pixel positions,
										// i.e. convert drag distance to cursor position
										double deltaLon = oldPosition.lon - newPosition.lon;
										double deltaLat = oldPosition.lat - newPosition.lat;
				
										// Orbiting a locked home object uses a screen-based angle
										// instead: a drag across the full width is PI radians, so
										// 100 px on a 1000 px wide view is about 0.314. Axis signs
										// follow coordinate system 2 and the flip settings.
										if (SkyChart.inOrbitMode() && SkyChart.getHomeObjectLocked()) {
											SkyObject homeObject = SkyChart.getHomeObject();
											XYZ pt1 = new XYZ(), pt2 = new XYZ();
				
											deltaLon = AstroLib.PI * (oldTouchPoint1X - x) / getWidth();
											deltaLat = AstroLib.PI * (oldTouchPoint1Y - y) / getHeight();
											
											if (SkyChart.getCoordinates() == 2) {
												deltaLon = -deltaLon;                                
											}
											if (SkyChart.getHorizontalFlip()) {
												deltaLon = -deltaLon; 
											}
											if (SkyChart.getVerticalFlip()) {
												deltaLat = -deltaLat; 
											}

											SkyChart.chartHVToFundamentalXYZ(oldTouchPoint1X*scaleFactor, oldTouchPoint1Y*scaleFactor, pt1); 
											SkyChart.chartHVToFundamentalXYZ(x*scaleFactor, y*scaleFactor, pt2);

											// If the home is a planet and both points hit its
											// surface, the angle between the two surface points
											// replaces each axis's delta when it is smaller in
											// size.
											if (SkyObject.GetPlanetPtr(SkyChart.getHomeObject().cSkyObjectPtr) != null) {
												if (SkyChart.computePlanetPointFromDirection(pt1, homeObject.cSkyObjectPtr, pt1) &&
														SkyChart.computePlanetPointFromDirection(pt2, homeObject.cSkyObjectPtr, pt2)) {
													int coordSystem = SkyChart.getCoordinates();
													SkyChart.convertCoordinatesXYZ(0, coordSystem, pt1, pt1);
													SkyChart.convertCoordinatesXYZ(0, coordSystem, pt2, pt2);
				
													MutableDouble pRA = new MutableDouble(), pDec = new MutableDouble();
													AstroLib.AAXYZToSpherical(pt1.x, pt1.y, pt1.z, pRA, pDec, null);
				
													double r1erRA = pRA.value;
													double r1erDec = pDec.value;

													AstroLib.AAXYZToSpherical(pt2.x, pt2.y, pt2.z, pRA, pDec, null);
				
													double r2erRA = pRA.value;
													double r2erDec = pDec.value;
													
													double dra = r1erRA - r2erRA;
													double ddec = r2erDec - r1erDec;
													
													if (Math.abs(dra) < Math.abs(deltaLon)) {
														deltaLon = dra;
													}
				
													if (Math.abs(ddec) < Math.abs(deltaLat)) {
														deltaLat = ddec;
													}
												}
											}
										}
										
										double newADeg = SkyChart.getCenterLongitude();
										double newDecDeg = SkyChart.getCenterLatitude();
				
										newADeg += deltaLon;
										newDecDeg += deltaLat;
				
										// Longitude is wrapped with Mod2Pi and latitude clipped to
										// the poles.
										SkyChart.setChartCenter(AstroLib.Mod2Pi(newADeg), Utility.CLIP(newDecDeg, -AstroLib.HALF_PI, AstroLib.HALF_PI));
										oldTouchPoint1X = event.getX();
										oldTouchPoint1Y = event.getY();
									
										if (skySafari != null) {
											skySafari.centerCoordsChanged();
										}
										setNeedsDisplay();
				
										// Brings deltaLon into -PI..PI before the speed is taken,
										// so crossing longitude 0 does not read as a near full
										// turn: 6.2 becomes about -0.083.
										if (deltaLon > AstroLib.PI) {
											deltaLon -= AstroLib.TWO_PI;
										} else if (deltaLon < -AstroLib.PI) {
											deltaLon += AstroLib.TWO_PI;
										}
					
										// Speed is this move's delta over the time since the
										// previous event, with the time floored at 1 ms; 0.01 rad
										// over 16 ms gives 0.625 rad/s for coasting.
										double elapsedSeconds = (event.getEventTime() - lastEventTimeStamp)/1000.0;
					
										if (elapsedSeconds < 0.001) {
											elapsedSeconds = 0.001;
										}
					
										deltaLonPerSec = deltaLon/elapsedSeconds;
										deltaLatPerSec = deltaLat/elapsedSeconds;
									}
								}
							}
						} 
		
						oldTouchPoint1X = x;
						oldTouchPoint1Y = y;
					} else if (mode == ZOOM) {    // zoom with two pointers
						float x1 = event.getX(1);
						float y1 = event.getY(1);                

						if (!doingLiveAdjust && skySafari != null) {
							skySafari.showHUDIndicator(true);
						}
						
						// The first ZOOM move only records both points; zooming starts with the
						// next move.
						if (oldTouchPoint1X != 0 &&
							oldTouchPoint1Y != 0 &&
							oldTouchPoint2X != 0 &&
							oldTouchPoint2Y != 0) {

							// ignore the event if neither point has moved
							if (oldTouchPoint1X == x && 
									oldTouchPoint1Y == y &&
									oldTouchPoint2X == x1 &&
									oldTouchPoint2Y == y1) {
								return true;
							}
		
							double newAngle;
							
							// Old finger spread over new spread: spreading the fingers gives a
							// ratio below 1 and a smaller field angle, which zooms in. Each move
							// is clipped to 0.9..1.1, so 200 to 250 px gives 0.8, clipped to 0.9,
							// and a 10° field becomes 9°.
							double distRatio = (double) pointDistance(oldTouchPoint1X, oldTouchPoint1Y,
									oldTouchPoint2X, oldTouchPoint2Y) /
									pointDistance(x, y, x1, y1);
							
							distRatio = (float) Utility.CLIP(distRatio, 0.9, 1.1); // throttle reaction to pinch
							
							newAngle = SkyChart.getFieldAngle() * distRatio;
		
							if (touchInGraph) {
								SkyChart.zoomSkyGraph((float) distRatio);
								setNeedsDisplay();
							} else if (!doingLiveAdjust) {
								// The minimum always applies, the maximum only for projections 3
								// and 8, and orbit mode caps the angle at HALF_PI.
								if (newAngle < AstroLib.DEG_TO_RAD(kZoomMinimum)) {
									newAngle = AstroLib.DEG_TO_RAD(kZoomMinimum);
								}
								if ((SkyChart.getProjection() == 3 || SkyChart.getProjection() == 8) &&
										newAngle  > AstroLib.DEG_TO_RAD(kZoomMaximum)) {
									newAngle = AstroLib.DEG_TO_RAD(kZoomMaximum);
								}
								if (SkyChart.inOrbitMode() && newAngle > AstroLib.HALF_PI) {
									newAngle = AstroLib.HALF_PI;
								}
								// A manual pinch turns off SkyBox auto zoom.
								SkyChart.setSkyBoxAutoZoom(false);
								SkyChart.setFieldAngle(newAngle);
								
								if (skySafari != null) {
									skySafari.fovChanged();
								}
								setNeedsDisplay();
							}
						}
		
						oldTouchPoint1X = x;
						oldTouchPoint1Y = y;
						oldTouchPoint2X = x1;
						oldTouchPoint2Y = y1;
					}
					break;
				}
				case MotionEvent.ACTION_POINTER_DOWN:
					// A second finger turns the gesture into a pinch and ends any long press.
					mode = ZOOM;
					cancelLongPress();
					break;
					
				case MotionEvent.ACTION_UP:
				// Lifting any finger, even one of a pinch, ends the gesture.
				case MotionEvent.ACTION_POINTER_UP: {                
					cancelLongPress();
					
					eventUpX = event.getX(0);
					eventUpY = event.getY(0);
		
					boolean didMomentum = false;
					boolean edgeSwipeTriggered = false;

					if (skySafari != null && skySafari.isPrimaryInstance()) {
						// In four builds, a tap with no drag in the top 40 density-scaled pixels
						// opens a side panel: on a 1200 px wide view, x below 300 opens the left
						// panel and x above 900 the right one; the middle half does nothing.
						if (!doingLiveAdjust && mode == NONE && (SkySafariApp.SKY_SAFARI_PLUS||SkySafariApp.SKY_SAFARI_PRO||SkySafariApp.STAR_SEEK||SkySafariApp.STELLA_ACCESS) && eventUpY < ( 40 * scaleFactor )) {

							if (eventUpX < getWidth()/4.) {
								LeftPopupController leftMenuController = new LeftPopupController(skySafari);
								leftMenuController.showLeftPopupPanel();
								edgeSwipeTriggered = true;
							} else if (eventUpX > 3.*getWidth()/4.) {
								RightPopupController rightMenuController = new RightPopupController(skySafari);
								rightMenuController.showRightPopupPanel();
								edgeSwipeTriggered = true;
							}
						}
					}
					
					// A very short touch counts as a tap even if the view was dragged slightly
					boolean quickTap = event.getEventTime() - event.getDownTime() < 100;

					if (!edgeSwipeTriggered) {
						// Selects only with noSelect clear, no live adjust, and either no drag or
						// a quick tap.
						if (!noSelect && !doingLiveAdjust && (mode == NONE || quickTap)) {
							// The second tap of a double tap selects at once and opens the
							// on-screen selection menu.
							if (doubleClick) {
								selectObject();
								skySafari.showOnScreenSelectionMenu();
								doubleClick = false;
								
								didMomentum = false;
							} else if (hasMeasurementMode()) {
								// In these builds a single tap waits DOUBLE_CLICK_DELAY before
								// selecting; the flag keeps a second tap from scheduling it twice.
								if (!selectTimerRunning) {
									// Run after a delay in case this is the first tap of a double click
					                selectTimerRunning = true;
					                selectTimer.postDelayed(selectTimerTask, DOUBLE_CLICK_DELAY);
								}
								
								didMomentum = false;
							} else {
								selectObject();
								didMomentum = false;
							}
						} else if (mode == DRAG && !noMomentum) {
							didMomentum = true;
							startMomentumTimer();
						}
					}
					
					// Without coasting, timers restart and a full-quality frame is requested now;
					// showMomentum does this when coasting stops.
					if (!didMomentum && !doingLiveAdjust && skySafari != null) {
						skySafari.restartTimers();
						
						SkyChart.setDrawFast(false);					
						setNeedsDisplay();
					}

					mode = FINISH;

					// Zeros mark the samples absent for the next gesture.
					oldTouchPoint1X = oldTouchPoint1Y = 0;
					oldTouchPoint2X = oldTouchPoint2Y = 0;
					break;
				}
			}
		
			// Early returns skip this, so the first drag speed is measured from the last event
			// that reached here.
			lastEventTimeStamp = event.getEventTime();
		
			return true;
		}
    }

	/**
	 * One pan step. sliderFraction is elapsed seconds capped at panLength. The center uses (1 +
	 * sin(PI t/L - PI/2)) / 2, which eases from 0 to 1 with no speed at either end: with L = 2 and
	 * t = 0.5 it is (1 - 0.707) / 2, about 0.146, and 0.5 at t = 1. The field angle adds
	 * panDeltaFOV times sin(PI t/L), peaking mid-pan and back at its start value at the end.
	 */
	private void panToSelectedObject() {
		double sliderFraction = Math.min(Utility.currentTimeInSeconds() - panStart, panLength);
		synchronized(renderer) {
			double centerLon = panStartLon + panDeltaLon * (1 + Math.sin(AstroLib.PI * sliderFraction / panLength - AstroLib.HALF_PI)) / 2;
			double centerLat = panStartLat + panDeltaLat * (1 + Math.sin(AstroLib.PI * sliderFraction / panLength - AstroLib.HALF_PI)) / 2;
			double fieldAngle = panStartFOV + panDeltaFOV * Math.sin(AstroLib.PI * sliderFraction / panLength);
			
			SkyObjectID homeID = SkyChart.getHomeObjectID();
			
			// The pan home is in place only for the setChartCenter call; the real home is restored
			// right after.
			SkyChart.setHomeObjectID(panHomeObjectID);
			SkyChart.setChartCenter(AstroLib.Mod2Pi(centerLon), centerLat);
			SkyChart.setHomeObjectID(homeID);
			SkyChart.setFieldAngle(fieldAngle);

			if (SkyChart.inOrbitMode() && (panDeltaHomeLon != 0 || panDeltaHomeLat != 0 || panDeltaHomeDst != 0)) {
				// Home offset fraction: (1 + cbrt(cos(PI t/L + PI))) / 2 runs from 0 to 1, the
				// cube root making the middle fast and the ends slow; at t = L/4, cos is -0.707,
				// its cube root -0.891, giving about 0.054.
				double fraction = (1.0 + Math.cbrt(Math.cos(AstroLib.PI * sliderFraction / panLength + AstroLib.PI))) / 2.0;

				double homeOffLon = panStartHomeLon + panDeltaHomeLon * fraction, homeOffLat = panStartHomeLat + panDeltaHomeLat * fraction,
						homeOffDst = panStartHomeDst + panDeltaHomeDst * fraction;

				// Without a distance change, the offset uses the same sine easing as the center,
				// and the distance term is zero.
				if (panDeltaHomeDst == 0) {
					homeOffLon = panStartHomeLon + panDeltaHomeLon * (1 + Math.sin(Math.PI * sliderFraction / panLength - Math.PI / 2)) / 2;
					homeOffLat = panStartHomeLat + panDeltaHomeLat * (1 + Math.sin(Math.PI * sliderFraction / panLength - Math.PI / 2)) / 2;
					homeOffDst = panStartHomeDst + panDeltaHomeDst * Math.sin(Math.PI * sliderFraction / panLength);
				}

				SkyChart.setHomeOffset(homeOffLon, homeOffLat, homeOffDst);
				SkyChart.setNeedsComputation(true);
			}
		}
		
		setNeedsDisplay();
		
		if (skySafari != null) {
			skySafari.fovChanged();
			skySafari.centerCoordsChanged();
		}

		// The last step, at t = L, hands off to stopPanToSelectedObject, which centers and locks
		// the selection.
		if (sliderFraction >= panLength) {
			stopPanToSelectedObject(true);
		}
	}
	
	private void panToTelescope() {
		// Same easing as panToSelectedObject but without home offsets; the last step centers and
		// locks the telescope.
		double sliderFraction = Math.min(Utility.currentTimeInSeconds() - panStart, panLength);
		
		synchronized (renderer) {
			double centerLon = panStartLon + panDeltaLon * (1 + Math.sin(AstroLib.PI * sliderFraction / panLength - AstroLib.HALF_PI)) / 2;
			double centerLat = panStartLat + panDeltaLat * (1 + Math.sin(AstroLib.PI * sliderFraction / panLength - AstroLib.HALF_PI)) / 2;
			double fieldAngle = panStartFOV + panDeltaFOV * Math.sin(AstroLib.PI * sliderFraction / panLength);
		
			SkyChart.setChartCenter(AstroLib.Mod2Pi(centerLon), centerLat);
			SkyChart.setFieldAngle(fieldAngle);
	
			if (skySafari != null) {
				skySafari.centerCoordsChanged();
			}
			
			setNeedsDisplay();
			
			if (sliderFraction >= panLength) {
				stopPanToTelescope();
			}
		}
	}

	private void playSelectedObjectSound() {
        	// Picks a random index 0 to 4 that differs from the previous pick; lastNote starts at
        	// 0, so the first pick is never 0. The sound plays at volume 0.2.
        	int note;
       		do {
        		note = rand.nextInt(5);
        	} while (note == lastNote);

        	lastNote = note;
        	SkySafariAudio.getInstance().playInterfaceSound(SkySafariActivity.currentInstance, selectSoundIDs[lastNote], 0.2f, SkySafariActivity.currentInstance.settings);
	}

	/**
	 * Selects the object nearest the release point unless view-settings mode is on, or fine
	 * alignment is running, which shows an alert instead. On success it redraws, plays a note,
	 * updates the selection and shows status info, the last 100 ms later when
	 * DOES_ON_SCREEN_INFO_BUTTON is set.
	 */
	private void selectObject() {
		if (skySafari != null && skySafari.viewSettingsMode) {
			return;
		}
		
		// If a fine-alignment is going to be interrupted by mis-selects, interrupt with an alert
		if (skySafari.scopeViewController != null && skySafari.scopeViewController.doingFineAlignment()) {
			String message = skySafari.getString(R.string.scope_fine_alignment_no_select_message);
			Utility.showAlert(skySafari, skySafari.getString(R.string.scope_fine_alignment_no_select_title), message, null);
		} else if (SkyChart.selectObjectNearPoint(eventUpX, eventUpY)) {
			setNeedsDisplay();
			
			playSelectedObjectSound();
									
			if (skySafari != null) {
				skySafari.updateSelectedObject();
				if (SkySafariApp.DOES_ON_SCREEN_INFO_BUTTON) {
					Utility.runAfterDelay(new Runnable() {@Override public void run() {
						skySafari.showStatusObjectInfo(false);					
					}}, 100);				
				} else {
					skySafari.showStatusObjectInfo(false);
				}
			}
		}
	}

	public void setDoingLiveAdjust(boolean v) {
		doingLiveAdjust = v;
	}

	public void setIgnoreTouch(boolean v) {
		ignoreTouch = v;
	}

	/**
	 * Renders only during live adjust or when both the activity and the renderer are ready, and
	 * never while renderPause holds it. The selection menu is repositioned either way.
	 */
	public void setNeedsDisplay() {
		
		if ( !renderPaused && ( doingLiveAdjust || ( skySafari.readyToDraw && renderer.readyToDraw ) ) ) {

			// Space manager free up hidden regions
			double now = Utility.currentTimeInSeconds();
			// Freeing runs under the renderer lock, at most every 5 seconds and only when a frame
			// is about to be requested.
			if ( !dontFreeRegions && now - lastFlushTimeInSeconds > 5 ) {
				synchronized ( renderer ) {
					SkyChart.freeHiddenSkyDataFileRegions();
					lastFlushTimeInSeconds = now;
				}
			}

			requestRender();
		}

		// Keep the on-screen selection menu positioned over the chart
		skySafari.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// Skips a view whose activity is no longer the current instance.
				if(SkySafariActivity.currentInstance==skySafari && skySafari!=null) {
					skySafari.positionOnScreenSelectionMenu();
				}
			}
		});
	}

	public void onDestroy() {
	}

	public void renderPause() {
		renderPaused = true;
	}

	public void renderResume() {
		renderPaused = false;
		// Resuming requests a frame right away.
		setNeedsDisplay();
	}

	/**
	 * One coasting step: moves the center by speed times the real seconds since the last step,
	 * then decays the speed.
	 */
	private void showMomentum() {
		long now = System.currentTimeMillis();
		double seconds = (now - lastMomentumTime) / 1000.;
		lastMomentumTime = now;
		
		double newADeg = SkyChart.getCenterLongitude();
		double newDecDeg = SkyChart.getCenterLatitude();

		double deltaLat = deltaLatPerSec * seconds;
		double deltaLon = deltaLonPerSec * seconds;

		newADeg = newADeg + deltaLon;
		newDecDeg = newDecDeg + deltaLat;

        newADeg = AstroLib.Mod2Pi(newADeg);
        newDecDeg = Utility.CLIP(newDecDeg, -AstroLib.HALF_PI, AstroLib.HALF_PI);
        
		synchronized (renderer) {
			SkyChart.setChartCenter(newADeg, newDecDeg);
			setNeedsDisplay();
	        
	        if (skySafari != null) {
	        	skySafari.centerCoordsChanged();
	        }
		}
			
		final double kDecay = -8;
		// Multiplies the speed by e^(-8 seconds): 0.1 s leaves 0.449 of it, and the decay over a
		// span is the same however the span is split into steps.
		double timeFactor = Math.exp(seconds * kDecay);
		
		deltaLatPerSec *= timeFactor;
		deltaLonPerSec *= timeFactor;
	
		// Stop momentum when rotation gets slow and below a threshold relative to zoom level
		double fudgeFactor = .01;
		// Coasting stops once both speeds fall below 1% of the field angle per second: with a 1
		// rad field, below 0.01 rad/s.
		double momentumThresholdAngle = fudgeFactor * SkyChart.getFieldAngle();
		
		if (Math.abs(deltaLatPerSec) < momentumThresholdAngle && Math.abs(deltaLonPerSec) < momentumThresholdAngle) {
			stopMomentumTimer();
			
			if (!doingLiveAdjust && skySafari != null) {
				skySafari.restartTimers();
				SkyChart.setDrawFast(false);
			}
		}
	}

	/**
	 * No coasting while SkyBox tracking is active. lastMomentumTime is set first so the first
	 * step, run right away on this thread, covers about zero seconds.
	 */
	private void startMomentumTimer() {
		if (SkySafariApp.SKY_BOX) {
			SkyBox sk = SkySafariActivity.currentInstance.skyBox;
			if (sk != null && sk.isTrackingActive())
				return;
		}
		lastMomentumTime = System.currentTimeMillis();
		
	    if (!momentumTimerRunning) {
	        momentumTimerRunning = true;

	        momentumTimerTask.run();
	    }
	}
	
	/**
	 * A down while the timer is pending does not reschedule it.
	 */
	private void startLongPressTimer() {
        if (!longPressTimerRunning) {
            longPressTimerRunning = true;
            longPressTimer.postDelayed(longPressTimerTask, LONG_PRESS_DELAY);
        }
	}

	/**
	 * Runs the first pan step immediately on the caller's thread, then every 33 ms.
	 */
	private void startPanTimer() {
        if (!panTimerRunning) {
            panTimerRunning = true;

            panTimerTask.run();
        }
	}

	/**
	 * Sets up a pan to itemID: records the start center, field angle and, for orbit mode, home
	 * offset, computes their deltas and the pan length, then animates through the pan loop when
	 * delay is true or jumps straight to the end when false. Returns with no pan when nothing is
	 * selected or its coordinates are unavailable.
	 */
	public void startPanToSelectedObject(SkyObjectID itemID, boolean delay) {
		int coordsys = SkyChart.getCoordinates();
		MutableDouble RA = new MutableDouble(), Dec = new MutableDouble();

		SkyObject newObject = SkyDatabase.getSkyObject(itemID);
		SkyObject selectedObject;
		SkyObject homeObject = SkyChart.getHomeObject();

		// A running pan is stopped without centering its selection.
		if (panTimerRunning) {
			stopPanToSelectedObject(false);
		}

		// Coordinate system 5 in orbit mode, and 2 outside it, become 3 when the target is not the
		// home object.
		if (SkyChart.inOrbitMode() && SkyChart.getCoordinates() == 5 && newObject != null &&
				newObject.cSkyObjectPtr != SkyChart.getHomeObject().cSkyObjectPtr) {
			SkyChart.setCoordinates(3);
		}
		
		if (!SkyChart.inOrbitMode() && SkyChart.getCoordinates() == 2 && newObject != null && homeObject != null && !newObject.equals(homeObject)) {
			SkyChart.setCoordinates(3);
		}

		panStartLon = SkyChart.getCenterLongitude();
		panStartLat = SkyChart.getCenterLatitude();
		
		SkyChart.setSelectedObjectLocked(false);

		SkyObjectID origHomeID = SkyChart.getHomeObjectID();
		SkyObjectID.setNullSkyObjectID(panHomeObjectID);
		SkyObject origSelectedObject = SkyChart.getSelectedObject();
		if (origSelectedObject == null) {
			return;
		}
			
		if (!SkyChart.getObjectCoordinates(origSelectedObject.cSkyObjectPtr, coordsys, RA, Dec)) {
			return;
		}
		
		double r1erRA = RA.value;
		double r1erDec = Dec.value;
		PlanetFeature coreFeature;
		Planet corePlanet;
		Planet earthPlanet = SkyDatabase.getPlanet(3, SkyChart.getCSkyChartPtr());
		Planet baseObject;
		Planet origHomePlanet;

		selectedObject = newObject;
		
		baseObject = selectedObject == null ? null : SkyObject.GetPlanetPtr(selectedObject.cSkyObjectPtr);
		origHomePlanet = homeObject == null ? null : SkyObject.GetPlanetPtr(homeObject.cSkyObjectPtr);
		coreFeature = SkyObject.GetPlanetFeaturePtr(origSelectedObject.cSkyObjectPtr);
		corePlanet = (coreFeature == null) ? null : SkyDatabase.getFeaturePlanet(coreFeature.cSkyObjectPtr);

		MutableDouble lonRad = new MutableDouble();
		MutableDouble latRad = new MutableDouble();
		lonRad.value = r1erRA;
		latRad.value = r1erDec;
		
		panStartHomeLon = SkyChart.getHomeOffsetLongitude();
		panStartHomeLat = SkyChart.getHomeOffsetLatitude();
		panStartHomeDst = SkyChart.getHomeOffsetDistance();
		panDeltaHomeLon = panDeltaHomeLat = panDeltaHomeDst = 0;
		
		// When the previous selection is a feature on a planet, lonRad and latRad hold its
		// position on that planet instead of its sky coordinates.
		if (coreFeature != null) {
			coreFeature.getFeatureLonLat(coreFeature.cSkyObjectPtr, corePlanet.cSkyObjectPtr, lonRad, latRad);
		}

		// With no target in orbit mode, return home to the Earth
		if (SkyObjectID.isNullSkyObjectID(itemID) && SkyChart.inOrbitMode()) {
			SkyObjectID objectID;
			// Earth becomes both the selection and the home, and the distance delta lands the
			// offset at Earth's magnified radius.
			objectID = new SkyObjectID(1, 0, 3, 3, getContext().getString(R.string.generic_earth), SkyObject.TYPE_PLANET);
			SkyChart.setSelectedObject(objectID);
			SkyChart.getObjectCoordinates(earthPlanet.cSkyObjectPtr, coordsys, RA, Dec);
			r1erRA = RA.value;
			r1erDec = Dec.value;
			SkyChart.newHomeObjectID(objectID);
			panStartHomeLon = SkyChart.getHomeOffsetLongitude();
			panStartHomeLat = SkyChart.getHomeOffsetLatitude();
			panStartHomeDst = SkyChart.getHomeOffsetDistance();
			panDeltaHomeDst = SkyChart.getMagnifiedRadiusAU(earthPlanet.cSkyObjectPtr) - panStartHomeDst;

			if (skySafari != null) {
				skySafari.updateOrbitModePositionInfo();
			}
		} else if (!SkyObjectID.isNullSkyObjectID(itemID)) {
			// Target is the current home: if the selected feature lies on that planet, the home
			// offset pans over the feature and the center goes to RA lon + PI and Dec -lat; lon
			// 0.5 and lat 0.2 give RA about 3.64 and Dec -0.2.
			if (SkyObjectID.skyObjectIDsEqual(itemID, origHomeID)) {
				PlanetFeature selectedFeature;
				Planet selectedPlanet;
				selectedFeature = SkyObject.GetPlanetFeaturePtr(origSelectedObject.cSkyObjectPtr);
				selectedPlanet = (selectedFeature == null) ? null : SkyDatabase.getFeaturePlanet(selectedFeature.cSkyObjectPtr);

				if (selectedFeature != null && baseObject != null && selectedPlanet.cSkyObjectPtr == baseObject.cSkyObjectPtr) {
					panStartHomeLon = SkyChart.getHomeOffsetLongitude();
					panStartHomeLat = SkyChart.getHomeOffsetLatitude();
					panStartHomeDst = SkyChart.getHomeOffsetDistance();
					panDeltaHomeLon = AstroLib.ModPi(lonRad.value - panStartHomeLon);
					panDeltaHomeLat = latRad.value - panStartHomeLat;
					panDeltaHomeDst = 0;
					
					r1erDec = (-latRad.value);
					r1erRA = (AstroLib.Mod2Pi(lonRad.value + Math.PI));
				} else if (homeObject != null && homeObject.cSkyObjectPtr != origSelectedObject.cSkyObjectPtr) {
					// Otherwise the home is unlocked and kept as the pan home so the pan steps
					// center with it.
					SkyChart.setHomeObjectLocked(false);
					panHomeObjectID = SkyChart.getHomeObjectID();
				}
			} else {
				// A different target becomes the new home, and the start offset is read after that
				// change.
				SkyChart.getObjectCoordinates(newObject.cSkyObjectPtr, coordsys, RA, Dec);
				r1erRA = RA.value;
				r1erDec = Dec.value;
				SkyChart.newHomeObjectID(itemID);
				
				panStartHomeLon = SkyChart.getHomeOffsetLongitude();
				panStartHomeLat = SkyChart.getHomeOffsetLatitude();
				panStartHomeDst = SkyChart.getHomeOffsetDistance();
				
				// For a planet-type target whose base planet number is 0, the offset pans to
				// latitude HALF_PI at distance 100 and the center to Dec -HALF_PI; with no
				// previous home the selection is locked onto the Sun ID.
				if (newObject.getType(newObject.cSkyObjectPtr) == SkyObject.TYPE_PLANET && baseObject.getNumber(baseObject.cSkyObjectPtr) == 0) {
					SkyObjectID sunID;
					sunID = new SkyObjectID();
					SkyObjectID.setSunSkyObjectID(sunID);
					panDeltaHomeLat = (AstroLib.HALF_PI) - panStartHomeLat;
					panDeltaHomeDst = (100 - panStartHomeDst);
					r1erDec = -AstroLib.HALF_PI;

					if (homeObject == null) {
						SkyChart.setSelectedObject(sunID);
						SkyChart.setSelectedObjectLocked(true);
					}
				} else {
					if (coreFeature != null) {
						panDeltaHomeLon = AstroLib.ModPi(lonRad.value - panStartHomeLon);
						panDeltaHomeLat = latRad.value - panStartHomeLat;
						
						r1erDec = -latRad.value;
						r1erRA = AstroLib.Mod2Pi(lonRad.value + Math.PI);
					}

					// Otherwise the offset ends at four magnified radii, or 4 times 25 with no
					// planet, and at 0.001 when the radius is 0, infinite or NaN; radius 0.01 and
					// start 0.5 give a delta of -0.46.
					double magnifiedRadius = baseObject != null ? SkyChart.getMagnifiedRadiusAU(baseObject.cSkyObjectPtr) : 25;
					
					if (Double.isInfinite(magnifiedRadius) || Double.isNaN(magnifiedRadius) || magnifiedRadius == 0) {
						panDeltaHomeDst = .001 - panStartHomeDst;				
					} else {
						panDeltaHomeDst = 4 * magnifiedRadius - panStartHomeDst;
					}
					
					// With no previous home, the start comes from Earth's offset and the start
					// distance is pulled in by two of Earth's magnified radii, with the delta
					// grown by the same amount so the end stays put.
					if (homeObject == null) {
						MutableDouble offsetLon = new MutableDouble();
						MutableDouble offsetLat = new MutableDouble();
						SkyChart.getOffsetFromHomePlanet(earthPlanet.cSkyObjectPtr, offsetLon, offsetLat);
						
						panStartLat = offsetLat.value;
						panStartLon = offsetLon.value;
						panStartHomeDst -= SkyChart.getMagnifiedRadiusAU(earthPlanet.cSkyObjectPtr) * 2.0;
						panDeltaHomeDst += SkyChart.getMagnifiedRadiusAU(earthPlanet.cSkyObjectPtr) * 2.0;
					}
				}
				
				if (skySafari != null) {
					skySafari.updateOrbitModePositionInfo();
				}
			}
		}

		// Account for field angle of current view, for smoother pan
		double angularDistFromHome = AstroLib.Separation(r1erRA, r1erDec, panStartLon, panStartLat);
		
		panStartFOV = SkyChart.getFieldAngle();
		// Length is angular distance over field angle, in seconds, at least 1 and at most
		// MAX_PAN_LENGTH, and when capped the field widens mid-pan. With a 0.1 rad field, 0.25 rad
		// takes 2.5 s with no zoom, while 1.0 rad is capped at 3 s and the field peaks at 1.0.
		panLength = Math.max(angularDistFromHome / panStartFOV, 1); // Time depends on view FOV
		if (panLength > MAX_PAN_LENGTH) {
			panLength = MAX_PAN_LENGTH;
			panDeltaFOV = angularDistFromHome - panStartFOV;
		} else {
			panDeltaFOV = 0;
		}
		
		// Take longer and zoom out when moving to a different home object
		if (!SkyObjectID.skyObjectIDsEqual(itemID, origHomeID)) {
			// Six seconds, or three when the target is a moon of the old home, a moon sharing its
			// primary, or the old home's primary planet; the field peaks at HALF_PI.
			panLength = 2 * MAX_PAN_LENGTH;
			if (origHomePlanet != null && baseObject != null) {
				if (baseObject.getType(baseObject.cSkyObjectPtr) == SkyObject.TYPE_MOON) {
					if (baseObject.getPrimaryPlanet(baseObject.cSkyObjectPtr) == origHomePlanet.getNumber(origHomePlanet.cSkyObjectPtr)) {
						panLength = MAX_PAN_LENGTH;
					} else if (baseObject.getPrimaryPlanet(baseObject.cSkyObjectPtr) == origHomePlanet.getPrimaryPlanet(origHomePlanet.cSkyObjectPtr)) {
						panLength = MAX_PAN_LENGTH;
					}
				}

				if (baseObject.getType(baseObject.cSkyObjectPtr) == SkyObject.TYPE_PLANET && baseObject.getNumber(baseObject.cSkyObjectPtr) == origHomePlanet.getPrimaryPlanet(origHomePlanet.cSkyObjectPtr)) {
					panLength = MAX_PAN_LENGTH;
				}
			}

			panDeltaFOV = AstroLib.HALF_PI - panStartFOV;
		}

		panDeltaLat = r1erDec - panStartLat;
		
		// Ignore longitude when the target sits at a pole
		if (Math.abs(panDeltaLat) < AstroLib.RAD_PER_ARCSEC && Math.abs(r1erDec) > AstroLib.HALF_PI - AstroLib.RAD_PER_ARCSEC) {
			panDeltaLon = 0;
		} else {
			panDeltaLon = AstroLib.ModPi(r1erRA - panStartLon);
		}

		if (skySafari != null) {
			skySafari.turnCompassOff();
			skySafari.stopTimers(false);
		}
		
		// Without delay the length is 0 and the stop call applies the full center and offset
		// change at once.
		if (delay) {
			panStart =  Utility.currentTimeInSeconds();
			panningToScope = false;
			startPanTimer();
		} else {
			panLength = 0;
			stopPanToSelectedObject(true);
		}            
	}

	/**
	 * Pans to the telescope's position, converted from coordinate system 0 to the chart's. Targets
	 * under 2 pixels away take 0.1 s; others follow the same length and field rules as object
	 * pans, and the pan always animates.
	 */
	public void startPanToTelescope() {
		if (panTimerRunning) {
			stopPanToSelectedObject(false);
		}
		
		MutableDouble lon = new MutableDouble();
		MutableDouble lat =  new MutableDouble();
		SkyChart.getChartCenter(lon, lat);
		
		panStartLon = lon.value;
		panStartLat = lat.value;
		
		SkyChart.setSelectedObjectLocked(false);

		SkyObjectID.setNullSkyObjectID(panHomeObjectID);
		double ra = Telescope.getTelescopeRA();
		double dec = Telescope.getTelescopeDec();

		MutableDouble r1erRA = new MutableDouble();
		MutableDouble r1erDec = new MutableDouble();
		SkyChart.convertCoordinates(0, SkyChart.getCoordinates(), ra, dec, r1erRA, r1erDec);
		ra = r1erRA.value;
		dec = r1erDec.value;

		// Account for field angle of current view, for smoother pan
		panStartFOV = SkyChart.getFieldAngle();
		
		double angularDistFromHome = AstroLib.Separation(ra, dec, panStartLon, panStartLat);

		if (SkyChart.radiansToPixels(angularDistFromHome) < 2.0) {
			panLength = 0.1;
		} else {
			panLength = Math.max(angularDistFromHome / panStartFOV, 1); // Time depends on view FOV
		}
			
		if (panLength > MAX_PAN_LENGTH) {
			panLength = MAX_PAN_LENGTH;
			panDeltaFOV = angularDistFromHome - panStartFOV;
		} else {
			panDeltaFOV = 0;
		}
		
		if (skySafari != null) {
			skySafari.turnCompassOff();
			skySafari.stopTimers(false);
		}
		
		panDeltaLat = dec - panStartLat;

		// Ignore longitude when the target sits at a pole
		if (Math.abs(panDeltaLat) < RAD_PER_ARCSEC && Math.abs(dec) > HALF_PI - RAD_PER_ARCSEC) {
			panDeltaLon = 0;
		} else {
			panDeltaLon = AstroLib.ModPi(ra - panStartLon);
		}

		panStart =  Utility.currentTimeInSeconds();

		panningToScope = true;
		startPanTimer();
	}

	public void stopLongPressTimer() {
        if (longPressTimerRunning) {
    		longPressTimer.removeCallbacks(longPressTimerTask);
            
            longPressTimerRunning = false;
        }
	}

	private void stopMomentumTimer() {
        if (momentumTimerRunning) {
            momentumTimerRunning = false;
            
        	momentumTimer.removeCallbacks(momentumTimerTask);
        }
	}
	
	public void stopPanTimer() {
        if (panTimerRunning) {
    		// Removing the posted task as well as clearing the flag keeps a pending step from
    		// running.
    		panTimer.removeCallbacks(panTimerTask);
            
            panTimerRunning = false;
        }
	}

	/**
	 * Ends an object pan at its final state: with centerSelection it centers and locks the
	 * selection, and with a home object it applies the full home offset change. If the offset
	 * moved, the base planet number is 3 and getDistance reports under two magnified radii, the
	 * home is cleared and orbit mode ends. All pan fields are zeroed so a later stop does not
	 * reapply them.
	 */
	public void stopPanToSelectedObject(boolean centerSelection) {
		stopPanTimer();

		// Reset center
		if (centerSelection) {
			synchronized (renderer) {
				SkyChart.centerObject(SkyChart.getSelectedObjectID());
				SkyChart.setSelectedObjectLocked(true);
			}
		}

		SkyObject homeObject = SkyChart.getHomeObject();
		Planet basePlanet = Planet.getPlanet(homeObject); 
		boolean metricChange = false;
		if (homeObject != null) {
			double newHomeLon = panStartHomeLon + panDeltaHomeLon, newHomeLat = panStartHomeLat + panDeltaHomeLat,
					newHomeDst = panStartHomeDst + panDeltaHomeDst;
			SkyChart.setHomeOffset(newHomeLon, newHomeLat, newHomeDst);
			SkyChart.setNeedsComputation(true);
			
			// Limit data file memory to avoid excess
			SkyChart.freeHiddenSkyDataFileRegions(2);

			if ((panDeltaHomeLon != 0 || panDeltaHomeLat != 0 || panDeltaHomeDst != 0) && basePlanet != null && basePlanet.getNumber(basePlanet.cSkyObjectPtr) == 3) {
				double distance;
				SkyChart.computePlanetEphemeris(homeObject.cSkyObjectPtr);
				distance = basePlanet.getDistance(homeObject.cSkyObjectPtr);
				
				if (distance < 2.0 * SkyChart.getMagnifiedRadiusAU(homeObject.cSkyObjectPtr)) {
					SkyChart.setHomeObjectID(null);
					metricChange = true;
				}
			}
			
			if (skySafari != null && metricChange) {
				skySafari.transitionOrbitMode(false);
			}
			
			panDeltaHomeLon = panStartHomeLon = 0;
			panDeltaHomeLat = panStartHomeLat = 0;
			panDeltaHomeDst = panStartHomeDst = 0;
		}
		
		panDeltaLat = panDeltaLon = panStartLat = panStartLon = panLength = panStart = 0;

		if (skySafari != null) {
			skySafari.restartTimers();
			skySafari.centerCoordsChanged();
		}

		setNeedsDisplay();
	}

	/**
	 * Ends a telescope pan by centering and locking the telescope, and restarts the scope timer
	 * when a telescope is open.
	 */
	public void stopPanToTelescope() {
		stopPanTimer();

		panningToScope = false;
		SkyChart.centerTelescope();
		SkyChart.setTelescopeLocked(true);
		
		panDeltaLat = panDeltaLon = panStartLat = panStartLon = panLength = panStart = 0;
		
		if (skySafari != null) {
			skySafari.restartTimers();
			skySafari.centerCoordsChanged();
			if (Telescope.isTelescopeOpen()) {
				SkySafariActivity.scopeControl.startScopeTimer();
			}
		}
	}

	/**
	 * Saves the current chart as a photo: asks the renderer to capture the next frame and forces
	 * one, then a background thread polls every 20 ms until the bitmap appears, inserts it into
	 * MediaStore titled "Sky Photo - " plus the date, and posts the listener to the UI thread with
	 * the returned path.
	 */
	public void buildBitmapCache(final BitmapBuiltListener listener) {
	    final String title = "Sky Photo - ";
		renderer.buildBitmapCache();
	    requestRender();
		
		new Thread(){
		
			@Override
			public void run(){
				Bitmap[] bmp = new Bitmap[1];
				while(bmp[0] == null){
					try {
						Thread.sleep(20);
					} catch (Exception e) {}
					bmp[0] = renderer.getBitmapCache();
				}
				final String pathofBmp = MediaStore.Images.Media.insertImage(getContext().getContentResolver(), bmp[0],
						title + new Date().toString(), null);
				post(new Runnable(){
				
					@Override
					public void run() {
						listener.onBitmapBuilt(pathofBmp, bmp[0] != null);
					}
				
				});
			}
		
		}.start();
	}

	/**
	 * Callback for buildBitmapCache, run on the UI thread.
	 */
	public interface BitmapBuiltListener {
		public void onBitmapBuilt(String bitmapPath, boolean successfullyBuilt);
	}

}
