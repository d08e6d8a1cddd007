package com.installshield.product;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;

/**
 * Stand-in for the installer host's ProductAction: the host calls build when the installer is
 * built, install and uninstall for the product, and serves the two services the beans ask for.
 */
public class ProductAction extends WizardAction {

	public void build(ProductBuilderSupport builderSupport) {
	}

	public void install(ProductActionSupport productSupport) throws ProductException {
	}

	public void uninstall(ProductActionSupport productSupport) throws ProductException {
	}

	public Object getService(String name) throws ServiceException {
		if (name.equals("win32RegistryService")) {
			return new Win32RegistryService();
		}
		if (name.equals("productService")) {
			return new ProductService();
		}
		throw new ServiceException("no service " + name);
	}

	/**
	 * Prints the event's type and message to standard error.
	 */
	public void logEvent(Object source, String type, Object message) {
		System.err.println(type + ": " + message);
	}
}
