/*
 * Stand-in for Mule DevKit's licence validator, which can't be had here: no licence is installed
 * and none can be, so every check is refused.
 */
package org.mule.devkit._3._9._0.internal.lic.validator;

public class LicenseValidator {
	private final String moduleName;

	public LicenseValidator(String moduleName) {
		this.moduleName = moduleName;
	}

	public void checkEnterpriseLicense(boolean evaluation) {
		throw new IllegalStateException("The module " + moduleName + " requires a valid Mule Enterprise licence; none is installed");
	}
}
