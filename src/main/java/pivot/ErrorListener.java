package pivot;

import text.collation.EnumType;

import java.util.EventListener;

/**
 * The ErrorListener interface allows an object to be notified of and react
 * to various pivot error situations.
 *
 */
public interface ErrorListener extends EventListener {

    /**
     * This enumeration type represents the various types of pivot
     * errors that are detected.
     *
     */
    final class EType extends EnumType {

        /**
         * This EType is returned when the pivot table being modified
         * results in a circular reference.
         */
        public static final EType eCircularReference = new EType();

        /**
         * This EType is returned when the pivot table being modified
         * results in too many items being displayed.
         */
        public static final EType eTooManyItems = new EType();
    }

    /**
     * Called when a pivot error is reported.
     *
     * @param type   The type of pivot table error that occurred.
     */
    void onError(EType type);
}
