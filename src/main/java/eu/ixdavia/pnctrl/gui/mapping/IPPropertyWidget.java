/*
 * Edits an IPParameters value through three address fields for the address, subnet mask and
 * default gateway, plus optional info, conflict and qualifier controls. create builds one of two
 * layouts: a plain two-column form, or, when identify checkboxes are on and the widget is
 * editable, a three-column form whose checkboxes can exclude the mask or the gateway. Unticking a
 * box sets ignoreMask or ignoreGate, which getValue turns into null for that part and
 * valueValidityChanged leaves out of the validity check. In both layouts, typing an address of
 * plausible length fills the mask with IPParameters.getDefaultMask for it, and every sub-widget
 * reports back through valueValidityChanged.
 */
package eu.ixdavia.pnctrl.gui.mapping;

import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.IPParameters;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * IPPropertyWidget for Address,Mask,Gate IP parameters
 */
public final class IPPropertyWidget extends AbstractPropertyWidget<IPParameters> implements ValueValidListener
{
   /**
    * Shared IP4-typed address handed to each of the three AddressPropertyWidget fields below.
    */
   private final static Address IP4 = new Address(Address.AddressType.IP4, new byte[] { 0, 0, 0, 0 });
   private final AddressPropertyWidget addressWidget = new AddressPropertyWidget(null, IP4);
   private final AddressPropertyWidget maskWidget = new AddressPropertyWidget(null, IP4);
   private final AddressPropertyWidget defaultGatewayWidget = new AddressPropertyWidget(null, IP4);
   private final boolean showInfo;
   private final boolean showQualifier;
   /**
    * Exists only when showInfo is true; otherwise null, and every use below is guarded by
    * showInfo.
    */
   private final ChoicePropertyWidget<IPParameters.IpSet> info;
   private final BinaryPropertyWidget conflict;
   /**
    * Null unless showQualifier is true; every use below is guarded by that field.
    */
   private final ChoicePropertyWidget<IPParameters.Qualifier> persist;
   /**
    * True exactly when showInfo is false; for editable widgets it selects the identify layout in
    * create.
    */
   private final boolean showIdentifyCheckboxes;
   /**
    * Derived from showIdentifyCheckboxes and the showQualifier argument; when true, the mask
    * checkbox in the identify layout is locked ticked.
    */
   private final boolean setRequest;
   private Composite panel;
   /**
    * Set by the gateway and mask checkboxes of the identify layout; while true, getValue reports
    * null for that part and its validity is not checked.
    */
   private boolean ignoreGate = false;
   private boolean ignoreMask = false;


   /**
    * Default form: no info, so identify checkboxes are on.
    */
   public IPPropertyWidget(DataObject.Property<IPParameters> property)
   {
      this(property, false, false);
   }

   public IPPropertyWidget(DataObject.Property<IPParameters> property, boolean showInfo, boolean showQualifier)
   {
      super(property);
      this.showInfo = showInfo;
      this.showQualifier = false;
      this.showIdentifyCheckboxes = !showInfo;
      this.setRequest = showIdentifyCheckboxes && showQualifier;
      if (this.showInfo)
      {
         info = new ChoicePropertyWidget<IPParameters.IpSet>(null, IPParameters.IpSet.values());
         conflict = new BinaryPropertyWidget(null);
      } else
      {
         info = null;
         conflict = null;
      }
      if (this.showQualifier)
      {
         persist = new ChoicePropertyWidget<IPParameters.Qualifier>(null, IPParameters.Qualifier.values());
      } else
      {
         persist = null;
      }
   }

   @Override
   public IPParameters getValue()
   {
      // Builds a fresh IPParameters on each call; the address is always taken, mask and gateway
      // become null when excluded, and optional parts fall back to null or false when not shown.
      return new IPParameters(addressWidget.getValue(),
            this.ignoreMask ? null : maskWidget.getValue(),
            this.ignoreGate ? null : defaultGatewayWidget.getValue(),
            this.showQualifier ? persist.getValue() : null,
            this.showInfo ? info.getValue() : null, this.showInfo ? conflict.getValue() : false);
   }

