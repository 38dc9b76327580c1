package drawing;

/**
 * A form field that carries a field name.
 */
public interface NamedFieldShape
{
	public void setFieldName(String name);
}
