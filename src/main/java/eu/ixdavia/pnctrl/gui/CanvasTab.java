package eu.ixdavia.pnctrl.gui;

import eu.ixdavia.pnctrl.app.Preferences;
import eu.ixdavia.pnctrl.app.RecentAddresses;
import eu.ixdavia.pnctrl.gui.handlers.Context;
import eu.ixdavia.pnctrl.gui.handlers.DeviceFiltering;
import eu.ixdavia.pnctrl.gui.handlers.DeviceListRefresh;
import eu.ixdavia.pnctrl.gui.handlers.DevicePresentation;
import eu.ixdavia.pnctrl.gui.handlers.DevicePresenter;
import eu.ixdavia.pnctrl.gui.handlers.DeviceSortingType;
import eu.ixdavia.pnctrl.gui.handlers.FromFileDeviceListRefresh;
import eu.ixdavia.pnctrl.gui.handlers.HelpSystem;
import eu.ixdavia.pnctrl.gui.handlers.IFilter;
import eu.ixdavia.pnctrl.gui.handlers.MultiProtocolDeviceListRefresh;
import eu.ixdavia.pnctrl.gui.mapping.AssistanceMapping;
import eu.ixdavia.pnctrl.model.DataObject;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.DeviceUpdate;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.model.SearchResult;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Represents one tab in the top tab folder.
 *  
 */
public final class CanvasTab implements DevicePresenter {
    /**
     * The different tab kinds.
     */
    public static enum TabKind {
        /**
         * "Identify all" type tab.<br>
         * This is used for example for IP scans or identification of all
         * devices. The tab title is a static name.
         */
        IDENTIFY_ALL,
        /**
		 * "Identify single" type tab.
		 */
        IDENTIFY,
        /**
         * A tab that is created from the contents of a stored file.
         */
        FROM_FILE;
    }
    /**
     * Shared by all tabs and raised only when an IDENTIFY tab is created. The first such tab gets
     * the plain name. Later ones get Messages.canvasTab3 followed by the count, for example 1 for
     * the second tab and 2 for the third.
     */
    private static int instanceNumber = 0;
    private CTabFolder parent;
    private CTabItem tab;
    private ResourceManager manager;
    private final TabKind kind;
    private Composite contents;

    /**
     * Stays null until the first set or merge. isEmpty, iterator and merge(DeviceUpdate) treat
     * null as no devices.
     */
    private List<Device> devices;

    /**
     * New tabs start from the stored preference indexes, not from the current selection of other
     * tabs.
     */
    private DeviceSortingType sortingType = DeviceSortingType.getByIndex(Preferences.INSTALLATION_SCOPE.get(GuiPreferences.P_SORTING));
    private DevicePresentation presentationMode = DevicePresentation.getByIndex(Preferences.INSTALLATION_SCOPE.get(GuiPreferences.P_PRESENTATION));

    private final Context context;
    private IPresentation presentation;

    private String filepath;
    private Map<SearchResult.Property, String> searchProperties = new HashMap<SearchResult.Property, String>();
    private eu.ixdavia.pnctrl.model.Filter searchCriteria;
    private RecentAddresses.AddressPair[] ipScanAddressPairs;    

    /**
     * Constructor.
     *
     * @param kind    The tab kind.
     * @param context The application context.
     */
    public CanvasTab(final TabKind kind, final Context context) {
        this.kind = kind;
        this.context = context;
    }


	public Control getControl() {
		return contents;
	}


	public CTabItem getItem() {
		return tab;
	}


    /**
     * {@inheritDoc}
     *
     * The canvas tab does not show a list. Calling this method does
     * nothing.
     */
    @Override
    public void showWelcome() {
        // Nothing to do.
    }

