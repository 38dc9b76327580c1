package pivot;

import text.collation.VetoException;

/**
 * A decision listener refused the change.
 */
public class DecisionVetoException extends VetoException
{
}
