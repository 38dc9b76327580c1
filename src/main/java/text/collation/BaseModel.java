package text.collation;

/**
 * Base of the models behind a public API object.
 */
public abstract class BaseModel extends Entity
{
}
