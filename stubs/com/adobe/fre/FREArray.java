// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

import java.util.Arrays;

/** An ActionScript Array. */
public class FREArray extends FREObject {

	private final FREObject[] elements;

	private FREArray(FREObject[] elements) {
		super(null);
		this.elements = elements;
	}

	public static FREArray newArray(FREObject... elements) throws FREWrongThreadException {
		return new FREArray(elements);
	}

	public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
		return elements.length;
	}

	public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
		if (index < 0 || index >= elements.length) {
			throw new IllegalArgumentException("index " + index + " out of " + elements.length);
		}
		return elements[(int) index];
	}

	@Override
	public String toString() {
		return Arrays.toString(elements);
	}
}
