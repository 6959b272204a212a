/*
 * Shows the wizard's batch requests in a checkable SWT table and lets the user edit the cells in
 * place. Each request gets one row, with columns for target, station name, IP address, subnet mask
 * and gateway. onOpen rebuilds the rows from the wizard's entries. A click on a cell opens a Text
 * editor, and committing it runs validateSet, which checks the text, writes it into the matching
 * request's Filter and only then updates the cell. After every edit or check toggle,
 * checkForRepetitions decides whether the page is complete, and getXMLText turns the checked rows
 * into a request XML document.
 */
package eu.ixdavia.pnctrl.gui.handlers;

import eu.ixdavia.pnctrl.model.Address;
import eu.ixdavia.pnctrl.model.BatchRequest;
import eu.ixdavia.pnctrl.model.Device;
import eu.ixdavia.pnctrl.model.Filter;
import eu.ixdavia.pnctrl.model.IPParameters;
import eu.ixdavia.pnctrl.model.NamesPatternValidator;
import eu.ixdavia.pnctrl.model.PatternMatch;
import eu.ixdavia.pnctrl.model.PatternValidator;

import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page of {@link BatchRequestWizard} for editing the requests.
 *  
 */
public final class EditRequestsWizardPage extends WizardPage {


	/**
	 * Validator for station names; a non-zero code in its PatternMatch result means the name is
	 * rejected.
	 */
	private static final PatternValidator NAME_VALIDATOR = new NamesPatternValidator(NamesPatternValidator.Type.NAME_OF_STATION);
	private static final Address		  NULLIP      = 
			new Address(Address.AddressType.IP4, new byte[]{0,0,0,0});
	
	/**
	 * Created in createControl; onOpen, createItems and the checks all read it, so they must not
	 * run before the control exists.
	 */
	private Table table;
	
	/**
	 * Standard constructor.
	 */
    protected EditRequestsWizardPage() {
		super(Messages.editRequestsWP0);
	}

    @Override
    public void createControl(Composite parent) {
        // The page starts complete; createItems and each committed edit recompute completeness
        // from checkForRepetitions.
        setPageComplete(true);
       
        setTitle(Messages.editRequestsWP1);
        setMessage(Messages.editRequestsWP2 + Messages.editRequestsWP3);
        
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new FillLayout());
       
