/*
 * Recoverable with step-level save and rollback, and cleanup after a swap error.
 */
package R;

import ui.Recoverable;

public interface StepRecoverable extends Recoverable,DocumentLifecycle {
	void saveStep();

	void rollbackStep();

	void cleanupAfterSwapError();
}
