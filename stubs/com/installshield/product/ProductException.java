package com.installshield.product;

/**
 * Stand-in for the installer host's ProductException, which product actions may throw.
 */
public class ProductException extends Exception {
}
