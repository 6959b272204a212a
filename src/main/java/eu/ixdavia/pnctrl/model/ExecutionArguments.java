package eu.ixdavia.pnctrl.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple class for holding information about the invocation
 * arguments.
 * 
 * Only paths to files are saved in the invocation arguments.
 */
public class ExecutionArguments {
	private final List<String> paths;
	
	public ExecutionArguments() {
		paths = new ArrayList<String>();
	}
	
	/**
	 * Add a file name to be associated with the list of execution arguments.
	 * The name is appended at the end of any names potentially added before.
	 * 
	 * @param path filepath to be added as execution argument
	 * */
	public void addFile(String path) {
		// Order is kept and duplicates are allowed.
		paths.add(path);
	}
	
	/**
	 * Returns the filename added at index in the list of arguments.
	 * */
	public String getFile(int idx) {
		// idx must be from 0 to fileCount() - 1, else IndexOutOfBoundsException.
		return paths.get(idx);
	}
	
	/**
	 * Return the total count of files added as arguments.
	 * */
	public int fileCount() {
		return paths.size();
	}
}
