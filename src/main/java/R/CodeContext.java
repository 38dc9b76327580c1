package R;

/**
 * Where code settings (BaseCodeSetting) belong.
 */
public interface CodeContext
{
}
