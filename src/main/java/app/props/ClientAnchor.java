package app.props;

import text.collation.CopyContext;

/**
 * Where a shape sits, in the terms of the drawing's client (a sheet anchors to cells).
 */
public abstract class ClientAnchor
{
	public abstract Object clone(CopyContext context);

	/** Grows this anchor to cover other as well. */
	public abstract void union(ClientAnchor other);
}
