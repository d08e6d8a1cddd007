package com.installshield.product;

/**
 * Stand-in for the installer host's ProductActionSupport, which the host hands to install and
 * uninstall.
 */
public class ProductActionSupport {
}
