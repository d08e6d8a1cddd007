package com.installshield.product.service.product;

/**
 * Stand-in for the installer host's ProductService. A bean's property is read from the system
 * property "bean.property", as in -Dproduct.installLocation=/opt/app.
 */
public class ProductService {

	public Object getProductBeanProperty(String archive, String bean, String property) {
		return System.getProperty(bean + "." + property);
	}

	/**
	 * No product tree is known here, so every bean has no children.
	 */
	public String[] getProductBeanChildren(String archive, String bean, String[] types, Object filter) {
		return new String[0];
	}
}
