package com.installshield.wizard.service;

/**
 * Stand-in for the installer host's ServiceException: thrown when a service or what it is
 * asked for cannot be had.
 */
public class ServiceException extends Exception {

	public ServiceException(String message) {
		super(message);
	}
}
