/*
 * Declares a cell's hidden, locked and lock-text flags as property keys with getters and setters.
 */
package R;

import text.collation.PropertyException;
import text.collation.PropertySet;

import com.mirafen.CellException;

public interface CellProtection extends PropertySet {
	public static final EProperty eHidden = new EProperty();
	public static final EProperty eLocked = new EProperty();
	public static final EProperty eLockText = new EProperty();

	boolean isHidden();

	boolean isLocked();

	boolean isLockText();

	void setHidden(boolean bHidden) throws PropertyException, CellException;

	void setLocked(boolean bLocked);

	void setLockText(boolean bLockText) throws PropertyException, CellException;

	public static final class EProperty extends PropertySet.EProperty {
		/**
		 * Static, so every call to getNextPosition on any instance takes the next number from one
		 * shared sequence: 0, 1, 2 and so on.
		 */
		private static int nextPosition = 0;

		@Override
		public int getNextPosition() {
			return nextPosition++;
		}
	}
}
