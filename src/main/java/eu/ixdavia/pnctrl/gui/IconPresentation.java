/*
 * Shows a collection of devices as a three-column SWT table: an icon column and two styled text
 * columns whose content depends on whether a device uses the ARP protocol and whether it is in the
 * IP or name conflict sets. draw builds the viewer, which resetInput needs; setSorting may come
 * earlier because its comparator is stored and applied when draw runs. Conflict sets are read on
 * every cell update, but setting them does not redraw anything. Selection changes are published to
 * the shared Device selection from the context and passed to the help system, and a popup menu of
 * device commands is attached to the table.
 */
package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.handlers.DevicePresentation;
import eu.ixdavia.pnctrl.gui.handlers.DeviceSortingType;
import eu.ixdavia.pnctrl.gui.handlers.Handler;
import eu.ixdavia.pnctrl.gui.handlers.HelpSystem;
import eu.ixdavia.pnctrl.gui.mapping.OrganizationIPMapping;
import eu.ixdavia.pnctrl.gui.mapping.VendorIDMapping;
import eu.ixdavia.pnctrl.gui.res.Icons;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Device.DeviceRole;
import eu.ixdavia.pnctrl.model.DeviceID;
import eu.ixdavia.pnctrl.model.DeviceProtocol;
import eu.ixdavia.pnctrl.model.IPParameters;

import java.util.Collection;
import java.util.EnumSet;

import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;

public final class IconPresentation implements IPresentation {
  private final Context context;

  private final Collection<Device> devices;
  /**
   * Always BIG_ICONS or SMALL_ICONS, because the constructor maps any other presentation to
   * BIG_ICONS, so every later test can treat "not BIG_ICONS" as small mode.
   */
  private final DevicePresentation mode;
  /**
   * Devices flagged with duplicate IP addresses; null means no conflicts, and each use checks for
   * null before calling contains.
   */
  private Collection<Device> ipConflicts;
  private Collection<Device> nameConflicts;
  private TableViewer deviceViewer;
  private ViewerComparator comparator;
  /**
   * Last device this view pushed into the shared selection; on disposal it decides whether the
   * shared selection still belongs to this view.
   */
  private Device publishedSelection;

  public IconPresentation(final Collection<Device> devices, final Context context,
      final DevicePresentation mode) {
    this.context = context;
    this.devices = devices;

    if (mode == DevicePresentation.BIG_ICONS || mode == DevicePresentation.SMALL_ICONS) {
      this.mode = mode;
    } else {
      this.mode = DevicePresentation.BIG_ICONS;
    }
  }

  /**
   * Stores the reference as given; cells show the change on their next update, not immediately.
   */
  public void setConflictedIPs(final Collection<Device> devices) {
    ipConflicts = devices;
  }

  public void setConflictedNames(final Collection<Device> devices) {
    nameConflicts = devices;
  }

