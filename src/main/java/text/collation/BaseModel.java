package text.collation;

// started by H5
/**
 * Base of the models behind a public API object.
 */
public abstract class BaseModel extends Entity
{
}
