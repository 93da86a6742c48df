/*
 * Draws a date-time string and lets a tap choose which part of it (year, month, day, hour, minute
 * or second) is selected. Each onDraw splits the text into up to nine components at spaces,
 * commas, colons and slashes, records their pixel extents, and then underlines the selected one.
 * onTouchEvent uses those extents to turn a tap into a unit code, redraws, and passes the code to
 * the time-flow listener. updateTimeFlow sets the text from SkyChart's date and time formats, in
 * local or universal time. Hit-testing relies on extents from the most recent draw.
 */
package com.norvelin.skysafari;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

// This is basically a complicated SSTextView for reporting a date and time and allowing 
// each component (month/day/year/hour/minute/second) to be tapped


public class SelectableTimeLabel extends SSTextView implements Constants
{
	/**
	 * Pixel ranges from the most recent onDraw; onTouchEvent compares tap x against them, so taps
	 * before the first draw see all zeros.
	 */
	private float yearsStart, yearsEnd, monthsStart, monthsEnd, daysStart, daysEnd, 
				  hoursStart, hoursEnd, minutesStart, minutesEnd, secondsStart, secondsEnd;
	/**
	 * Unit code: 0 years, 1 months, 2 days, 3 hours, 4 minutes, 5 seconds; any other value draws
	 * no visible underline.
	 */
	private int selectedTimeUnit;
	private boolean drawUnderline = true;
	/**
	 * When set, updateTimeFlow shows universal time instead of local time.
	 */
	private boolean displayUTC;
	/**
	 * Called with the new unit code after every key-down tap while enabled.
	 */
	TimeFlowUnitsController.OnTimeFlowUnitsChangedListener timeFlowUnitsChangedListener;
	
	
	public SelectableTimeLabel(Context context) 
	{
		super(context);
		init();
	}

	
	public SelectableTimeLabel(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}

	
	public SelectableTimeLabel(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	
	private void init()
	{
	}

	
	protected void onDraw(Canvas canvas) 
	{
		super.onDraw(canvas);
		
		// The underline thickness and offset are scaled by the chart's scale factor
		
		float scaleFactor = SkySafariActivity.currentInstance.chartView.getScaleFactor();
		
		String s = getText().toString();
		Paint paint = getPaint();
		float widths[] = new float[s.length()];
		
		// Components beyond the ninth are not scanned, and slots that are never filled keep 0 as
		// their start and end.
		final int kMaxComponents = 9;
			
		float starts[] = new float[kMaxComponents];
		float ends[] = new float[kMaxComponents];
		
		paint.getTextWidths(s, widths);
		
		float x = (float)getPaddingLeft();
		float y;
		
		boolean inComponent = false;
		
		int index = 0;
		int componentIndex = 0;
		
		// Record the horizontal extent of each component, separated by spaces, commas, colons or slashes
		while (index < s.length() && componentIndex < kMaxComponents)
		{
			char c = s.charAt(index);
			
			if (c == ' ' || c == ',' || c == ':' || c == '/')
			{
				if (inComponent)
				{
					ends[componentIndex] = x;
					componentIndex++;
					inComponent = false;
				}
			}
			else
			{
				if (!inComponent)
				{
					starts[componentIndex] = x;
					inComponent = true;
				}
			}
						
			x += widths[index];
			index++;
		}
		// Closes the last component when the text ends without a trailing separator.
		if (inComponent)	// the string ended inside a component
		{
			ends[componentIndex] = x;
			componentIndex++;
		}
		
		boolean allComponentsFound = (componentIndex == kMaxComponents);
		
		int offset = 0;
			
		// When all nine slots fill, the time parts sit one slot later: in "Mon Jan 05, 2024 BC
		// 10:30:15 PM" the hours are component 5, not 4.
		if (allComponentsFound)
			offset = 1;
			
		String localDateFormat = SkyChart.getLocalDateFormat();
			
		// Component 0 is skipped in each branch, and the date order depends on the format string;
		// these branches only match formats that end in " BC".
		if (localDateFormat.equals("%a %b %d, %Y BC") 	|| localDateFormat.equals("%a %m/%d/%Y BC"))
		{
			monthsStart = starts[1];
			monthsEnd = ends[1];
			daysStart = starts[2];
			daysEnd = ends[2];
			yearsStart = starts[3];
			yearsEnd = ends[3];
		}
		else if (localDateFormat.equals("%a %d/%m/%Y BC"))
		{
			daysStart = starts[1];
			daysEnd = ends[1];
			monthsStart = starts[2];
			monthsEnd = ends[2];
			yearsStart = starts[3];
			yearsEnd = ends[3];
		}
		else if (localDateFormat.equals("%a %Y/%m/%d BC")	|| localDateFormat.equals("%a %Y, %b %d BC"))
		{
			yearsStart = starts[1];
			yearsEnd = ends[1];
			monthsStart = starts[2];
			monthsEnd = ends[2];
			daysStart = starts[3];
			daysEnd = ends[3];
		}
		else if (localDateFormat.equals("%a %Y/%d/%m BC"))
		{
			yearsStart = starts[1];
			yearsEnd = ends[1];
			daysStart = starts[2];
			daysEnd = ends[2];
			monthsStart = starts[3];
			monthsEnd = ends[3];
		}
			
		// Time extents are read at fixed slots after the date, shifted by offset.
		hoursStart = starts[offset + 4];
		hoursEnd = ends[offset + 4];
		minutesStart = starts[offset + 5];
		minutesEnd = ends[offset + 5];
			
		secondsStart = starts[offset + 6];
		secondsEnd = ends[offset + 6];
			
		if (drawUnderline && isEnabled())
		{
			float startX;
			float endX;
			
			if (selectedTimeUnit == 5)	// seconds
			{
				startX = secondsStart;
				endX = secondsEnd;
			}
			else if (selectedTimeUnit == 4)	// minutes
			{
				startX = minutesStart;
				endX = minutesEnd;
			}
			else if (selectedTimeUnit == 3)	// hours
			{
				startX = hoursStart;
				endX = hoursEnd;
			}
			else if (selectedTimeUnit == 2)	// days
			{
				startX = daysStart;
				endX = daysEnd;
			}
			else if (selectedTimeUnit == 1)	// months
			{
				startX = monthsStart;
				endX = monthsEnd;
			}
			else if (selectedTimeUnit == 0)	// years
			{
				startX = yearsStart;
				endX = yearsEnd;
			}
			else // unknown case - no underline at all
			{
				// A zero-width rectangle at -1, so nothing visible is drawn.
				startX = endX = -1;
			}
			
			Paint p = new Paint();
			float lineThickness = 2 * scaleFactor;
		
			p.setStyle(Paint.Style.FILL);
			p.setColor(AppActivity.getTintColor());
			
			// The bar sits one scale unit above the bottom: with scaleFactor 2 and height 50,
			// thickness is 4 and the bar spans y 44 to 48.
			y = getHeight() - lineThickness - 1 * scaleFactor;
			canvas.drawRect(startX, y, endX, y + lineThickness, p);
		}
	}

	
	@Override
    public boolean onTouchEvent(MotionEvent event)
	{
		int action = event.getAction();		
        
        // The superclass gets every event first; the return value below is always true, so this
        // view consumes every touch.
        super.onTouchEvent(event);
		
		//<<<<<<<<<<<<<<<<<<<<<<<<< ACTION_DOWN >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>

        if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN && isEnabled())
        {
        	float x = event.getX(0);
        	
        	// The first range containing x wins; a tap in no range leaves selectedTimeUnit
        	// unchanged, but the listener is still notified with it.
        	if ((x >= yearsStart) && (x <= yearsEnd))
        	{
        		selectedTimeUnit = 0;
        	}
        	else if ((x >= monthsStart) && (x <= monthsEnd))
        	{
        		selectedTimeUnit = 1;
        	}
        	else if ((x >= daysStart) && (x <= daysEnd))
        	{
        		selectedTimeUnit = 2;
        	}
        	else if ((x >= hoursStart) && (x <= hoursEnd))
        	{
        		selectedTimeUnit = 3;
        	}
        	else if ((x >= minutesStart) && (x <= minutesEnd))
        	{
        		selectedTimeUnit = 4;
        	}
        	else if ((x >= monthsStart) && (x <= monthsEnd))
        	{
        		selectedTimeUnit = 1;
        	}
        	else if ((x >= secondsStart) && (x <= secondsEnd))
        	{
        		selectedTimeUnit = 5;
        	}
        	
        	invalidate();
        	
        	if (timeFlowUnitsChangedListener != null)
            	timeFlowUnitsChangedListener.onTimeFlowUnitsChanged(selectedTimeUnit);
        }
        
    	return true;
    }

	
	public void setDrawUnderline(boolean drawUnderline) 
	{
		this.drawUnderline = drawUnderline;
		invalidate();
	}
	

