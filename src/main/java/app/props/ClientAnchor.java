package app.props;

import text.collation.CopyContext;

/**
 * Where a shape sits, in the terms of the drawing's client (a sheet anchors to cells).
 */
public abstract class ClientAnchor
{
	/** The shape keeps its place (and its size) when the cells under it move or size. */
	public boolean m_bDontMove;
	/**
	 * Whether the shape keeps its size when the cells under it size.
	 */
	public boolean m_bDontSize;

	/**
	 * Makes a copy of this anchor for the copy that context describes.
	 */
	public abstract Object clone(CopyContext context);

	/** Grows this anchor to cover other as well. */
	public abstract void union(ClientAnchor other);
}
