/*
 * Draws a 3x3 grid of dots, centred in the largest square that fits the view, and turns one touch
 * gesture into an ordered list of Cells. onTouchEvent drives the state. A press clears any earlier
 * pattern and starts drawing. Each move adds the free dot under the finger through hit and
 * addCellAt. The lift hands a copy of the list to the listener. onDraw reads the shared pattern,
 * display mode and finger position, and every change ends in invalidate so the grid redraws.
 */
package object.p2pipcam.utils;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * The 3x3 lock pattern view of layout lock_draw_set. The finger joins dots; when it lifts, the
 * listener gets the dots in the order they were touched. Dots and lines show blue while drawing,
 * green for a correct pattern and red for a wrong one; free dots are grey.
 */
public class LockPatternView extends View {

	/** One dot of the pattern. */
	public static class Cell {
		private final int row, column;

		public Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Cell && ((Cell) o).row == row && ((Cell) o).column == column;
		}

		@Override
		public int hashCode() {
			// This hash agrees with equals. For rows and columns 0 to 2, each dot gets its own
			// value from 0 to 8, the same dot number that LockPatternUtils stores.
			return row * 3 + column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private static final int GREY = Color.rgb(0x9E, 0x9E, 0x9E);
	private static final int BLUE = Color.rgb(0x42, 0xA5, 0xF5);
	private static final int GREEN = Color.rgb(0x66, 0xBB, 0x6A);
	private static final int RED = Color.rgb(0xEF, 0x53, 0x50);

	private final ArrayList<Cell> pattern = new ArrayList<Cell>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnPatternListener listener;
	private DisplayMode displayMode = DisplayMode.Correct;
	/**
	 * drawing is true only between a press and its lift, and it selects the blue colour. drawPath
	 * changes only through setDrawPath. Haptic feedback is on until it is disabled.
	 */
	private boolean drawing, drawPath, tactile = true;
	private float fingerX, fingerY;

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		this.listener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		tactile = enabled;
	}

	/** Shows the given pattern, as for a preview. */
	public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
		this.pattern.clear();
		this.pattern.addAll(pattern);
		drawing = false;
		setDisplayMode(displayMode);
	}

	public void setDisplayMode(DisplayMode displayMode) {
		this.displayMode = displayMode;
		invalidate();
	}

	public void clearPattern() {
		pattern.clear();
		drawing = false;
		drawPath = false;
		displayMode = DisplayMode.Correct;
		invalidate();
	}

	/** Whether the line from the last dot to the finger is drawn. */
	public void setDrawPath(boolean drawPath) {
		this.drawPath = drawPath;
		invalidate();
	}

	/** Draws the path in the colour of the given mode. */
	public void setPatternWrong(DisplayMode displayMode) {
		setDisplayMode(displayMode);
	}

	private float cellSize() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centerX(int column) {
		return (getWidth() - cellSize() * 3) / 2 + cellSize() * (column + 0.5f);
	}

	/**
	 * For a 300x450 view, cellSize is 100, so centerX(0) = 0 + 50 = 50 and centerY(0) = (450 -
	 * 300) / 2 + 50 = 125.
	 */
	private float centerY(int row) {
		return (getHeight() - cellSize() * 3) / 2 + cellSize() * (row + 0.5f);
	}

	/** The free dot under the point, or null. */
	private Cell hit(float x, float y) {
		// A point counts as a hit within a third of a cell from a dot's centre, about 33 px for a
		// 100 px cell. Dots already in the pattern are skipped, so each dot appears at most once.
		// Only the point of each event is tested.
		float radius = cellSize() / 3;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				Cell cell = new Cell(row, column);
				if (Math.hypot(x - centerX(column), y - centerY(row)) <= radius && !pattern.contains(cell)) {
					return cell;
				}
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		fingerX = event.getX();
		fingerY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press always starts from an empty pattern in Correct mode. The listener hears
			// onPatternCleared only if there was something to clear.
			if (!pattern.isEmpty()) {
				clearPattern();
				if (listener != null) listener.onPatternCleared();
			}
			displayMode = DisplayMode.Correct;
			drawing = true;
			addCellAt(fingerX, fingerY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (drawing) {
				addCellAt(fingerX, fingerY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (drawing) {
				drawing = false;
				// A lift that touched no dot reports nothing. The listener gets a copy, so it
				// cannot change the view's own list.
				if (!pattern.isEmpty() && listener != null) {
					listener.onPatternDetected(new ArrayList<Cell>(pattern));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (listener != null) listener.onPatternCleared();
			break;
		}
		invalidate();
		return true;
	}

	private void addCellAt(float x, float y) {
		Cell cell = hit(x, y);
		if (cell == null) {
			return;
		}
		pattern.add(cell);
		if (tactile) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		if (listener != null) {
			// onPatternStart fires only for the first dot of a gesture, just before
			// onPatternCellAdded with a one-element list.
			if (pattern.size() == 1) listener.onPatternStart();
			listener.onPatternCellAdded(new ArrayList<Cell>(pattern));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = cellSize();
		// Wrong mode always shows red. Otherwise the path is blue while drawing, and green after
		// the lift or for a setPattern preview, where drawing is false.
		int colour = displayMode == DisplayMode.Wrong ? RED : drawing ? BLUE : GREEN;
		// Sizes scale with the cell. For a 120 px cell, the lines are 10 px wide, chosen dots have
		// a 24 px radius and free dots 15 px. Circles are drawn after the lines so they cover the
		// line ends.
		paint.setStrokeWidth(size / 12);
		paint.setColor(colour);
		for (int i = 1; i < pattern.size(); i++) {
			Cell a = pattern.get(i - 1), b = pattern.get(i);
			canvas.drawLine(centerX(a.column), centerY(a.row), centerX(b.column), centerY(b.row), paint);
		}
		if (drawPath && !pattern.isEmpty()) {
			Cell last = pattern.get(pattern.size() - 1);
			canvas.drawLine(centerX(last.column), centerY(last.row), fingerX, fingerY, paint);
		}
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean chosen = pattern.contains(new Cell(row, column));
				paint.setColor(chosen ? colour : GREY);
				canvas.drawCircle(centerX(column), centerY(row), size / (chosen ? 5 : 8), paint);
			}
		}
	}
}
