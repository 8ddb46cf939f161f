// Stand-in for the Adobe AIR runtime's Java API: thrown by the runtime when an FREObject is
// touched off its thread. This stand-in runs everything on the caller's thread.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {
}
