package eu.ixdavia.pnctrl.model;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Records which properties hold non-null values and the qualifier each was last set with.
 */
public class Filter extends DataObject {
	private final Set<Property<?>> properties = new HashSet<Property<?>>();
	private final Map<Property<?>, SetQualifier> qualifiers = new HashMap<Property<?>, SetQualifier>();
	
	/**
	 * Gets an immutable set of properties currently present in this filter.
	 * @return the properties
	 * */
	public final Set<Property<?>> getProperties() {
		return Collections.unmodifiableSet(properties);
	}
	
	/**
	 * Setting without a qualifier records PERSIST.
	 */
	@Override
	public final <T> void set(Property<T> property, T value) {
		set(property, value, SetQualifier.PERSIST);
	}
	
	public final <T> void set(Property<T> property, T value, SetQualifier qualifier) {
		// The value is stored first; a null value drops the property from the present set.
		super.set(property, value);
		
		if (value == null) {
			properties.remove(property);
		} else {
			properties.add(property);
		}
		
		// Recorded even for a null value, so getQualifier still returns it after the property is
		// cleared.
		qualifiers.put(property, qualifier);
	}
	
	/**
	 * Return {@link SetQualifier} for the property requested. If no qualifier is
	 * saved for the property {@link SetQualifier#TEMPORARY} is returned as default.
	 * 
	 * @param property
	 * @return the qualifier status of the property
	 * */
	public SetQualifier getQualifier(Property<?> property) {
		SetQualifier qualifier = qualifiers.get(property);
		if (qualifier == null) {
			return SetQualifier.TEMPORARY;
		}
		
		return qualifier;
	}
	
	public enum SetQualifier {
		/**
		 * Index differs from ordinal: TEMPORARY has ordinal 0 but index 1.
		 */
		TEMPORARY(1),
		PERSIST(0);
		
		private final int index;
		
		public static SetQualifier getByIndex(int index) {
			for(SetQualifier val : values()) {
				if(index == val.index) {
					return val;
				}
			}
			
			// An unknown index falls back to PERSIST, unlike getQualifier, which defaults to
			// TEMPORARY.
			return SetQualifier.PERSIST;
		}
		
		private SetQualifier(int index) {
			this.index = index;
		}
		
		/**
		 * Returns index by which this {@link SetQualifier} instance
		 * is identified.
		 * <p>
		 * This is not the same index that can be used in the call to
		 * {@link Enum#ordinal()} method
		 *  
		 * @return index of the qualifier
		 * */
		public int getIndex() {
			return index;
		}
		
		@Override
		public String toString() {
			switch (this) {
			case PERSIST:
				return Messages.getString("Filter.0"); //$NON-NLS-1$
			case TEMPORARY:
				return Messages.getString("Filter.1"); //$NON-NLS-1$
			default:
				return super.toString();
			}
		}
	}
}
