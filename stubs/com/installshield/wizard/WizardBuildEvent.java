package com.installshield.wizard;

/**
 * Stand-in for the installer host's WizardBuildEvent, which the host hands in when it builds.
 */
public class WizardBuildEvent {
}
