// Stand-in for the Adobe AIR runtime's Java API, which no registry serves: the entry point that
// the runtime loads for a native extension.
package com.adobe.fre;

public interface FREExtension {

	void initialize();

	FREContext createContext(String contextType);

	void dispose();
}
