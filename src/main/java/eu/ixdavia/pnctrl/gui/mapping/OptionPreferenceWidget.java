/*
 * Shows a String preference as a read-only drop-down whose visible entries are the values of
 * key/value pairs, while the stored preference is the key. The keys array runs parallel to the
 * combo items, so a selection index maps straight back to its key in getValue and in the change
 * callback.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.app.PKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public final class OptionPreferenceWidget extends AbstractPreferenceWidget<String>
{
   private final Combo combo;
   private final String[] keys;
   /**
    * A single listener that setChangeListener replaces; while null, selections are not reported.
    */
   private ChangeListener<String> listener;

   /**
    * @param keyValuePairs
    *           Array of String pairs key, value
    */
   public OptionPreferenceWidget(final PKey<String> key, Composite parent, String[][] keyValuePairs)
   {
      super(key);
      combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
      keys = new String[keyValuePairs.length];
      for (int i = 0; i < keys.length; i++)
      {
         final String[] pair = keyValuePairs[i];
         // Each pair must be key then label; this check runs only with assertions enabled.
         assert pair.length == 2;
         keys[i] = pair[0];
         combo.add(pair[1]);
      }
      combo.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            if (null != listener)
            {
               listener.onChange(keys[combo.getSelectionIndex()]);
            }
         }
      });
   }

   public void setChangeListener(ChangeListener<String> listener)
   {
      this.listener = listener;
   }

   public void setToolTip(String text)
   {
      combo.setToolTipText(text);
   }

   @Override
   protected void setValue(String value)
   {
      // An unknown value leaves the current selection unchanged; with duplicate keys the first
      // match wins.
      for (int i = 0; i < keys.length; i++)
      {
         if (value.equals(keys[i]))
         {
            combo.select(i);
            break;
         }
      }
   }

   @Override
   protected String getValue()
   {
      // The combo index maps to keys because items were added in the same order.
      return keys[combo.getSelectionIndex()];
   }
}
