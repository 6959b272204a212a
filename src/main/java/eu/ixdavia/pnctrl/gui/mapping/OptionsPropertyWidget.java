/*
 * Edits a collection of properties as one checkbox per entry of a fixed options array. Checkbox i
 * is the panel's i-th child and stands for options[i]; computeValue relies on that order to
 * rebuild the shared value list whenever a box is toggled or setValue runs. setValue reads the
 * panel's children, so create must run first.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.DataObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public final class OptionsPropertyWidget extends AbstractPropertyWidget<Collection<DataObject.Property<?>>>
{

   /**
    * Its order fixes both the checkbox order and the order of entries in value.
    */
   private final DataObject.Property<?>[] options;

   /**
    * The list returned by getValue is this same object, cleared and refilled on every checkbox
    * change and setValue, so holders of it see later edits.
    */
   private final List<DataObject.Property<?>> value = new ArrayList<DataObject.Property<?>>();
   private Composite panel;

   public OptionsPropertyWidget(DataObject.Property<Collection<DataObject.Property<?>>> property,
         DataObject.Property<?>[] options)
   {
      super(property);
      this.options = options;
   }

   @Override
   public Collection<DataObject.Property<?>> getValue()
   {
      return value;
   }

   @Override
   public void create(Composite parent, int ctrlStyle, boolean readOnly)
   {
      panel = new Composite(parent, ctrlStyle);
      panel.setLayout(new GridLayout());
      for (DataObject.Property<?> property : options)
      {
         Button button = new Button(panel, SWT.CHECK);
         button.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
         button.setText(property.getName());
         // Every box starts unticked, so the value after create is empty.
         button.setSelection(false);
         button.addSelectionListener(new SelectionAdapter()
         {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
               computeValue();
            }
         });
      }
      // Hooks the panel into focus notification before the widget is marked valid.
      connectToFocus(panel);
      setValueValid(true);
      // Fills value once so getValue reflects the fresh, all-unticked state.
      computeValue();
   }

   @Override
   public Control getControl()
   {
      return panel;
   }

   /**
    * Unticks every box first so the result matches the given collection exactly; properties not in
    * options are ignored, and duplicates tick the same box. Always returns true.
    */
   @Override
   public boolean setValue(Collection<DataObject.Property<?>> value)
   {
      Control[] controls = panel.getChildren();
      for (Control control : controls)
      {
         ((Button) control).setSelection(false);
      }
      for (DataObject.Property<?> property : value)
      {
         for (int i = 0; i < options.length; i++)
         {
            // Matching uses equals, not identity.
            if (options[i].equals(property))
            {
               ((Button) controls[i]).setSelection(true);
            }
         }
      }
      computeValue();
      return true;
   }

   private void computeValue()
   {
      // Rebuilds in place so holders of the returned list see the change.
      value.clear();
      Control[] controls = panel.getChildren();
      for (int i = 0; i < controls.length; i++)
      {
         if (((Button) controls[i]).getSelection())
         {
            value.add(options[i]);
         }
      }
   }
}
