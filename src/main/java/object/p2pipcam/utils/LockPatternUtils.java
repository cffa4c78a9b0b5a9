package object.p2pipcam.utils;

import java.util.List;

import android.content.Context;

import object.p2pipcam.utils.LockPatternView.Cell;

/** Stores the lock pattern. Finished by the Screen lock issue; nothing is stored yet. */
public class LockPatternUtils {

	public LockPatternUtils(Context context) {
	}

	public static String patternToString(List<Cell> pattern) {
		return null;
	}

	public String getLockPaternString() {
		return null;
	}

	public void saveLockPattern(List<Cell> pattern) {
	}
}