  @Override
  public void draw(final Composite parent, final ResourceManager manager) {

    final Composite composite = new Composite(parent, SWT.NONE);
    final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
    composite.setLayoutData(gd);

    final TableColumnLayout layout = new TableColumnLayout();
    composite.setLayout(layout);

    deviceViewer = new TableViewer(composite, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

    final Table table = deviceViewer.getTable();
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    table.setHeaderVisible(false);
    table.setLinesVisible(false);
    deviceViewer.setContentProvider(new ArrayContentProvider());

    TableViewerColumn column = new TableViewerColumn(deviceViewer, SWT.NONE);
    // The icon column gets a fixed pixel width (37 in big mode, 29 in small), while the two text
    // columns share the remaining space by weight.
    layout.setColumnData(column.getColumn(), new ColumnPixelData(mode == DevicePresentation.BIG_ICONS ? 37 : 29));
    column.setLabelProvider(new DeviceLabelProvider(0, manager));

    // The GC is only used to read the font height, and it stays alive until the table's dispose
    // listener releases it.
    final GC gc = new GC(deviceViewer.getControl());
    final int textH = gc.getFontMetrics().getHeight();

    table.addListener(SWT.MeasureItem, new Listener() {
      @Override
      public void handleEvent(final Event event) {
        // Big mode makes room for the two text lines that setText joins with a newline, adding 2
        // pixels per line; for example, a font height of 15 gives rows of 34 in big mode and 17 in
        // small mode.
        event.height = mode == DevicePresentation.BIG_ICONS ? 2 * (textH + 2) : (textH + 2);
      }
    });

    column = new TableViewerColumn(deviceViewer, SWT.NONE);
    layout.setColumnData(column.getColumn(), new ColumnWeightData(40, 50, true));
    column.setLabelProvider(new DeviceLabelProvider(1, manager));

    // A comparator from an earlier setSorting call is applied here, because setSorting only
    // remembers it while no viewer exists.
    if (comparator != null) {
      deviceViewer.setComparator(comparator);
    }

    column = new TableViewerColumn(deviceViewer, SWT.NONE);
    layout.setColumnData(column.getColumn(), new ColumnWeightData(40, 50, true));
    column.setLabelProvider(new DeviceLabelProvider(2, manager));

    deviceViewer.setInput(devices);

    // The shared Device selection holder is looked up once and captured by both the selection and
    // dispose listeners.
    final Selections<Device> selections =
        context.get(SelectionService.class).getSelections(Device.class);
    deviceViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(final SelectionChangedEvent event) {
        if (event.getSelection() == null) {
          selections.setSelection(null);
        } else {
          // For an empty structured selection getFirstElement yields null, so null is published
          // and the help system gets null too.
          final Device device = (Device) ((IStructuredSelection) event.getSelection()).getFirstElement();
          selections.setSelection(device);
          publishedSelection = device;
          HelpSystem.INSTANCE.setHelpFor(device);
        }
      }
    });

    table.addDisposeListener(new DisposeListener() {

      @Override
      public void widgetDisposed(final DisposeEvent arg0) {
        // Identity comparison: the shared selection is cleared only if it still holds this view's
        // device, so a newer choice made elsewhere survives this table's disposal.
        if (publishedSelection == selections.getSelection()) {
          selections.setSelection(null);
        }
        gc.dispose();
      }
    });

