package R;

import core.BaseCopyable;
import core.CopyInfo;
import core.Creatable;
import text.collation.Registrant;

/**
 * Copyable holder for one string. The copy source must be a SharedString, since copy casts it.
 */
class SharedString extends BaseCopyable {
   String value;

   @Override
   public Creatable newInstance(CopyInfo info) {
      return new SharedString();
   }

   @Override
   public void copy(Registrant source, CopyInfo info) {
      this.setValue(((SharedString)source).value);
   }

   void setValue(String value) {
      this.value = value;
   }
}
