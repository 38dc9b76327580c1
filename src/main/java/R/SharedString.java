/*
 * Holds one string value as a copyable object; copy takes only the value from the source, and
 * newInstance gives an empty instance for copy to fill.
 */
package R;

import text.collation.CopyContext;
import text.collation.CopyableBase;
import text.collation.Copyable;
import text.collation.Registrant;

class SharedString extends CopyableBase {
   String value;

   @Override
   public Copyable newInstance(CopyContext info) {
      return new SharedString();
   }

   @Override
   public void copy(Registrant source, CopyContext info) {
      this.setValue(((SharedString)source).value);
   }

   void setValue(String value) {
      this.value = value;
   }
}
