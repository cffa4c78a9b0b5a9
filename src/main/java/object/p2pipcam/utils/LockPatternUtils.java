package object.p2pipcam.utils;

import java.util.List;

import android.content.Context;

import object.p2pipcam.utils.LockPatternView.Cell;

/**
 * Stores the lock pattern under the lock_pwd setting, as the dot numbers (row * 3 + column)
 * joined with commas.
 */
public class LockPatternUtils {
	private final Context context;

	public LockPatternUtils(Context context) {
		this.context = context;
	}

	public static String patternToString(List<Cell> pattern) {
		StringBuilder sb = new StringBuilder();
		for (Cell cell : pattern) {
			if (sb.length() > 0) sb.append(',');
			sb.append(cell.getRow() * 3 + cell.getColumn());
		}
		return sb.toString();
	}

	public String getLockPatternString() {
		return MySharedPreferenceUtil.getString(context, "lock_pwd", null);
	}

	public void saveLockPattern(List<Cell> pattern) {
		MySharedPreferenceUtil.putString(context, "lock_pwd", patternToString(pattern));
	}
}
