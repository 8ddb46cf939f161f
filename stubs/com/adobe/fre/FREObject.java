// Stand-in for the Adobe AIR runtime's Java API: an ActionScript value handed between the
// runtime and an extension. This stand-in holds the Java value itself.
package com.adobe.fre;

public class FREObject {

	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public static FREObject newObject(String value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	/**
	 * AIR's getters declare type and state exceptions; these declare none.
	 */
	public String getAsString() {
		return (String) value;
	}

	public boolean getAsBool() {
		return (Boolean) value;
	}

	/** The value as the host prints it. */
	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