    createMenu(table);
  }

  @Override
  public void resetInput(final Collection<Device> devices) {
    // Needs the viewer created by draw.
    deviceViewer.setInput(devices);
  }

  @Override
  public void setSorting(final DeviceSortingType sorting) {
    // Adapts the sorting type's Device comparator to the viewer; the casts rely on the input
    // holding only Device objects.
    comparator = new ViewerComparator() {
      @Override
      public int compare(final Viewer viewer, final Object e1, final Object e2) {
        return sorting.getComparator().compare((Device) e1, (Device) e2);
      }
    };

    // Without a live viewer the comparator is only remembered until draw applies it.
    if (deviceViewer != null && !deviceViewer.getControl().isDisposed()) {
      deviceViewer.setComparator(comparator);
    }
  }

  @Override
  public void deselect() {
    // Clears the shared selection no matter which view set it; the table's own highlighted row is
    // not touched here.
    final Selections<Device> selections =
        context.get(SelectionService.class).getSelections(Device.class);
    selections.setSelection(null);
  }

  /**
   * Each entry passes a command name and the context to MenuElement; the last entry wraps the
   * "Help" handler instead of naming a command.
   */
  private void createMenu(final Control control) { // table
    // creating pop-up menu on the list of devices
    final Menu menu = new Menu(control);
    control.setMenu(menu);

    MenuElement element = new MenuElement("Get", context);//$NON-NLS-1$
    element.create(menu, Messages.Canvas1);

    element = new MenuElement("SetStationName", context);//$NON-NLS-1$
    element.create(menu, Messages.IconPresentation_0);

    element = new MenuElement("SetIP", context);//$NON-NLS-1$
    element.create(menu, Messages.IconPresentation_1);

    element = new MenuElement("Set", context);//$NON-NLS-1$
    element.create(menu, Messages.Canvas2);

    element = new MenuElement("Signal", context);//$NON-NLS-1$
    element.create(menu, Messages.Canvas3);

    element = new MenuElement("ResetToFactoryDefaults", context);//$NON-NLS-1$
    element.create(menu, Messages.Canvas4);

    element = new MenuElement("openInBrowser", context);//$NON-NLS-1$
    element.create(menu, Messages.Canvas5);

    // help entry that clears the device-specific help topic after opening help
    element = new MenuElement(new Handler() {
      // The Help handler is looked up once, when the menu is built, and is used for both execution
      // and enablement.
      private Handler workhorse = eu.ixdavia.pnctrl.gui.handlers.Commands.INSTANCE.getHandler("Help");//$NON-NLS-1$

      @Override
      public void execute(final Context context) {
        workhorse.execute(context);

        HelpSystem.INSTANCE.setHelpFor(null);
      }

      @Override
      public boolean canExecute(final Context context) {
        return workhorse.canExecute(context);
      }
    }, context);
    element.create(menu, Messages.iconPresentation0);

  }

  /**
   * One instance per column index: column 0 sets only the image, while columns 1 and 2 build
   * styled text in the big or small layout depending on mode.
   */
  private class DeviceLabelProvider extends StyledCellLabelProvider {
    private final int column;
    private final ResourceManager manager;

    private final Color RED;
    private final Font PLAIN;
    private final Font BOLD;

    /**
     * Longest plain segment kept by reg: longer chunks are cut to 64 characters plus "...", so a
     * 70-character name becomes 67 characters; bold and red chunks are never shortened.
     */
    private static final int THRESHOLD = 64;
    private StyleRange[] ranges;
    private int rangeIndex = 0;

    public DeviceLabelProvider(final int column, final ResourceManager manager) {
      this.column = column;
      this.manager = manager;

      // The constructor reads deviceViewer's table font, so providers can only be built after draw
      // has created the viewer; the fonts and the colour come from the manager passed in.
      final FontDescriptor desc = FontDescriptor.createFrom(deviceViewer.getTable().getFont());
      PLAIN = this.manager.createFont(desc);
      BOLD = this.manager.createFont(desc.withStyle(SWT.BOLD));

      RED = manager.createColor(new RGB(200, 0, 0));
    }

    @Override
    public void update(final ViewerCell cell) {
      if (0 == column) {
        cell.setImage(getImage(cell.getElement()));
      } else {
        if (mode == DevicePresentation.BIG_ICONS) {
          setText(cell);
        } else {
          setShortText(cell);
        }
      }
      super.update(cell);
    }

    private void setShortText(final ViewerCell cell) {
      final Device d = (Device) cell.getElement();
      final String sn = d.getStationName();
      final IPParameters ip = d.getIPParams();
      final DeviceProtocol protocol = d.getProtocol();
      final StringBuilder s = new StringBuilder();

      reset();
      // Small layout: ARP devices show the MAC in column 1 and the IP in column 2, while other
      // devices show the station name in column 1 and the IP in column 2.
      if (DeviceProtocol.ARP.equals(protocol)) {
        if (1 == column) {
          reg(s, d.getAddress().toString());
        } else {
          // An IP conflict outranks a missing address; an address counts as missing when the
          // parameters are null, the address is null, or it equals ZERO_IP.
          if (ipConflicts != null && ipConflicts.contains(d)) {
            red(s, Messages.iconPresentation26);
          } else if (null == ip || null == ip.getAddress() || IPParameters.ZERO_IP.equals(ip.getAddress())) {
            red(s, Messages.IconPresentation_5);
          } else {
            reg(s, ip.getAddress().toString());
          }

        }
      } else {
        if (1 == column) {
          // A missing station name is reported before the name-conflict check, so a device with no
          // name never shows the conflict message.
          if (sn == null) {
            red(s, Messages.iconPresentation2);
          } else if (nameConflicts != null && nameConflicts.contains(d)) {
            red(s, Messages.iconPresentation3);
          } else {
            reg(s, sn);
          }
        } else {
          if (ipConflicts != null && ipConflicts.contains(d)) {
            red(s, Messages.iconPresentation26);
          } else if (null == ip || null == ip.getAddress() || IPParameters.ZERO_IP.equals(ip.getAddress())) {
            red(s, Messages.IconPresentation_5);
          } else {
            reg(s, ip.getAddress().toString());
          }
        }
      }

      cell.setText(s.toString());
      // Each branch records at least one segment; unused slots keep default ranges of length 0.
      if (rangeIndex > 0) {
        cell.setStyleRanges(ranges);
      }
    }

    /**
     * Chooses the icon in this order: any IP or name conflict, then ARP protocol, then role order
     * SUPERVISOR, CONTROLLER, MULTIDEVICE, DEVICE; a null role set or one with none of these falls
     * back to NOROLE. For example, a device with both CONTROLLER and DEVICE roles gets the
     * controller icon.
     */
    private Image getImage(final Object element) {
      final Device d = (Device) element;

      final EnumSet<DeviceRole> roles = d.getDeviceRole();

      ImageDescriptor imageDescriptor = null;

      if (ipConflicts != null && ipConflicts.contains(d)
          || nameConflicts != null && nameConflicts.contains(d)) {
        imageDescriptor = mode == DevicePresentation.BIG_ICONS ? Icons.CONFLICT32.getIm() : Icons.CONFLICT24.getIm();
      } else if (d.has(Device.PROTOCOL) && DeviceProtocol.ARP.equals(d.get(Device.PROTOCOL))) {
        imageDescriptor = mode == DevicePresentation.BIG_ICONS ? Icons.IP32.getIm() : Icons.IP24.getIm();
      } else {
        if (roles == null) {
          imageDescriptor = mode == DevicePresentation.BIG_ICONS ? Icons.NOROLE32.getIm() : Icons.NOROLE24.getIm();
        } else if (roles.contains(DeviceRole.SUPERVISOR)) {
          imageDescriptor = mode == DevicePresentation.BIG_ICONS ? Icons.SUPERVISOR32.getIm() : Icons.SUPERVISOR24.getIm();
        } else if (roles.contains(DeviceRole.CONTROLLER)) {
          imageDescriptor = mode == DevicePresentation.BIG_ICONS ? Icons.CONTROLLER32.getIm() : Icons.CONTROLLER24.getIm();
        } else if (roles.contains(DeviceRole.MULTIDEVICE)) {
          imageDescriptor = mode == DevicePresentation.BIG_ICONS ? Icons.MULTIDEVICE32.getIm() : Icons.MULTIDEVICE24.getIm();
        } else if (roles.contains(DeviceRole.DEVICE)) {
          imageDescriptor = mode == DevicePresentation.BIG_ICONS ? Icons.DEVICE32.getIm() : Icons.DEVICE24.getIm();
        } else {
          imageDescriptor = mode == DevicePresentation.BIG_ICONS ? Icons.NOROLE32.getIm() : Icons.NOROLE24.getIm();
        }
      }

      if (imageDescriptor != null) {
        // The image is created through the manager given to draw rather than directly.
        return manager.createImage(imageDescriptor);
      } else {
        return null;
      }
    }

    /**
     * Big layout, two lines per cell: the first line carries the MAC or the station name (or the
     * IP in column 2), and the second line carries the organization or vendor info. For a named
     * non-ARP device in column 1 this records five ranges: bold label, plain name, plain newline,
     * bold vendor label, plain vendor string.
     */
    private void setText(final ViewerCell cell) {
      final Device d = (Device) cell.getElement();

      final String sn = d.getStationName();
      final IPParameters ip = d.getIPParams();
      final DeviceID deviceID = d.getDeviceID();
      final DeviceProtocol protocol = d.getProtocol();

      final StringBuilder s = new StringBuilder();
      reset();
      if (DeviceProtocol.ARP.equals(protocol)) {
        if (1 == column) {
          bold(s, "MAC: ");//$NON-NLS-1$
          reg(s, d.getAddress().toString());

          // The organization line is added only when the MAC lookup returns a non-empty string, so
          // the cell can stay on a single line.
          final String organizationInfo = OrganizationIPMapping.GET_INSTANCE().get(d.getAddress());
          if (null != organizationInfo && !organizationInfo.isEmpty()) {
            reg(s, "\n"); //$NON-NLS-1$
            bold(s, Messages.IconPresentation_6);
            reg(s, organizationInfo);
          }

        } else {
          if (ipConflicts != null && ipConflicts.contains(d)) {
            red(s, Messages.iconPresentation26);
          } else if (null == ip || null == ip.getAddress() || IPParameters.ZERO_IP.equals(ip.getAddress())) {
            red(s, Messages.IconPresentation_5);
          } else {
            bold(s, Messages.IconPresentation_7);
            reg(s, ip.getAddress().toString());
          }
        }
      } else {
        if (1 == column) {
          if (sn == null) {
            red(s, Messages.iconPresentation21);
          } else if (nameConflicts != null && nameConflicts.contains(d)) {
            red(s, Messages.iconPresentation22);
            // A conflicting name is shown as a red warning followed by the name in parentheses, so
            // the clashing value stays visible.
            reg(s, " (" + sn + ")"); //$NON-NLS-1$ //$NON-NLS-2$
          } else {
            bold(s, Messages.iconPresentation25);
            reg(s, sn);
          }

          reg(s, "\n"); //$NON-NLS-1$
          // The newline is added even without a device ID, which leaves the second line empty.
          if (deviceID != null) {
            bold(s, Messages.iconPresentation27);
            reg(s, VendorIDMapping.INSTANCE.getString(deviceID.getVendorID()));
          }

        } else {
          if (ipConflicts != null && ipConflicts.contains(d)) {
            red(s, Messages.iconPresentation26);
          } else if (null == ip || null == ip.getAddress() || IPParameters.ZERO_IP.equals(ip.getAddress())) {
            red(s, Messages.IconPresentation_5);
          } else {
            bold(s, Messages.IconPresentation_7);
            reg(s, ip.getAddress().toString());
          }
          // The vendor label is always written; the vendor name follows only when the VENDOR
          // property is present.
          reg(s, "\n"); //$NON-NLS-1$
          bold(s, Messages.IconPresentation_2);
          if (d.has(Device.VENDOR)) {
            reg(s, d.getVendorName());
          }
        }
      }

      cell.setText(s.toString());
      if (rangeIndex > 0) {
        cell.setStyleRanges(ranges);
      }
    }

    /**
     * Seven slots per cell; the text builders use at most five, and any segment beyond the seventh
     * would be appended without a range.
     */
    private void reset() {
      rangeIndex = 0;
      ranges = new StyleRange[] { new StyleRange(), new StyleRange(), new StyleRange(), new StyleRange(), new StyleRange(), new StyleRange(),
          new StyleRange() };
    }

    /**
     * The range length is taken from the truncated chunk so that offsets match the text actually
     * appended.
     */
    private void reg(final StringBuilder buf, final String chunk) {

      String checked = null;
      if (chunk.length() > THRESHOLD) {
        checked = chunk.substring(0, THRESHOLD) + "..."; //$NON-NLS-1$
      } else {
        checked = chunk;
      }

      if (rangeIndex < ranges.length) {
        ranges[rangeIndex].start = buf.length();
        ranges[rangeIndex].length = checked.length();
        ranges[rangeIndex].font = PLAIN;
        rangeIndex++;
      }
      buf.append(checked);
    }

    private void bold(final StringBuilder buf, final String chunk) {

      if (rangeIndex < ranges.length) {
        ranges[rangeIndex].start = buf.length();
        ranges[rangeIndex].length = chunk.length();
        ranges[rangeIndex].font = BOLD;
        rangeIndex++;
      }
      buf.append(chunk);
    }

    /**
     * Uses the plain font like reg, and only adds the red foreground.
     */
    private void red(final StringBuilder buf, final String chunk) {
      if (rangeIndex < ranges.length) {
        ranges[rangeIndex].start = buf.length();
        ranges[rangeIndex].length = chunk.length();
        ranges[rangeIndex].font = PLAIN;
        ranges[rangeIndex].foreground = RED;
        rangeIndex++;
      }
      buf.append(chunk);
    }
  }
}
