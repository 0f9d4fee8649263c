/*
 * Stand-in for the extension manager type of Mule's extensions API, which Maven Central doesn't
 * serve; Mule 3.9 names the type when it starts a context and calls none of its members here.
 */
package org.mule.extension;

public interface ExtensionManager {
}
