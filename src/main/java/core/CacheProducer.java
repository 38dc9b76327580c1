package core;

import com.mirafen.CellException;

import pivot.PivotCache;

/**
 * What fills a pivot cache with records: a list range of a sheet, or an external source.
 */
public interface CacheProducer
{
	/** Reads the source again into the cache. */
	void refresh(PivotCache cache) throws CellException;

	/** Called when the book holding the producer has been read. */
	void finishRead();
}