   @Override
   public void create(Composite parent, int ctrlStyle, boolean readOnly)
   {
      panel = new Composite(parent, ctrlStyle);

      // Read-only widgets always get the plain layout, since there is nothing to tick.
      final boolean addCheckboxesForIdentifyCriteria = this.showIdentifyCheckboxes && !readOnly;
      if (addCheckboxesForIdentifyCriteria)
      {
         createContentsForIdentify(ctrlStyle);
      } else
      {
         createContents(ctrlStyle, readOnly);
      }

      // Listeners are attached only after the sub-widgets exist, then the widget starts out valid.
      addressWidget.setValueValidListener(this);
      maskWidget.setValueValidListener(this);
      defaultGatewayWidget.setValueValidListener(this);
      setValueValid(true);
   }

   @Override
   public Control getControl()
   {
      return panel;
   }

   @Override
   public boolean setValue(IPParameters value)
   {
      // Uses non-short-circuit &= so every sub-widget is written even after one fails; the result
      // is true only if all succeed.
      boolean result = true;
      // Info and qualifier are applied only when this widget shows them and the value carries
      // them, so a value without info leaves those controls as they were.
      if (showInfo && value.hasInfo())
      {
         result &= conflict.setValue(value.isConflict());
         result &= info.setValue(value.getInfo());
      }
      if (showQualifier && value.hasQualifier())
      {
         result &= persist.setValue(value.getQualifier());
      }

      result &= addressWidget.setValue(value.getAddress());
      result &= defaultGatewayWidget.setValue(value.getDefaultGateway());
      result &= maskWidget.setValue(value.getSubnetMask());
      return result;
   }


   @Override
   public void valueValidityChanged(boolean validity)
   {
      // Messages are checked address, gateway, mask in that order and each non-empty one is passed
      // to setMessage, so with several invalid fields the mask's message is set last.
      String message = addressWidget.getValueValidityMessage();
      if (null != message && !message.isEmpty())
      {
         setMessage(message);
      }
      if (!ignoreGate)
      {
         message = defaultGatewayWidget.getValueValidityMessage();
         if (null != message && !message.isEmpty())
         {
            setMessage(message);
         }
      }
      if (!ignoreMask)
      {
         message = maskWidget.getValueValidityMessage();
         if (null != message && !message.isEmpty())
         {
            setMessage(message);
         }
      }
      // The combined state skips fields the user excluded and optional controls that are not
      // shown.
      setValueValid(addressWidget.isValueValid()
            && (ignoreGate || defaultGatewayWidget.isValueValid())
            && (ignoreMask || maskWidget.isValueValid())
            && (!showInfo || (info.isValueValid() && conflict.isValueValid()))
      && (!showQualifier || persist.isValueValid()));
   }

   @Override
   public void setFocusListener(FocusListener listener)
   {
      addressWidget.setFocusListener(listener);
      defaultGatewayWidget.setFocusListener(listener);
      maskWidget.setFocusListener(listener);
      if (showInfo)
      {
         conflict.setFocusListener(listener);
         info.setFocusListener(listener);
      }
      if (showQualifier)
      {
         persist.setFocusListener(listener);
      }
   }


   private void createContents(int ctrlStyle, boolean readOnly)
   {
      // Two columns: a label, then its field, per row.
      panel.setLayout(new GridLayout(2, false));
      panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      new Label(panel, SWT.NONE).setText(Messages.ipPropertyW0);
      addressWidget.create(panel, ctrlStyle, readOnly);
      new Label(panel, SWT.NONE).setText(Messages.ipPropertyW1);
      maskWidget.create(panel, ctrlStyle, readOnly);
      new Label(panel, SWT.NONE).setText(Messages.ipPropertyW2);
      defaultGatewayWidget.create(panel, ctrlStyle, readOnly);

      if (!readOnly)
      {
         ((Text) addressWidget.getControl()).addModifyListener(new ModifyListener()
         {
            @Override
            public void modifyText(ModifyEvent evt)
            {
               final String text = ((Text) evt.widget).getText();
               final int tlen = text.length();
               if (tlen >= 7 && tlen <= 15)
               {
                  try
                  {
                     final Address address = Address.fromString(Address.AddressType.IP4, text);
                     final Address defaultMask = IPParameters.getDefaultMask(address);
                     // A ZERO_IP result is not written, so the mask field keeps what the user
                     // entered.
                     if (!defaultMask.equals(IPParameters.ZERO_IP))
                     {
                        maskWidget.setValue(defaultMask);
                     }
                  } catch (final Address.AddressFormatException e)
                  {
                     /* ignore */
                  }
               }
            }
         });
      }

      // Info and conflict rows are added only when showInfo is set, and they report validity to
      // this widget.
      if (showInfo)
      {
         new Label(panel, SWT.NONE).setText(Messages.ipPropertyW3);
         info.create(panel, ctrlStyle, readOnly);
         info.setValueValidListener(this);
         new Label(panel, SWT.NONE).setText(Messages.ipPropertyW4);
         conflict.create(panel, ctrlStyle, readOnly);
         conflict.setValueValidListener(this);
      }

      if (showQualifier)
      {
         new Label(panel, SWT.NONE).setText(Messages.ipPropertyW5);
         persist.create(panel, ctrlStyle, readOnly);
         persist.setValueValidListener(this);
      }
   }

