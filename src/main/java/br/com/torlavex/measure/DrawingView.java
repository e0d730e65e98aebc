/*
 * Records touch input as points grouped into numbered strokes and redraws every live stroke
 * whenever the view is invalidated. onTouch appends one point per touch event and stamps it with
 * the current stroke number, color index, tool, size and text. onDraw scans the point list once
 * per stroke number and takes the stroke's look from its first point. It then draws per-point
 * segments or dots, or a single line, rectangle, oval or text from the stroke's first and last
 * points. undo, setCor, setDesenho and startTextInput change the state that later touches copy.
 */
package br.com.torlavex.measure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Touches are stored as PointData entries tagged with their stroke number. onDraw replays
 * strokes 1 through strokeIndex.
 */
public class DrawingView extends View implements View.OnTouchListener {

	/**
	 * Points are appended in touch order, so within one stroke the first match in a scan is the
	 * touch-down point and the last is the latest move or up point.
	 */
	List<PointData> strokes = new ArrayList<PointData>();
	

	Paint paint = new Paint();

	Canvas canvas;

	/**
	 * Scratch coordinates written by onDraw: start begins at a stroke's first point and end
	 * follows its latest point; both carry over from one stroke to the next.
	 */
	int startX = 0;
	int startY = 0;

	int endX = 0;
	int endY = 0;

	/**
	 * Number of the newest stroke; onTouch raises it on each touch-down, so the first stroke is 1.
	 */
	int strokeIndex = 0;

	/**
	 * Current selection copied into each new point; onDraw reads color and tool back from the
	 * points, not from these fields.
	 */
	int color = 0;
	int tool = 0;
	
	/**
	 * When positive, new points get tool 5, which takes precedence over textMode and the selected
	 * tool.
	 */
	int modeFlag = 0;
	int textMode = 0;

	/**
	 * Undo marks the last stroke's points as stroke 0, which onDraw never draws. The points stay in
	 * the list, and strokeIndex never drops below 0.
	 */
	public void undo() {
		for (PointData p : strokes) {
			if (p.stroke == strokeIndex) {

				p.stroke = 0;

			}
		}

		// Keeps the count at 0 when nothing is left. For strokes 1 to 3, undo turns stroke 3's
		// points into 0 and leaves 2, so the next touch-down reuses number 3 for a fresh stroke.
		if (strokeIndex >= 1) {
			strokeIndex--;
		}
		invalidate();
	}
	
	/**
	 * onDraw overwrites shape, size and text from each stroke's first point, so after a redraw
	 * they hold the last drawn stroke's values; onTouch copies size and text into new points from
	 * these same fields.
	 */
	int shape = 0;

	float size = 0;
	String text = "";
	
	/**
	 * While textMode is set, new points get tool 6, and drawing a text stroke resets textMode to
	 * 0.
	 */
	public void startTextInput(String str) {
		textMode = 1;
		text = str;
	}

	public DrawingView(Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);

