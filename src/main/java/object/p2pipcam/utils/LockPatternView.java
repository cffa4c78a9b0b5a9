package object.p2pipcam.utils;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The 3x3 lock pattern view of layout lock_draw_set. Finished by the Screen lock issue; for now
 * it has the members LockDrawActivity uses and draws nothing.
 */
public class LockPatternView extends View {

	/** One dot of the pattern. */
	public static class Cell {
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

	public LockPatternView(Context context) {
		super(context);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPatternListener(OnPatternListener listener) {
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
	}

	public void setPattern(DisplayMode displayMode, List<Cell> pattern) {
	}

	public void setDisplayMode(DisplayMode displayMode) {
	}

	public void clearPattern() {
	}

	public void setDrawPath(boolean drawPath) {
	}

	/** Draws the path in the colour of the given mode. */
	public void setPatternWrong(DisplayMode displayMode) {
	}
}
