package eu.ixdavia.pnctrl.arp;

import eu.ixdavia.pnctrl.sockets.Iface;
import eu.ixdavia.pnctrl.sockets.Sockets;

import java.util.List;
import java.util.Scanner;

/**
 * Launcher for dummy ARP scan controller
 */
public class TestApp {

    
    /**
     * Select interface to listen to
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
     * The main entry point. When needed, replace this method with application code. 
     * @param args not used
     */
    public static void main(String[] args) {
        
        // select interface
        TestApp test = new TestApp();
        Iface iface = test.getIface();
        
        DummyArpController arpController = new DummyArpController(iface);
        
        // range of addresses to search
        IAddressRange searchCriteria = new TestAddresses();

        // 3000 ms scan timeout over the four fixed test addresses.
        ArpSearchResult result = arpController.scan(searchCriteria, 3000);
        System.out.println(result.toString());
    }

}