        // CHECK gives each row a box that marks it for export; only checked rows are compared for
        // duplicates and written by getXMLText.
        table = new Table(composite, SWT.CHECK | 
        		                   SWT.FULL_SELECTION |
        		                   SWT.HIDE_SELECTION );
        table.setHeaderVisible(true);
        table.setLinesVisible(true);
        // Fires on row selection and on check-box toggles, so unchecking one of two duplicate rows
        // can make the page complete again.
        table.addSelectionListener(new SelectionAdapter(){
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		setPageComplete(checkForRepetitions());
        	}
        });
        {
        	TableColumn colAddr = new TableColumn(table, SWT.NONE);
        	colAddr.setText(Messages.editRequestsWP4);
        	colAddr.setWidth(60);
        	TableColumn colName = new TableColumn(table, SWT.NONE);
        	colName.setText(Messages.editRequestsWP5);
        	colName.setWidth(100);
        	TableColumn colIP   = new TableColumn(table, SWT.NONE);
        	colIP.setText(Messages.editRequestsWP6);
        	colIP.setWidth(60);
        	TableColumn colMask = new TableColumn(table, SWT.NONE);
        	colMask.setText(Messages.editRequestsWP7);
        	colMask.setWidth(60);
        	TableColumn colGate = new TableColumn(table, SWT.NONE);
        	colGate.setText(Messages.editRequestsWP8);
        	colGate.setWidth(60);
        }
        
        // One shared editor places the temporary Text control over whichever cell was clicked.
        final TableEditor textEditor = new TableEditor(table);
        textEditor.horizontalAlignment = SWT.LEFT;
        textEditor.grabHorizontal = true;
        textEditor.minimumWidth = 50;
        
        /*Used for editing of cells.*/
        table.addListener(SWT.MouseDown, new Listener() {
            public void handleEvent(Event event) {
              // Finds the clicked cell by scanning rows from the first visible one and testing
              // every column's bounds; the scan stops at the first row with no cell inside the
              // client area, because rows below it are out of view.
              Rectangle clientArea = table.getClientArea();
              Point pt = new Point(event.x, event.y);
              int index = table.getTopIndex();
              while (index < table.getItemCount()) {
                boolean visible = false;
                final TableItem item = table.getItem(index);
                for (int col = 0; col < table.getColumnCount(); col++) {
                  Rectangle rect = item.getBounds(col);
                  // A hit opens an editor even on the target column, but validateSet ignores
                  // column 0, so text typed there is dropped on commit.
                  if (rect.contains(pt)) {
                      final int   column = col;
                      final int   row    = index;
                      final Text  text = new Text(table, SWT.NONE);
                      Listener textListener = new Listener() {
                          @Override
						public void handleEvent(final Event e) {
                            // Focus loss commits the edit; Return commits and then falls into the
                            // Escape case, which only closes the editor, so Escape discards the
                            // typed text. Setting doit to false consumes the key instead of
                            // letting it traverse; other traversals return and leave the editor
                            // open.
                            switch(e.type) {
                            case SWT.FocusOut:
                            	validateSet(item, column, row, text.getText());
                            	text.dispose();
                              break;
                            case SWT.Traverse:
                              switch (e.detail) {
                                case SWT.TRAVERSE_RETURN:
                                	validateSet(item, column, row, text.getText());
                                //FALL THROUGH
                                case SWT.TRAVERSE_ESCAPE:
                                  text.dispose();
                                  e.doit = false;
                                  break;
                                default:
                                	return;
                              }
                              break;
                            default:
                            	break;
                            }
                          }
                      };
                      text.addListener(SWT.FocusOut, textListener);
                      text.addListener(SWT.Traverse, textListener);
                      // The editor is filled with the cell's current text and fully selected, so
                      // typing replaces it.
                      textEditor.setEditor(text, item, col);
                      text.setText(item.getText(col));
                      text.selectAll();
                      text.setFocus();
                      // Only one cell can contain the point, so the scan ends at the first hit.
                      return;
                  }
                  // Records whether any part of this row is on screen, which decides whether to
                  // keep scanning the rows below it.
                  if (!visible && rect.intersects(clientArea)) {
                    visible = true;
                  }
                }
                if (!visible) return;
                index++;
              }
            }
          });
        setControl(composite);
    }
    
    /**
     * Discards all rows and rebuilds them from the wizard's current entries, so every check box is
     * set back to checked. Values stored by validateSet survive because they live in the requests,
     * and column widths are then packed to the new contents.
     */
    protected void onOpen() {
    	//make sure everything is clean
    	TableItem[] items = table.getItems();
    	for(final TableItem i:items)
    		i.dispose();
    	//generate new items
    	createItems(table);
    	//set nice column widths
    	for(final TableColumn t:table.getColumns())
    		t.pack();
    }
    
	/**
	 * preparePageThree is called every time the next page is requested, before the superclass
	 * resolves and returns it.
	 */
	@Override
	public IWizardPage getNextPage() {
		//prepares the next wizard page.
		((BatchRequestWizard)this.getWizard()).preparePageThree();
		
		return super.getNextPage();
	}

	/**
     * Creates entries in given table.
     * @param table Table where the items are created.
     */
    private void createItems(final Table table){
    	//get entries
    	final List<BatchRequest.Request> ItemsToRequest =
    			((BatchRequestWizard)this.getWizard()).getEntries();
    	// Every request gets a row, even one whose Filter is null; that row stays blank and
    	// unchecked, so row indices keep matching the entry indices used by validateSet and
    	// getXMLText.
    	TableItem item;
    	//iterate over the entries...
    	for(final BatchRequest.Request request:ItemsToRequest){
    		item = new TableItem(table, SWT.NONE);
    		Filter filter = request.getRequest();
    		if(filter == null)
    			continue;
    		// A missing name or missing IP parameters become empty cells, while the target cell is
    		// always filled from the request.
    		String name   = ((String)filter.get(Device.STATIONNAME));
    		IPParameters ip = ((IPParameters)filter.get(Device.IPPARAM));
    		//Just fill the information in the item.
    		item.setChecked(true);
    		item.setText(new String[] { request.getTarget().toString(), 
    				(name == null? "" : name),
    				(ip == null? "" : ip.getAddress().toString()) ,
    				(ip == null? "" : ip.getSubnetMask().toString()) ,
    				(ip == null? "" : ip.getDefaultGateway().toString()) });
    	}
    	// Rows start checked, so duplicates among freshly loaded entries are reported at once.
    	setPageComplete(checkForRepetitions());
    }
    
    
    /**
     * Check validity of set value and place it to current {@link BatchRequest.Request}.
     * @param item item to be set.
     * @param column column whose field has to be set.
     * @param row row whose field has to be set.
     * @param text desired text.
     */
    private void validateSet(final TableItem item, final int column, int row, String text){
    	//turn off error messages.
    	setErrorMessage(null);
    	//Get the information from the wizard
    	List<BatchRequest.Request> requests = ((BatchRequestWizard)this.getWizard()).getEntries();
    	// The error line is cleared first so an old message does not outlive a valid edit. The row
    	// index picks the request directly, which relies on the rows being in entry order, and a
    	// row whose request has no Filter is left unchanged.
    	Filter request = requests.get(row).getRequest();
    	if(request == null)
    		return;
    	switch(column){
    	case 0://Target column is not editable.
    		return;
    	case 1://Table column for name.
    		// Empty text skips validation and stores an empty name; a rejected name has already
    		// set the page error, and the cell keeps its old text.
    		if(!text.isEmpty() && !checkStationName(text)){
    			return;
    		} else {
    			request.set(Device.STATIONNAME, text);
    		}
    		break;
    	case 2:
    		if(!text.isEmpty() && !checkIP(text)){
    			return;
    		} else {
    			IPParameters old = ((IPParameters)request.get(Device.IPPARAM));
    			try {
    				request.set(Device.IPPARAM, new IPParameters(Address.fromString(Address.AddressType.IP4, text), 
    					                                         old == null? NULLIP:old.getSubnetMask(), 
    					                                         old == null? NULLIP:old.getDefaultGateway()));
				} catch (Address.AddressFormatException exc) {
					exc.printStackTrace();
					setErrorMessage(Messages.editRequestsWP15 + Messages.editRequestsWP16);
					return;
				}
    		}
    		break;
    	case 3:
    		// Same as the address column, but the typed text replaces the subnet mask.
    		if(!text.isEmpty() && !checkIP(text)){
    			return;
    		}else {
    			IPParameters old = ((IPParameters)request.get(Device.IPPARAM));
    			try {
    				request.set(Device.IPPARAM, new IPParameters(old == null? NULLIP:old.getAddress(), 
    					                                         Address.fromString(Address.AddressType.IP4, text), 
    					                                         old == null? NULLIP:old.getDefaultGateway()));
				} catch (Address.AddressFormatException exc) {
					exc.printStackTrace();
					setErrorMessage(Messages.editRequestsWP15 + Messages.editRequestsWP16);
					return;
				}
    		}
    		break;
    	case 4:
    		// Same again, with the typed text replacing the default gateway.
    		if(!text.isEmpty() && !checkIP(text)){
    			return;
    		}else {
    			IPParameters old = ((IPParameters)request.get(Device.IPPARAM));
    			try {
    				request.set(Device.IPPARAM, new IPParameters(old == null? NULLIP:old.getAddress(), 
    					                                         old == null? NULLIP:old.getSubnetMask(), 
    					                                   	     Address.fromString(Address.AddressType.IP4, text)));
				} catch (Address.AddressFormatException exc) {
					exc.printStackTrace();
					setErrorMessage(Messages.editRequestsWP15 + Messages.editRequestsWP16);
					return;
				}
    		}
    		break;
    	default:
    		break;
    	}
    	// The cell changes only after the request was updated, so table and model agree; the
    	// duplicate check then refreshes completeness and the error line.
    	item.setText(column, text);
    	setPageComplete(checkForRepetitions());
    }
    
    /**
     * Validates given name and shows required error if wrong.
     * @param name inserted name.
     * @return <code>true</code> if name is OK. Otherwise <code>false</code>
     */
    private boolean checkStationName(String name){
    	// Any non-zero code counts as a failure, and its message becomes the page error.
    	PatternMatch match = NAME_VALIDATOR.check(name);
    	if(match.getCode() != 0)
    		{ setErrorMessage(match.getMessage()); return false;} else return true;
    }

    /**
     * Validates given IP and shows required error if wrong.
     * @param text inserted IP.
     * @return <code>true</code> if IP is OK. Otherwise <code>false</code>
     */
    private boolean checkIP(String text){
    	String ips[];
    	// Accepts text with exactly four dot-separated parts that each parse as a base-10 int,
    	// e.g. 192.168.0.1. Text such as 192.168.0 (three parts) or 192.168.0.x fails and sets the
    	// page error. The parsed bytes are not returned, so the actual conversion happens later in
    	// Address.fromString.
    	if((ips = text.split("\\.")).length == 4){
    		byte[] bytes = new byte[4];
    		boolean allParsed = true;
    		for(int i=0; i < ips.length; i++){
    			try{
    				bytes[i] = (byte)Integer.parseInt(ips[i], 10);
    			}catch(final NumberFormatException exc){
    				allParsed = false;
    			}
    		}
    		if(allParsed)return true;
    	}
    	setErrorMessage(Messages.editRequestsWP15 + Messages.editRequestsWP16);
    	return false;
    }
    
    /**
     * Checks if there are repetitions of fields checked for import.
     * @return <code>true</code> if check was correct.
     */
    private boolean checkForRepetitions(){
    	// i and j are the 1-based row numbers of the two rows named in the duplicate messages;
    	// e.g. rows 2 and 5 both named plc1 give a message with 2, 5 and plc1.
    	int i = 0;
    	int j = 0;
    	Pattern IPisUnsetPattern = Pattern.compile("0+\\.0+\\.0+\\.0+");
    	for(TableItem item : table.getItems()){
    		i++;
    		if(!item.getChecked())
    			continue;
    		//get import data (1- name, 2- IP)
    		String toImportName = item.getText(1);
    		String toImportIP   = item.getText(2);
    		// A checked row with neither a name nor an IP has nothing to clash with; mask and
    		// gateway are never compared.
    		if(toImportName.isEmpty() && toImportIP.isEmpty())
    			continue;
    		//iterate again over all the elements in the table.
    		j=0;
    		for(TableItem otherItem : table.getItems()){
    			j++;
    			// Each pair of checked rows is visited in both orders, and the first clash found
    			// ends the check.
    			if(otherItem == item || !otherItem.getChecked())
    				continue;
    			
    			if(!toImportName.isEmpty() && 
    			   otherItem.getText(1).equals(toImportName)){
    				setErrorMessage(String.format(Messages.EditRequestsWizardPage_0, i, j, toImportName));
    				return false;
    			}
    			//0.0.0.0 IPs are not counted as repetitions
    			if(!toImportIP.isEmpty()   && 
    			   !IPisUnsetPattern.matcher(toImportIP).matches() &&
    			   otherItem.getText(2).equals(toImportIP)) {
    				setErrorMessage(String.format(Messages.EditRequestsWizardPage_1, i, j, toImportIP));
    				return false;
    			}
    		}
    	}
    	// Reaching here also clears any message left by a failed edit validation, once the table
    	// has no duplicates.
    	setErrorMessage(null);
    	return true;
    }
    
    /**
     * Generates XML text according to table contents.
     * @return XML text according to table contents. Never <code>null</code>.
     */
    public String getXMLText() {
    	// Writes a tns:request document with one tns:set per checked row that has a name or a
    	// complete address, mask and gateway triple.
    	StringBuilder builder = new StringBuilder();
    	
    	final String SET      = "\t<tns:set ";
    	final String ENDSET   = "\t</tns:set>\n";
    	
    	builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    	builder.append("<tns:request xmlns:tns=\"http://www.ixdavia.eu/pct/request\"\n");
    	builder.append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
    	builder.append("xsi:schemaLocation=\"http://www.ixdavia.eu/pct/request request.xsd \">\n");
    	List<BatchRequest.Request> requests = ((BatchRequestWizard)getWizard()).getEntries();
    	TableItem[] items = table.getItems();
    	

    	for(int i=0; i < items.length; i++){
    		TableItem item = items[i];
        	if(item.getChecked()){	
        		// A row without a name is skipped unless all three IP cells are filled, since an
        		// incomplete IP triple is never written.
        		if(item.getText(1).isEmpty() &&
        		   (item.getText(2).isEmpty() || item.getText(3).isEmpty() || item.getText(4).isEmpty()))
        			continue;
        		builder.append(SET);
        		builder.append("target=\"");
        		builder.append(item.getText(0));
        		builder.append("\">\n");
        		
        		if(!item.getText(1).isEmpty()){//Name is set.
        			builder.append("\t\t<tns:stationName>");
        			builder.append(item.getText(1));
        			builder.append("</tns:stationName>\n");
        		}
        		if(!item.getText(2).isEmpty() &&
        		   !item.getText(3).isEmpty() && 
        		   !item.getText(4).isEmpty()){
        			builder.append("\t\t<tns:IP>\n");
        			builder.append("\t\t\t<tns:address>");
        			builder.append(item.getText(2));
        			builder.append("</tns:address>\n");
        			builder.append("\t\t\t<tns:mask>");
        			builder.append(item.getText(3));
        			builder.append("</tns:mask>\n");
        			builder.append("\t\t\t<tns:gateway>");
        			builder.append(item.getText(4));
        			builder.append("</tns:gateway>\n");
        			builder.append("\t\t</tns:IP>\n");
        		}	
        		// Roles come from the request at the same index as the row, and only when its
        		// Filter holds a DEVICEROLE property; each role in the set adds one true flag
        		// inside tns:role.
        		if(i < requests.size()){
        			BatchRequest.Request req = requests.get(i);
        				Filter f;
    					if((f = req.getRequest()) != null && f.getProperties().contains(Device.DEVICEROLE)){
    						EnumSet<Device.DeviceRole> devRole = (EnumSet<Device.DeviceRole>)
    								                               f.get(Device.DEVICEROLE);
    						builder.append("\t\t<tns:role>\n");
    						if(devRole.contains(Device.DeviceRole.CONTROLLER))
    							builder.append("\t\t\t<tns:controller>true</tns:controller>\n");
    						if(devRole.contains(Device.DeviceRole.DEVICE))
    							builder.append("\t\t\t<tns:device>true</tns:device>\n");
    						if(devRole.contains(Device.DeviceRole.MULTIDEVICE))
    							builder.append("\t\t\t<tns:multidevice>true</tns:multidevice>\n");
    						if(devRole.contains(Device.DeviceRole.SUPERVISOR))
    							builder.append("\t\t\t<tns:supervisor>true</tns:supervisor>\n");
    						
    						
    						builder.append("\t\t</tns:role>\n");
    					}
    				
    			}
        		builder.append(ENDSET);
        	}
    	}
    	
    	builder.append("</tns:request>\n");
    	return builder.toString();
    }
}
