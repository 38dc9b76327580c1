/*
 * Supplies message strings for the pivot feature and hands out one shared instance per locale.
 * getResources resolves a locale id, falling back to the default when it is zero. It then checks
 * the collation spec's own per-locale store, then a lock-guarded class-wide cache, and only then
 * builds a localized instance, with a plain one as fallback. getResourceData maps a key to a slot
 * in the string table through resourceIndex, and getStringArray splits a resource into lines.
 */
package pivot;

import text.collation.CollationSpec;
import core.LocaleCache;
import core.LocaleIds;
import core.ResourceBase;

public class PivotResources extends ResourceBase implements ResourceBase.UIClassGroup
{
	// Resource keys from 0 to N
	protected static final String[]		resourceKeys    = new String[]
	{
	/* 0 */ "rscPivot",
	/* 1 */ "rscDefaultName",
	/* 2 */ "rscPartialChange",
	/* 3 */ "rscNoNullName",
	/* 4 */ "rscNoFormulasAllowed",
	/* 5 */ "rscCannotChangeThisPart",
	/* 6 */ "",
	/* 7 */ "rscCannotMoveDataToPage",
	/* 8 */ "rscIllegalPivot",
	/* 9 */ "rscDataFieldNotAvailable",
	/* 10 */ "rscDuplicateFieldName",
	/* 11 */ "rscDuplicateItemName",
	/* 12 */ "rscInvalidFieldName",
	/* 13 */ "rscInvalidItemName",
	/* 14 */ "rscEndingLessThanStart",
	/* 15 */ "rscIncrementNotPositive",
	/* 16 */ "rscMustBeFieldGrid",
	/* 17 */ "rscAllItemsHidden",
	/* 18 */ "rscPageWrapCountInvalid",
	/* 19 */ "rscDuplicateName",
	/* 20 */ "rscInvalidName",
	/* 21 */ "rscErrorMustUngroup",
	/* 22 */ "rscDuplicateCalcName",
	/* 23 */ "",
	/* 24 */ "rscNoCustomTotalsAndCalcItems",
	/* 25 */ "rscNoComplexSummariesAndCalcItems",
	/* 26 */ "rscTwiceEnteredFieldsAndCalcItems",
	/* 27 */ "rscNoMultipleFields",
	/* 28 */ "rscFieldRequired",
	/* 29 */ "rscInvalidF1DataSource",
	/* 30 */ "rscExternalQueryFailed",
	/* 31 */ "rscCannotGroup",
	/* 32 */ "rscCannotUngroup",
	/* 33 */ "rscCannotShowHideDetail",
	/* 34 */ "rscCannotReorder",
	/* 35 */ "rscCannotHide",
	/* 36 */ "rscTooManyItems",
	/* 37 */ "rscTooManyColumnItems",
	/* 38 */ "rscDateRangeSeparator",
	/* 39 */ "rscCannotAddCalcItems",
	/* 40 */ "rscCannotUseCustomSubtotals",
	/* 41 */ "rscFieldUsedMultipleTimes",
	/* 42 */ "rscInvalidPivotRange",
	/* 43 */ "rscTooManyRowsColumns",
	/* 44 */ "rscCircularFields",
	/* 45 */ "rscItemFormulaWithIndexName",
	/* 46 */ "rscFieldNotInPageArea",
	/* 47 */ "rscFieldNotCalcField",
	/* 48 */ "rscFieldNotCalcItem",
	/* 49 */ "rscInvalidSourceReference",
	/* 50 */ "rscPivotRangesOverlap",
	/* 51 */ "rscNotOverwritingValues",
	/* 52 */ "rscCantMoveItemsWhenSorting",
	/* 53 */ "rscCannotSummarizeCalcField",
	/* 54 */ "rscPageAreaCursor",
	/* 55 */ "rscRowAreaCursor",
	/* 56 */ "rscColumnAreaCursor",
	/* 57 */ "rscDataAreaCursor",
	/* 58 */ "rscDeleteFieldCursor",
	/* 59 */ "rscDragFieldCursor",
	/* 60 */ "rscPageAllItemsTitle",
	/* 61 */ "rscPageMultipleItemsTitle",
	/* 62 */ "rscDateTypeTitles",
	/* 63 */ "rscBaseItemPrevious",
	/* 64 */ "rscBaseItemNext",
	/* 65 */ "rscDropRowFields",
	/* 66 */ "rscDropColumnFields",
	/* 67 */ "rscDropPageFields",
	/* 68 */ "rscDropDataItems",
	};

	protected static final String[]		emptyKeys        = new String[] {};

	/**
	 * Holds one entry per key, 69 in all, matching resourceKeys in length; getResourceData reads
	 * it by the index resourceIndex returns.
	 */
	private final static String[] localizedStrings =
	{"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	"",
	""};
	/**
	 * Computed once when the class loads; it goes to the base constructor and is the id used for
	 * lookups in the spec's locale store.
	 */
	private static int	instanceId	               = computeInstanceId();
	/**
	 * Class-wide cache shared by all callers without a spec match; it also serves as the lock for
	 * creating instances.
	 */
	private static LocaleCache	m_defaultLocale	           = new LocaleCache(4);

	@Override
	public String getResourceData(int nKey)
	{

		// index of the string for this key, negative when there is none
		int idx = resourceIndex(nKey, 1073741824);

		// A negative index yields null instead of an out-of-bounds error.
		return idx >= 0 ? localizedStrings[idx] : null;
	}

	/** The resource's entries, one a line. */
	public String[] getStringArray(int nKey)
	{
		String s = getString(nKey);
		// A null or empty resource gives a zero-length array; for example, "a\nb" gives two
		// entries, "a" and "b".
		return s == null || s.isEmpty() ? new String[0] : s.split("\n");
	}

	public PivotResources()
	{
		super(instanceId);
	}

	// get message/string resource object - default
	public static PivotResources getResources(CollationSpec pSpec)
	{
		// A null spec passes locale 0, which the overload below replaces with the default locale.
		return getResources(pSpec, pSpec != null ? pSpec.getUILocale() : 0);
	}

	// get message/string resource object at particular locale
	public static PivotResources getResources(CollationSpec pSpec, int lcid)
	{

		PivotResources pRet = null;

		if (lcid == 0)
			lcid = LocaleIds.getDefault();

		// The spec's store is checked without locking; only a miss there reaches the shared cache.
		if ((pRet = (PivotResources) (pSpec != null ? pSpec.getLocaleObj(instanceId, 0, lcid) : null)) == null)
		{
			synchronized (m_defaultLocale)
			{
				// Checking again under the lock means concurrent callers for the same locale
				// create at most one cached instance.
				if ((pRet = (PivotResources) m_defaultLocale.get(0, lcid)) == null)
				{
					// not in storage, must create
					{
						try
						{
							pRet = (PivotResources) ResourceFactory.createLocalizedInstance(PivotResources.class,
								lcid);
						}
						catch (Throwable t)
						{
							// Any failure, errors included, falls back to an unlocalized instance,
							// so this method never returns null.
							pRet = new PivotResources();
						}

						// The locale id is set before the instance is added to the cache.
						pRet.m_lcidUI = lcid;
						m_defaultLocale.add(pRet);
					}

				}
			}

			// Registering with the spec lets its next call for this locale skip the lock.
			if (pSpec != null)
				pSpec.addLocaleObj(pRet);
		}
		return pRet;
	}
};
