package text;

/**
 * Base of the enumerations whose constants are distinct instances compared by reference.
 */
public class EnumBase
{
}
