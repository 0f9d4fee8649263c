/*
 * Stand-in for Mule DevKit's licence validator factory, which can't be had here: every module gets
 * a validator that refuses, so the licence check stays in force.
 */
package org.mule.devkit._3._9._0.internal.lic;

import org.mule.devkit._3._9._0.internal.lic.validator.LicenseValidator;

public class LicenseValidatorFactory {
	public static LicenseValidator getValidator(String moduleName) {
		return new LicenseValidator(moduleName);
	}
}
