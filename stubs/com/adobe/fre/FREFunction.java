// Stand-in for the Adobe AIR runtime's Java API (com.adobe.fre), which no registry serves.
package com.adobe.fre;

/** A function that ActionScript calls by the name it has in its context's function map. */
public interface FREFunction {
	FREObject call(FREContext context, FREObject[] args);
}
