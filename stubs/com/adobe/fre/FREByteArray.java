// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * An ActionScript ByteArray. Its bytes are read and written through getBytes between acquire and
 * release; its "length" property resizes it while it is not acquired.
 */
public class FREByteArray extends FREObject {

	private byte[] bytes = new byte[0];
	private boolean acquired = false;

	protected FREByteArray() {
		super(null);
	}

	public static FREByteArray newByteArray() throws FREWrongThreadException {
		return new FREByteArray();
	}

	public void acquire() throws FREInvalidObjectException, FREWrongThreadException {
		acquired = true;
	}

	public ByteBuffer getBytes() throws FREInvalidObjectException, FREWrongThreadException {
		if (!acquired) {
			throw new IllegalStateException("ByteArray not acquired");
		}
		return ByteBuffer.wrap(bytes);
	}

	public void release() throws FREInvalidObjectException, FREWrongThreadException {
		acquired = false;
	}

	@Override
	public void setProperty(String name, FREObject property) throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		if (!"length".equals(name)) {
			super.setProperty(name, property);
		} else if (acquired) {
			throw new IllegalStateException("ByteArray acquired");
		} else {
			bytes = Arrays.copyOf(bytes, property.getAsInt());
		}
	}

	@Override
	public FREObject getProperty(String name) throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
		return "length".equals(name) ? newObject(bytes.length) : super.getProperty(name);
	}

	@Override
	public String toString() {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
