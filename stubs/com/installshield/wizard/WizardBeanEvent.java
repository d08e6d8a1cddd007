package com.installshield.wizard;

/**
 * Stand-in for the installer host's WizardBeanEvent, which the host hands to a wizard action.
 */
public class WizardBeanEvent {
}