	public void setSelectedTimeUnit(int selectedTimeUnit) 
	{
		// Does not call invalidate, so the underline moves only at the next redraw.
		this.selectedTimeUnit = selectedTimeUnit;
	}
	
	
	void setTimeFlowUnitsChangedListener(TimeFlowUnitsController.OnTimeFlowUnitsChangedListener listener)
	{
		timeFlowUnitsChangedListener = listener;
	}


	public void setDisplayUTC(boolean displayUTC)
	{
		this.displayUTC = displayUTC;
		// Rebuilds the text right away, so the change shows without waiting for the next time
		// update.
		updateTimeFlow();
	}


	public void updateTimeFlow() 
	{
		String localDateFormat = SkyChart.getLocalDateFormat();
		String localTimeFormat = SkyChart.getLocalTimeFormat();
		
		// Adds seconds to the two short time formats; any other time format is used as it is.
		if (localTimeFormat.equals("%I:%M %p"))
			localTimeFormat = "%I:%M:%S %p";
		else if (localTimeFormat.equals("%H:%M"))
			localTimeFormat = "%H:%M:%S";
			
		localDateFormat += " " + localTimeFormat;
		
		// UTC mode formats the chart's Julian date with the combined format; otherwise the local
		// formatter is used.
		this.setText(displayUTC ? SkyChart.formatUniversalDateTime(localDateFormat, SkyChart.getJulianDate())
				: SkyChart.formatLocalDateTime(localDateFormat));
	}


}
