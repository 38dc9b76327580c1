package text;

/**
 * The context of an update of a selection's areas.
 */
public class UpdateContext
{
}