   private void createContentsForIdentify(int ctrlStyle)
   {
      // Three columns: a label, a field and an include checkbox per row.
      panel.setLayout(new GridLayout(3, false));
      panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      new Label(panel, SWT.NONE).setText(Messages.ipPropertyW0);
      // Sub-widgets are always editable here, since this layout is used only when the widget is
      // not read-only.
      addressWidget.create(panel, ctrlStyle, false);
      // The address is always part of the value, so its box is ticked and locked.
      final Button enableAddress = new Button(panel, SWT.CHECK);
      enableAddress.setSelection(true);
      enableAddress.setEnabled(false);

      new Label(panel, SWT.NONE).setText(Messages.ipPropertyW1);
      maskWidget.create(panel, ctrlStyle, false);
      final Button enableMask = new Button(panel, SWT.CHECK);
      enableMask.setSelection(true);
      // With setRequest the mask cannot be excluded; otherwise its box toggles ignoreMask.
      if (this.setRequest)
      {
         enableMask.setEnabled(false);
      } else
      {
         addDeselectability(enableMask, maskWidget, true);
      }

      new Label(panel, SWT.NONE).setText(Messages.ipPropertyW2);
      defaultGatewayWidget.create(panel, ctrlStyle, false);
      final Button enableGate = new Button(panel, SWT.CHECK);
      enableGate.setSelection(true);
      // The gateway box is always untickable and drives ignoreGate.
      addDeselectability(enableGate, defaultGatewayWidget, false);

      ((Text) addressWidget.getControl()).addModifyListener(new ModifyListener()
      {
         @Override
         public void modifyText(ModifyEvent evt)
         {
            // No auto-fill while the mask is excluded, so its zeroed, disabled field stays as the
            // checkbox left it.
            if (enableMask.getSelection())
            {
               final String text = ((Text) evt.widget).getText();
               final int tlen = text.length();
               if (tlen >= 7 && tlen <= 15)
               {
                  try
                  {
                     final Address address = Address.fromString(Address.AddressType.IP4, text);
                     final Address defaultMask = IPParameters.getDefaultMask(address);
                     if (!defaultMask.equals(IPParameters.ZERO_IP))
                     {
                        maskWidget.setValue(defaultMask);
                     }
                  } catch (final Address.AddressFormatException e)
                  {
                     /* ignore */
                  }
               }
            }
         }
      });
   }

   /**
    * forMask true drives ignoreMask, false drives ignoreGate. box keeps the text to restore
    * when the box is ticked again, starting with the field text at setup time.
    */
   private void addDeselectability(final Button button, final AddressPropertyWidget widget, final boolean forMask)
   {
      // Mutable holder so the anonymous listener can replace the remembered text.
      class TempBox
      {
         String text;
      }

      final TempBox box = new TempBox();
      button.setToolTipText(Messages.IPPropertyWidget_0);
      // Captured at setup; this is what a first re-tick restores unless an untick saves newer
      // text.
      box.text = ((Text) widget.getControl()).getText();
      button.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            // The flag is updated before the field changes below, so any validity callback they
            // fire already sees it.
            if (forMask)
            {
               ignoreMask = !button.getSelection();
            } else
            {
               ignoreGate = !button.getSelection();
            }

            // Re-ticking re-enables the field and restores the text saved at the last untick.
            if (button.getSelection())
            {
               widget.getControl().setEnabled(true);
               ((Text) widget.getControl()).setText(box.text);
               button.setToolTipText(Messages.IPPropertyWidget_1);
            } else
            {
               // Saved before zeroing so a later re-tick can bring the user's text back.
               box.text = ((Text) widget.getControl()).getText();
               widget.setValue(IPParameters.ZERO_IP);
               widget.getControl().setEnabled(false);
               button.setToolTipText(Messages.IPPropertyWidget_2);
            }
         }
      });
   }
}
