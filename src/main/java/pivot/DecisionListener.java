package pivot;

import java.util.EventListener;

/**
 * Asked before a pivot change that a person may not want; false refuses it.
 */
public interface DecisionListener extends EventListener
{
	boolean onPageItemRename(String oldName, String newName);

	boolean onPivotRangeTooLarge();

	boolean onValueOverwrite();
}
