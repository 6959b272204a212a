/*
 * Stand-in: a small replacement of jNetPcap 1.x's PcapBpfProgram, holding a pcap4j filter program.
 */
package org.jnetpcap;

import org.pcap4j.core.BpfProgram;

public class PcapBpfProgram {

	BpfProgram program;
}
