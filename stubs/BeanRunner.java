import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

/**
 * Does the installer host's part, the start of this project: creates the bean BEAN, sets each
 * property=value through the bean's setter and calls it for PHASE.
 *
 * java -Djava.library.path=target -cp target/classes BeanRunner BEAN PHASE [property=value ...]
 */
public class BeanRunner {

	public static void main(String[] args) throws Exception {
		Object bean = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		for (int i = 2; i < args.length; i++) {
			String property = args[i].substring(0, args[i].indexOf("="));
			String value = args[i].substring(args[i].indexOf("=") + 1);
			String setter = "set" + property.substring(0, 1).toUpperCase() + property.substring(1);
			bean.getClass().getMethod(setter, String.class).invoke(bean, value);
		}
		String phase = args[1];
		if (phase.equals("build")) {
			ProductBuilderSupport builderSupport = new ProductBuilderSupport();
			((ProductAction)bean).build(builderSupport);
			System.out.println("required services: " + builderSupport.getRequiredServices());
		} else if (phase.equals("install")) {
			((ProductAction)bean).install(new ProductActionSupport());
		} else if (phase.equals("uninstall")) {
			((ProductAction)bean).uninstall(new ProductActionSupport());
		} else if (phase.equals("execute")) {
			WizardBeanEvent evt = new WizardBeanEvent();
			((WizardAction)bean).initializeWizardBean(evt);
			((WizardAction)bean).execute(evt);
		} else {
			System.err.println("PHASE is build, install, uninstall or execute");
		}
	}
}
