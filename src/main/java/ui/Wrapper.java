package ui;

/**
 * An object that stands for a host component through the adapter that wraps it.
 */
public interface Wrapper
{
	ViewAdapter getAdapter();
}
