// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

/** An extension's entry class: the runtime loads it by name, initializes it and asks it for a context. */
public interface FREExtension {
	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