		this.setOnTouchListener(this);

		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		canvas = new Canvas();

	}

	/**
	 * Shared by the outlined rectangle and oval cases; the filled cases build their own RectF.
	 */
	RectF rect = new RectF();

	@Override
	public void onDraw(Canvas canvas) {

		// The loop starts at 1 because stroke 0 is reserved for undone points.
		for (int i = 1; i <= strokeIndex; i++) {

			// Set back to true for each stroke number, so the next matching point is taken as that
			// stroke's first.
			boolean noPrimeiro = true;
			// Every stroke number rescans the whole list, so one draw takes strokes times points
			// steps.
			for (PointData point : strokes) {
				
				
					if (point.stroke == i) {

						// the first point of a stroke carries its shape, color, size and text
						if (noPrimeiro == true) {

							startX = (int) point.x;
							startY = (int) point.y;

							// The first point's tool decides how the whole stroke is drawn.
							shape = point.tool;

							// Indexes 0 to 5 map to fixed colors; any other index keeps whatever
							// color the paint already had from the previous stroke or setCor.
							if (point.color == 0) {
								paint.setColor(Color.BLACK);
							}
							if (point.color == 1) {
								paint.setColor(Color.RED);
							}

							if (point.color == 2) {
								paint.setColor(Color.parseColor("#2EEEA3"));
							}
							if (point.color == 3) {
								paint.setColor(Color.parseColor("#3399FF"));
							}
							if (point.color == 4) {
								paint.setColor(Color.WHITE);
							}
							if (point.color == 5) {
								paint.setColor(Color.YELLOW);
							}

							size = point.size;
							text = point.text;

							noPrimeiro = false;

						}

						endX = (int) point.x;
						endY = (int) point.y;

						// Freehand mode (tool 3) draws a segment between each pair of consecutive
						// points. Start then moves to end, so the shape 0 line after the loop
						// collapses to nothing.
						if (point.tool == 3 && shape !=5 && shape !=6) {

							paint.setStyle(Paint.Style.FILL_AND_STROKE);
							paint.setStrokeWidth(4);

							canvas.drawLine(startX, startY, endX, endY, paint);

							startX = endX;
							startY = endY;

						}
						
						// Dot mode (tool 4) draws a 20px point at each earlier position.
						if (point.tool == 4 && shape !=5 && shape !=6) {

							paint.setStyle(Paint.Style.FILL);
							paint.setStrokeWidth(20);

							canvas.drawPoint(startX, startY, paint);

							startX = endX;
							startY = endY;

						}
						

					}
				
				
			}

			// For a line pressed at (10,10) and released at (50,40), start stays (10,10) and end
			// becomes (50,40), so one segment joins them.
			if (shape == 0) {

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);
				canvas.drawLine(startX, startY, endX, endY, paint);

			}

			if (shape == 1) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);

				// The four cases order the corners so left is below right and top below bottom.
				// For example, start (100,80) and end (40,20) fall in the third case and give rect
				// (40,20,100,80). When start and end share an x or a y, no case matches and
				// nothing is drawn.
				if(startX < endX && startY < endY) {
				rect.set(startX, startY, endX, endY);
				canvas.drawRect(rect, paint);
				}
				if(startX > endX && startY < endY) {
				rect.set(endX, startY, startX, endY);
				canvas.drawRect(rect, paint);
				}
				if(startX > endX && startY > endY) {
				rect.set(endX, endY, startX, startY);
				canvas.drawRect(rect, paint);
				}
				if(startX < endX && startY > endY) {
				rect.set(startX, endY, endX, startY);
				canvas.drawRect(rect, paint);
				}
				
			}

			if (shape == 2) {
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);

				if(startX < endX && startY < endY) {
				rect.set(startX, startY, endX, endY);
				canvas.drawOval(rect,paint);
				}
				if(startX > endX && startY < endY) {
				rect.set(endX, startY, startX, endY);
				canvas.drawOval(rect,paint);
				}
				if(startX > endX && startY > endY) {
				rect.set(endX, endY, startX, startY);
				canvas.drawOval(rect,paint);
				}
				if(startX < endX && startY > endY) {
				rect.set(startX, endY, endX, startY);
				canvas.drawOval(rect,paint);
				}
			}

			// The text is padded with two spaces on each side and drawn with its baseline starting
			// at the stroke's last point.
			if (shape == 6) {

				paint.setStyle(Paint.Style.FILL_AND_STROKE);
				paint.setStrokeWidth(1);
				paint.setTextSize(24);
				canvas.drawText("  " + text + "  ", endX, endY, paint);

				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeWidth(4);

				textMode = 0;
				

			}

			if (shape == 7) {

				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(4);

				
				  // A new RectF for each filled stroke; its corners are ordered the same way as in
				  // the outlined cases.
				  RectF mRect = new RectF();
				
	
				if(startX < endX && startY < endY) {
					mRect.set(startX, startY, endX, endY);
				
					canvas.drawRect(mRect, paint);
				}
				
				if(startX > endX && startY < endY) {
					mRect.set(endX, startY, startX, endY);
				
					canvas.drawRect(mRect, paint);
				}
				
				if(startX > endX && startY > endY) {
					mRect.set(endX, endY, startX, startY);
					
					canvas.drawRect(mRect, paint);
				}

				if(startX < endX && startY > endY) {
					mRect.set(startX, endY, endX, startY);
					canvas.drawRect(mRect, paint);
				}
			
			}
			
			if (shape == 8) {

				paint.setStyle(Paint.Style.FILL);
				paint.setStrokeWidth(4);

				
				  RectF mRect = new RectF();
				
	
				if(startX < endX && startY < endY) {
					mRect.set(startX, startY, endX, endY);
				
					canvas.drawOval(mRect, paint);
				}
				
				if(startX > endX && startY < endY) {
					mRect.set(endX, startY, startX, endY);
				
					canvas.drawOval(mRect, paint);
				}
				
				if(startX > endX && startY > endY) {
					mRect.set(endX, endY, startX, startY);
					
					canvas.drawOval(mRect, paint);
				}

				if(startX < endX && startY > endY) {
					mRect.set(startX, endY, endX, startY);
					canvas.drawOval(mRect, paint);
				}
			
			}

		}

	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// each touch-down starts a new stroke
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Move and up events keep the current number, so every point of one gesture shares a
			// stroke.
			strokeIndex++;

		}
		
		PointData newPoint = new PointData();
		
		newPoint.x = event.getX();
		newPoint.y = event.getY();
		newPoint.stroke = strokeIndex;
		newPoint.color = color;
		
		// Only the first point's tool decides how onDraw draws the stroke, so this choice at
		// touch-down fixes the stroke's shape.
		if (modeFlag > 0) {
			newPoint.tool = 5;
		}
		else
			if (textMode > 0) {
				newPoint.tool = 6;
			}
			else
				newPoint.tool = tool;
		
		newPoint.size = size;
		newPoint.text = text;

		strokes.add(newPoint);

		invalidate();
		// Returning true consumes the touch-down, so Android keeps delivering the move and up
		// events of the same gesture to this listener.
		return true;
	}

	/**
	 * Stores the index for new points and sets the paint at once; onDraw resets the paint from
	 * each stroke's own index, so the stored index is what lasts.
	 */
	public void setCor(int cor) {

		color = cor;
		
		
		if(cor == 0){
			paint.setColor(Color.BLACK);
		}
		
		if(cor == 1){
			paint.setColor(Color.RED);
		}
		
		if(cor == 2){
			paint.setColor(Color.parseColor("#088236"));
		}
		
		if(cor == 3){
			paint.setColor(Color.BLUE);
		}
		
		if(cor == 4){
			paint.setColor(Color.WHITE);
		}
		
		if(cor == 5){
			paint.setColor(Color.YELLOW);
		}

	}

	/**
	 * Selects the tool copied into new points while neither modeFlag nor textMode is set.
	 */
	public void setDesenho(int tipo) {
		tool = tipo;
	}

}
