/*
 * Returns one of two fixed short codes to the base setting, chosen by the localized flag.
 */
package R;

public class ChartCodeSetting extends BaseCodeSetting
{
	public ChartCodeSetting(CodeContext ctx, java.lang.String ov)
	{
		super(ctx, ov);
		
	}

	@Override
	protected short getCode(boolean localized)
	{
		return (localized ? (short)16386 : (short)-32766);
	}
}