    /**
     * Creates the tab.
     *
     * @param parent  Parent.
     * @param manager Resource manager for tracking resources.
     *
     * @return This tab object.
     */
    public CTabItem create(final CTabFolder parent,
                           final ResourceManager manager) {
        this.parent = parent;
        this.tab = new CTabItem(parent, SWT.CLOSE);
        this.manager = manager;

        URL url;
        String name;

        switch (kind) {
        case FROM_FILE:
            url = null; /* TODO: Create and set icon for opened from file tabs */
            name = Messages.canvasTab0;
            break;

        case IDENTIFY:
            url = getClass().getResource("icon_search16.png"); //$NON-NLS-1$
            if (instanceNumber == 0) {
                name = Messages.canvasTab2;
            } else {
                name = Messages.canvasTab3 + instanceNumber;
            }
            instanceNumber++;
            break;
        case IDENTIFY_ALL:
            url = getClass().getResource("icon_search16.png"); //$NON-NLS-1$
            name =  Messages.canvasTab5;
            break;
        default:
            url = null;
            name = "";
        }

        if (url != null) {
            final Image image = manager.createImage(ImageDescriptor.createFromURL(url));
            tab.setImage(image);
        }

        tab.setText(name);
        final Composite composite = new Composite(parent, SWT.NONE);

        // The content composite belongs to the tab; closing the tab disposes it.
        tab.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent event) {
				composite.dispose();
			}
        });

        tab.setControl(composite);

        final SelectionService selectionService = context.get(SelectionService.class);
        final Selections<DeviceSortingType> sortingSelections = selectionService.getSelections(DeviceSortingType.class);
        final Selections<DevicePresentation> presSelections   = selectionService.getSelections(DevicePresentation.class);

        final SelectionListener<DeviceSortingType> sortListener = new SelectionListener<DeviceSortingType>() {
            @Override
            public void selectionChanged(final DeviceSortingType sel) {
                // Null and unchanged selections are skipped so a broadcast selection does not
                // rebuild tabs already in that state.
                if (sel != null && sel != sortingType) {
                	setSortingType(sel);
                }
            }
        };
        sortingSelections.addSelectionListener(sortListener);

        final SelectionListener<DevicePresentation> presListener = new SelectionListener<DevicePresentation>() {
            @Override
            public void selectionChanged(final DevicePresentation newSelection) {
                if (newSelection != null && newSelection != presentationMode) {
                	setPresentationMode(newSelection);
                }
            }
        };
        presSelections.addSelectionListener(presListener);

        // Registered on the whole folder, so every open tab hears every tab switch. Only the tab
        // now on top claims the DevicePresenter slot and refreshes the menu; the others just drop
        // their device selection.
        final SelectionAdapter onTabSelectHandler = new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent evt) {
                if (isActive()) {
                    context.set(DevicePresenter.class, CanvasTab.this);
                    HelpSystem.INSTANCE.setHelpFor(null);

                    final MainMenu menu = context.get(MainMenu.class);
                    if (null != menu) {
                        menu.refresh();
                    }
                } else {
                    presentation.deselect();
                }
            }
        };
        parent.addSelectionListener(onTabSelectHandler);

		// Undoes what create registered on shared objects when the tab closes. Other tabs may have
		// taken the presenter slot, so it is cleared only if it still points here. The folder
		// listener is removed only while the folder is alive, because SWT throws on calls to a
		// disposed widget.
		tab.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(final DisposeEvent e) {
        		presSelections.removeSelectionListener(presListener);
        		sortingSelections.removeSelectionListener(sortListener);
        		if (context.get(DevicePresenter.class) == CanvasTab.this) {
        			context.set(DevicePresenter.class, null);
        		}
	        	if (!parent.isDisposed()) {
	        		parent.removeSelectionListener(onTabSelectHandler);
	        	}
			}
		});

        composite.setLayout(new GridLayout());
        // redraw draws into contents, so set and merge must not be called before create.
        contents = composite;
        return tab;
    }

    /**
     * {@inheritDoc}
     *
     * Empty the contents and set to these devices.
     */
    @Override
    public void set(final Collection<Device> deviceList) {
        // Copied so that merges can change the list without touching the caller's collection.
        devices = new ArrayList<>(deviceList);
        redraw();
    }

    /**
     * Updates the properties according to the passed argument.<br>
     * It will take the properties' name and value, and treat them
     * as search properties.
     * 
     * @param source The source of the properties.
     */
    public void setProperties(final SearchResult source) {
        // Properties add up across calls; keys missing from source keep their earlier values. The
        // filter and address ranges are replaced.
        for (final SearchResult.Property property: source.keySet()) {
            searchProperties.put(property, source.get(property));
        }    	

        this.searchCriteria = source.getIdentifyFilter();
        this.ipScanAddressPairs = source.getIpAddressRanges();
    }
    
    /**
     * Try to merge the new set of devices with our own, updating devices
     * that have a matching device address.
     * Devices which do not exist in this list will be added. If a device
     * exists with the same device address, it will be <b>replaced</b> by
     * the new device!
     * 
     * @param deviceList The new devices to merge.
     */
    @Override
    public void merge(final Collection<Device> deviceList) {
        // The first merge behaves like set.
        if (this.devices == null) {
            this.set(deviceList);

        } else {
            // Nothing is removed or added, so no redraw is needed.
            if (deviceList.isEmpty()) {
            	/* Nothing to do. */
                return;
            }

            /* Remove the devices that will be replaced. */
            final List<Device> toRemove = new ArrayList<>(); 

            // Devices match by address only, and only the first current device with that address
            // is removed. All incoming devices are then appended, so replaced devices move to the
            // end. Example: current [A, B] merged with [B', C] gives [A, B', C].
            for (final Device incoming: deviceList) {
                for (final Device current: this.devices) {
                    if (current.getAddress().equals(incoming.getAddress())) {
                        toRemove.add(current);
                        break;
                    }
                }
            }
            this.devices.removeAll(toRemove);

            /* And then merge the list :-) */
            this.devices.addAll(deviceList);
            redraw();
        }
    }

    @Override
    public void setPresentationMode(final DevicePresentation mode) {
        this.presentationMode = mode;
        redraw();
    }

    @Override
    public void setSortingType(final DeviceSortingType type) {
    	// Only re-sorts the existing presentation, with no full redraw. presentation exists only
    	// after the first set or merge.
    	if (type != this.sortingType) {
    		this.sortingType = type;
            presentation.setSorting(sortingType);
    	}
    }
    
    @Override
    public boolean isActive() {
    	if (parent == null || parent.isDisposed()) {
    		/* Closed! Cannot be active, may have been during the time before
    		 * this close.
    		 */
    		return false;
    	}
    	
    	return parent.getItem(parent.getSelectionIndex()) == tab;
    }
    
    @Override
    public boolean canRefresh() {
    	return isActive();
    }

    /**
     * {@inheritDoc}
     *
     * @param update
     *            The device update.
     */
    @Override
    public void merge(final DeviceUpdate update) {
        // Updates for devices this tab does not hold are dropped.
        if (devices == null) {
            /* We don't have any devices. Cannot accept any updates. */
            return;
        }
        if (update.getAffectedProperties().isEmpty()) {
            /* We don't have any changes. */
            return;
        }

        /* Find the device. */
        Device affected = null;
        for (final Device device: devices) {
            if (device.getAddress().equals(update.getDeviceAddress())) {
                affected = device;
                break;
            }
        }

        if (affected == null) {
            /* We don't have this device. Just ignore. */
            return;
        }

        /* We have it. Update it. */
        Device.DeviceEditor deviceEditor = null;
        boolean redrawNeeded = false; 
        @SuppressWarnings({"rawtypes" })
		DataObject.Property rawProp = null;

        for (final DataObject.Property<?> property: update.getAffectedProperties()) {
        	boolean hasChanged;
        	// IP parameters count as changed only when the address, gateway or subnet mask differ;
        	// any other field of IPParameters is ignored here.
        	if (property.equals(Device.IPPARAM)) {
        		final IPParameters current = affected.getIPParams();
        		final IPParameters updated = update.getNewValue(Device.IPPARAM);

        		// A property the device has no value for always counts as changed.
        		hasChanged = current == null? true: 
        						(    !current.getAddress().equals(updated.getAddress())
        						  || !current.getDefaultGateway().equals(updated.getDefaultGateway())
        						  || !current.getSubnetMask().equals(updated.getSubnetMask())
        						);
        	} else {
        		@SuppressWarnings("unchecked")
				final DataObject.Property<Object> fixupProperty = (DataObject.Property<Object>)property;
                final Object current = affected.get(fixupProperty);
                
                hasChanged = current == null? true: !update.getNewValue(fixupProperty).equals(current);
        	}


            if (hasChanged) {
                if (deviceEditor == null) {
                    deviceEditor = new Device.DeviceEditor(affected);
                }
                redrawNeeded = redrawNeeded || isRedrawNeeded(property);
                // Kept raw so a wildcard-typed property can be passed to the editor together with
                // its Object value.
                rawProp = property;
                deviceEditor.set(rawProp, update.getNewValue(property));
            }
        }

        // The edited device is rebuilt and appended, so it moves to the end of the list. The view
        // is redrawn only when isRedrawNeeded reports a shown or sorting property.
        if (deviceEditor != null) {
            devices.remove(affected);

            final Device updated = deviceEditor.build();
            devices.add(updated);

            if (redrawNeeded) {
                redraw();
            }
        }
    }

    @Override
    public boolean isEmpty() {
        if (devices == null) {
            return true;
        }
        return devices.isEmpty();
    }

    @Override
    public Iterator<Device> iterator() {
    	final Iterator<Device> workhorse; 

    	// Without devices the iterator is empty. next then returns null instead of throwing, and
    	// remove is never supported.
    	if (this.devices == null) {
    		workhorse = null; 
    	} else {
    		workhorse = this.devices.iterator();
    	}

    	return new Iterator<Device>() {
			@Override
			public boolean hasNext() {
				return workhorse == null? false: workhorse.hasNext();
			}

			@Override
			public Device next() {
				return workhorse == null? null: workhorse.next();
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException(Messages.Canvas7);
			}
		};
    }
    
    @Override
    public Collection<Device> allDevices() {
        return access();
    }    

    @Override
    public Collection<Device> access() {
        // A read-only view; it reflects later changes to the list.
        return Collections.unmodifiableList(this.devices);
    }    
    
    /**
     * Brings this tab to top and makes it the active tab.
     */
    public void select() {
        // Selecting a tab from code does not notify SWT selection listeners, so the presenter
        // registration done by the tab-select handler is repeated here.
        parent.setSelection(tab);
        context.set(DevicePresenter.class, this);

        final MainMenu menu = context.get(MainMenu.class);
        if (null != menu) {
            menu.refresh();
        }
    }

    /**
     * Sets the tab name.
     *
     * @param name The new tab name.
     */
    public void setName(final String name) {
        tab.setText(name);
    }

    /**
     * Sets the file for the tab.<br>
     * If the tab isn't a "from file", this will be
     * <tt>null</tt>.
     *
     * @param path
     *          The file path.
     */
    public void setFile(final String path) {
        this.filepath = path;
    }

    /**
     * Gets the tab filepath.
     * If it isn't a "from file" tab, this should be <tt>null</tt>.
     *
     * @return The file path.
     */
    public String getFile() {
        return this.filepath;
    }

    @Override
    public String get(final SearchResult.Property propertyKey) {
        return this.searchProperties.get(propertyKey);
    }

	@Override
	public void refresh() {
		throw new UnsupportedOperationException();
	}

	@Override
	public DeviceListRefresh getReloader() {
		// Both identify kinds reload through the multi-protocol path; a tab from a file reloads
		// from its file.
		switch (kind) {
		case FROM_FILE:
			return new FromFileDeviceListRefresh(this);

		case IDENTIFY:
		case IDENTIFY_ALL:
			return new MultiProtocolDeviceListRefresh(this);

		default:
			return null;
		}
	}


	public eu.ixdavia.pnctrl.model.Filter getSearchCriteria() {
		return this.searchCriteria;
	}

	public RecentAddresses.AddressPair[] getAddressPairs() {
		return this.ipScanAddressPairs;
	}
    
    /**
     * Determines if the entire list should be redrawn, due to a property
     * change.
     *
     * @param property The property that changed.
     *
     * @return <tt>True</tt> if redraw is needed; <tt>false</tt> otherwise.
     */
    private boolean isRedrawNeeded(final DataObject.Property<?> property) {
        // Changes to these four properties always redraw; other properties redraw only when the
        // current sorting depends on them. Example: BY_IP redraws on an IPPARAM change; NO_SORT
        // never adds a reason.
        final boolean isVisible = property.equals(Device.STATIONNAME)
                                  || property.equals(Device.IPPARAM)
                                  || property.equals(Device.DEVICEROLE)
                                  || property.equals(Device.DEVICEID);

        if (sortingType == null) {
            return isVisible;
        }

        boolean sortingDependsOnIt;

        switch (sortingType) {
            case BY_FAMILY: sortingDependsOnIt = Device.DEVICEROLE.equals(property); break;
            case BY_IP:     sortingDependsOnIt = Device.IPPARAM.equals(property); break;
            case BY_NAME:   sortingDependsOnIt = Device.STATIONNAME.equals(property); break;
            case NO_SORT:   sortingDependsOnIt = false; break;
            default:        sortingDependsOnIt = false; break;
        }
        
        return isVisible || sortingDependsOnIt;
    }

    /**
     * Do a refresh of the displayed devices.
     */
    private void redraw() {
        // Everything under contents is thrown away and rebuilt, including the filter row, so the
        // chosen filter and selection are reset to ALL.
        for (final Control control: contents.getChildren()) {
            control.dispose();
        }

        final Composite composite = new Composite(contents, SWT.NONE);
        final RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.wrap = true;
        composite.setLayout(rowLayout);

        // Only icon views exist; any other mode falls back to big icons.
        switch (presentationMode) {
            case BIG_ICONS:
                presentation = new IconPresentation(devices, context, DevicePresentation.BIG_ICONS);
            	break;
            case SMALL_ICONS:
                presentation = new IconPresentation(devices, context, DevicePresentation.SMALL_ICONS);
            	break;
            default:
                presentation = new IconPresentation(devices, context, DevicePresentation.BIG_ICONS);
        }

        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));  

        // Must run after presentation is assigned and before draw. The filter buttons capture the
        // presentation and pass conflict lists to it, and this places the button row above the
        // drawn devices.
        createFilterButtons(composite);
        presentation.setSorting(sortingType);
        presentation.draw(contents, manager);
        contents.layout();
    }

    /**
     * Creates the filter buttons. These have default (application defined)
     * filters.
     *
     * @param parent Where the filter buttons should be placed.
     */
    private void createFilterButtons(final Composite parent) {
        // With no devices, no filter row is built at all, not even disabled buttons.
        if (devices.isEmpty()) {
            return;
        }
        for (final DeviceFiltering filtering: DeviceFiltering.values()) {
            final IFilter<Device> filter = filtering.getFilter();
            List<Device> subset = null;
            // ALL shows the whole list without running its filter. The other filters get the full
            // list too, so they can judge conflicts between devices.
            if (filtering == DeviceFiltering.ALL) {
                subset = devices;
            } else for (final Device device: devices) {
                if (filter.doesQualify(device, devices)) {
                    if (subset == null) {
                        subset = new ArrayList<>();
                    }
                    subset.add(device);
                }
            }
            // A filter matching nothing gets a disabled button showing a count of 0; only ALL
            // starts selected.
            if (subset != null && !subset.isEmpty()) {
                new Filter(subset, presentation, filtering).create(parent, filtering == DeviceFiltering.ALL);
                // These casts hold because redraw only ever creates an IconPresentation.
                if (filtering == DeviceFiltering.IP_CONFLICT)
                    ((IconPresentation) presentation).setConflictedIPs(subset);
                else if (filtering == DeviceFiltering.NAME_CONFLICT)
                    ((IconPresentation) presentation).setConflictedNames(subset);
            } else {
                Filter.createEmpty(parent, filtering);
            }
        }
        
        /* Determine maximum widths. */
        int max = 0;
        // computeSize(SWT.DEFAULT, SWT.DEFAULT) gives the preferred size. Every button then gets
        // the widest width, so the wrapping row lines up like a grid.
        for (final Control control: parent.getChildren()) {
        	final int sizex = control.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        	if (sizex > max) {
        		max = sizex;
        	}
        }
        /* All need to have the maximum, for grid layout. */
        for (final Control control: parent.getChildren()) {
        	final RowData rowData = new RowData();
            rowData.width = max;
        	control.setLayoutData(rowData);
        }
    }
    
    private static class Filter {
        private final Collection<Device> devices;
        private final DeviceFiltering filtering;
        private final IPresentation presentation;
        
        /**
         * Placeholder for a filter with no matches: disabled, unselected, with no listener.
         */
        public static void createEmpty(final Composite parent, final DeviceFiltering filtering) {
	        final Button button = new Button(parent, SWT.TOGGLE);
	        button.setText(filtering.getLabel() + " (0)"); //$NON-NLS-1$
	        button.setSelection(false);
	        button.setEnabled(false);
        }

        public Filter(final Collection<Device> base, final IPresentation presentation, final DeviceFiltering filterType) {
            this.filtering = filterType;
            this.presentation = presentation;
            devices = base;
        }
        
        public void create(final Composite parent, final boolean isPreselected) {
            final Button button = new Button(parent, SWT.TOGGLE);
            button.setSelection(isPreselected);
            button.setText(filtering.getLabel() + " (" + devices.size() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
            button.setToolTipText(AssistanceMapping.INSTANCE.getFor(filtering));

            button.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(final SelectionEvent evt) {
					// Makes the toggle buttons act as a radio group. Clicking the selected button
					// is undone, so one filter is always active. The cast is valid because the
					// filter row only ever holds buttons made by this class.
					if (!button.getSelection()) {
						evt.doit = false;
						button.setSelection(true);
					} else {
			            for (final Control control: parent.getChildren()) {
			            	if (button == control) {
			            		button.setSelection(true);
			                    presentation.resetInput(devices);
			            	} else {
			            		((Button)control).setSelection(false);
			            	}
			            }
					}
				
				}
            });
        }
    }
}
