package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.app.RecentAddresses;
import eu.ixdavia.pnctrl.gui.CanvasTab;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.SearchResult;

/**
 * Performs refresh of the whole canvas.
 * Depending on the situation here are different refresh types:
 * <ul>
 * <li>{@link DeviceListRefreshType#DCP_IDENTIFY_ALL} - performs identify all scan from the current tab;</li>
 * <li>{@link DeviceListRefreshType#DCP_IDENTIFY_FILTERED} - performs filtered identify scan from the current tab;</li>
 * <li>{@link DeviceListRefreshType#ARP} - performs ARP scan by using current set of addesses;</li>
 * <li>{@link DeviceListRefreshType#DCP_ALL_PLUS_ARP} and {@link DeviceListRefreshType#DCP_FILTERED_PLUS_ARP}
 * - perform combined scan;</li>
 * </ul>
 *
 */
public class MultiProtocolDeviceListRefresh implements DeviceListRefresh {
    
    private final CanvasTab parent;

    public MultiProtocolDeviceListRefresh(CanvasTab parent) {
        this.parent = parent;
    }
    
    @Override
    public void refresh() throws DeviceListRefreshException {
        SearchResult result;
        MultiProtocolSearchHandler handler = new MultiProtocolSearchHandler();
        // The scan type comes from the tab's own search criteria and address pairs, so a refresh
        // repeats the kind of search that filled the tab.
        switch (getType()) {
            case ARP:                          
                result = handler.selfContainedScan(false, null, parent.getAddressPairs());
                break;
            case DCP_ALL_PLUS_ARP:                        
                result = handler.selfContainedScan(true, null, parent.getAddressPairs());
                break;
            case DCP_FILTERED_PLUS_ARP:
                result = handler.selfContainedScan(false, parent.getSearchCriteria(), parent.getAddressPairs());
                break;
            case DCP_IDENTIFY_ALL:
                result = handler.selfContainedScan(true, null, null);
                break;
            case DCP_IDENTIFY_FILTERED:
                result = handler.selfContainedScan(false, parent.getSearchCriteria(), null);
                break;
            default:
                result = null;
        }
        // A null result means no controller was selected or the interface has no IPv4 address. In
        // that case the tab keeps its current devices.
        if (null != result) {
            parent.set(result.getDevices());
        }               
    }

    @Override
    public CanvasTab getPresenter() {        
        return parent;
    }

    @Override
    public DeviceListRefreshType getType() {
        Filter filter = parent.getSearchCriteria();
        RecentAddresses.AddressPair[] pairs = parent.getAddressPairs();
        DeviceListRefreshType result;
        // A tab without address pairs came from DCP only. Its filter decides between identify-all
        // and filtered identify.
        if (null == pairs) { //DCP
            if (null == filter) {
                result = DeviceListRefreshType.DCP_IDENTIFY_ALL;
            } else {
                result = DeviceListRefreshType.DCP_IDENTIFY_FILTERED;
            }            
        } else {
            // A tab with address pairs counts as combined only when its result carries the
            // PROFINET property. Otherwise it is rescanned by ARP alone, even if it also holds a
            // filter.
            if (parent.get(SearchResult.Property.PROFINET) == null) { // ARP only
                result = DeviceListRefreshType.ARP;
            } else { // mixed
                if (null == filter) {
                    result = DeviceListRefreshType.DCP_ALL_PLUS_ARP;
                } else {
                    result = DeviceListRefreshType.DCP_FILTERED_PLUS_ARP;
                }
            }
        }
        return result;
    }

}
