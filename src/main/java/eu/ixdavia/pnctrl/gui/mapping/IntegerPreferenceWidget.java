/*
 * Shows an Integer preference as a bordered SWT Spinner limited to the given min and max, created
 * directly in the parent passed to the constructor; setValue and getValue map between the
 * preference and the spinner's selection.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.app.PKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

public final class IntegerPreferenceWidget extends AbstractPreferenceWidget<Integer>
{
   private final Spinner spinner;

   public IntegerPreferenceWidget(PKey<Integer> key, Composite parent, int min, int max)
   {
      super(key);
      spinner = new Spinner(parent, SWT.BORDER);
      spinner.setMinimum(min);
      spinner.setMaximum(max);
      GridData layoutData = new GridData();
      // Fixes the spinner width to DEFAULT_WIDGET_WIDTH.
      layoutData.widthHint = DEFAULT_WIDGET_WIDTH;
      spinner.setLayoutData(layoutData);
   }

   public void setToolTip(String text)
   {
      spinner.setToolTipText(text);
   }

   @Override
   protected void setValue(Integer value)
   {
      // SWT adjusts a selection outside min..max into range.
      spinner.setSelection(value.intValue());
   }

   @Override
   public Integer getValue()
   {
      return spinner.getSelection();
   }

   /**
    * Each call adds another selection listener; listeners from earlier calls keep firing.
    */
   public void setChangeListener(final ChangeListener<Integer> listener)
   {
      if (null != spinner)
      {
         spinner.addSelectionListener(new SelectionAdapter()
         {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
               // Reports the spinner's current selection after each change.
               listener.onChange(spinner.getSelection());
            }
         });
      }
   }
}
