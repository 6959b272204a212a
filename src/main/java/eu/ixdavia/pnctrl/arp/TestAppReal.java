package eu.ixdavia.pnctrl.arp;

import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.Sockets;

import java.util.List;
import java.util.Scanner;

/**
 * Launcher for real ARP scan controller
 */
public class TestAppReal {

    
    /**
     * Select an interface to listen to
     * @return pointer to selected iface object
     */
    private Iface getIface() {
        List<Iface> ifaces = Sockets.INSTANCE.getInterfaces();
        if (ifaces.isEmpty()) throw new RuntimeException("No ifaces, no fun");
        
        // The menu is shown 1-based, and the choice is converted back to a 0-based index below.
        int i = 1;
        for (Iface iface: ifaces) {
            System.out.printf("%d. %s\n", i++, iface.getDescription());
        }
        
        Scanner scanner = new Scanner(System.in);
        do {
            System.out.printf("Choose [1-%d]\n", ifaces.size());
            // Asks again until the index is in range. nextInt throws on input that is not an
            // integer.
            i = scanner.nextInt() - 1;
        } while (i < 0 || i >= ifaces.size());
        // Closing the Scanner also closes System.in.
        scanner.close();
        
        return ifaces.get(i);
    }
    
    /**
     * The main entry point.
     * @param args not used
     */
    public static void main(String[] args) {
        
        // select interface
        TestAppReal test = new TestAppReal();
        Iface iface = test.getIface();
        
        ArpController arpController = new ArpController(iface);
        
        // range of addresses to search
        IAddressRange searchCriteria = new TestAddresses();

        try {
            // 5000 ms timeout, counted by the receiver from the end of sending.
            ArpSearchResult result = arpController.scan(searchCriteria, 5000);
            System.out.println(result.toString());
        
        } catch (Iface.AddressNotAvailableException exc) {
            // Only a fixed message is printed; the exception's own text is not shown.
            System.out.println("Exception occured!");
        }
    }

}
