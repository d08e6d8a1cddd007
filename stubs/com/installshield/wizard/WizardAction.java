package com.installshield.wizard;

/**
 * Stand-in for the installer host's WizardAction: the host calls initializeWizardBean, then
 * execute.
 */
public class WizardAction {

	public void initializeWizardBean(WizardBeanEvent evt) {
	}

	public void execute(WizardBeanEvent evt) {
	}

	/**
	 * No host variables are known here, so the string is returned as it is.
	 */
	public String resolveString(String s) {
		return s;
	}
}
