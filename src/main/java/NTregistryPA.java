/*
 * Applies a single registry change on install, chosen by a case-insensitive match of exeAction,
 * and on uninstall deletes the key named by registryKey. install first gets the registry service
 * and resolves registryKey, then runs one branch: edit the CLASSPATH environment value, set or
 * delete a value, create or delete a key, or read a path (WASpath, HTTPpath) through the native
 * helpers. Those helpers split backtick-separated results into the shared field e. Each branch
 * except the read paths parses registryKey itself by splitting at the last backslash into a parent
 * path and a final name, and some branches overwrite registryKey as they go.
 */
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.platform.win32.Win32RegistryService;
import com.installshield.wizard.service.ServiceException;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Runs one registry action chosen by exeAction against hive 4, using registryKey as its argument.
 * On uninstall it deletes registryKey itself, unless exeAction only read it (WASpath, HTTPpath).
 */
public class NTregistryPA extends ProductAction {

final static String HKLM    = "HKEY_LOCAL_MACHINE";
final static String WAS_STRING       = "WASfiles";
final static String HTTP_STRING      = "IBMHTTPfiles";
/**
 * Split at its last backslash, this gives the key path ending in Environment and the value name
 * CLASSPATH.
 */
final static String NTREG_CLASSPATH  = "SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment\\CLASSPATH";


/**
 * The format of registryKey depends on exeAction: "pre:name" or "other:name" for CLASSPATH,
 * "path\name=data" for SETvalue, and "parent\child" for the rest. If exeAction matches no branch,
 * install does nothing.
 */
public String registryKey = "", exeAction = "";
/**
 * Set by getEnumeration and getValue. It keeps its previous value, null at first, when registryKey
 * is empty.
 */
private Enumeration e;
private Win32RegistryService Win32RegService;

private boolean debug = false;

static {
	// Runs once when the class loads. If the library cannot be loaded, an UnsatisfiedLinkError is
	// thrown and the class cannot be used.
	System.loadLibrary("NTregistryPA");
}

public void build(ProductBuilderSupport builderSupport) {
	// Declares the service that install and uninstall later look up by the same name.
	builderSupport.putRequiredService("win32RegistryService");
}

// Delete a key

private native boolean deleteRegKeyWin(int hkey,
                                       String subkey,
                                       String value) ;

// Delete a value
private native boolean deleteRegKeyValueWin(int hkey,
                                            String subkey,
                                            String value);

// get Enumeration if value detected return just value
public void getEnumeration() {
	// The native result is split at backticks, and StringTokenizer drops empty tokens, so "a``b"
	// yields just a and b.
	if (!registryKey.equals("")) {
		Vector v = new Vector();
		String Enumkey = getRegKeyEnumerateWin(4, registryKey);
		StringTokenizer st = new StringTokenizer(Enumkey, "`");
    	while (st.hasMoreTokens()) {
    		v.addElement(st.nextToken());
    	}
		e = v.elements();
	}
}

public String getExeAction() {
	return exeAction;
}
public String getRegistryKey() {
	return registryKey;
}

// Enumerate keys

private native String getRegKeyEnumerateWin(int hkey,
                                            String subkey);
// Query a string
private native String getRegKeyValueWin(int hkey,
                                        String subkey,
                                        String value);


// get value

public void getValue() {
	if (!registryKey.equals("")) {
		Vector v = new Vector();
		// "SOFTWARE\X\6.0\APPSERVER_ROOT" splits into subkey "SOFTWARE\X\6.0" and value
		// "APPSERVER_ROOT". A key with no backslash makes substring(0, -1) throw
		// StringIndexOutOfBoundsException.
		String subkey = registryKey.substring(0, registryKey.lastIndexOf("\\")) ;
		String value =  registryKey.substring(registryKey.lastIndexOf("\\")+1)  ;
		String valKey = getRegKeyValueWin(4, subkey, value) ;
		StringTokenizer st = new StringTokenizer(valKey, "`");
    	while (st.hasMoreTokens()) {
    		v.addElement(st.nextToken());
    	}
		e = v.elements();
	}
}


public void install(ProductActionSupport productSupport) {

    try {
		// A lookup failure is only printed, and the method carries on with whatever
		// Win32RegService held before.
		Win32RegService = (Win32RegistryService)getService("win32RegistryService");
	}
	catch (ServiceException se) {
		System.out.println("Unable to open Win32RegistryService, exception=" + se);
	}

    // Resolve any registry key values
  	registryKey = resolveString(registryKey);


    // Every matching branch returns, so only the first matching action runs.
    if (exeAction.equalsIgnoreCase("FEATURES")) {
       selectFeatures();
       return;
    }
    if (exeAction.equalsIgnoreCase("CLASSPATH")) {

        // Append/prepend to destination name (value)

       	// Parse out values
        String ClassPathVal = "";
        // indexOf finds the first colon, so "pre:C:\lib\a.jar;" gives position "pre" and name
        // "C:\lib\a.jar;". The drive colon stays in the name, and the trailing semicolon is
        // trimmed below.
        String ClassPathPosition = registryKey.substring(0,registryKey.indexOf(":"));
        String ClassName         = registryKey.substring(registryKey.indexOf(":")+1);
        if (ClassName.endsWith(";")) {
        	ClassName = ClassName.substring(0,ClassName.length()-1);
		}
        String ClassPathKey      = NTREG_CLASSPATH.substring(0,NTREG_CLASSPATH.lastIndexOf("\\"));
        String ClassPathLabel    = NTREG_CLASSPATH.substring(NTREG_CLASSPATH.lastIndexOf("\\")+1);

        // From here on, registryKey names the CLASSPATH value instead of the "pre:name" argument.
        registryKey = NTREG_CLASSPATH;
        try
        {
        	// If there is no value yet, ClassPathVal stays "". Prepend then writes "a.jar;" and
        	// append writes ";a.jar". A value that cannot be read is left as it is.
        	if (Win32RegService.valueExists(4,ClassPathKey,ClassPathLabel))
        		ClassPathVal = Win32RegService.getStringValue(4,ClassPathKey,ClassPathLabel,false);
        } catch(ServiceException se) {
        	logEvent(this, "err", se);
        	return;
		}

      	// The test compares whole entries case-insensitively, so the write is skipped if the
      	// entry is there already.
      	if ((";" + ClassPathVal + ";").toLowerCase().indexOf(";" + ClassName.toLowerCase() + ";") == -1)	{

            // Append/prepend to value name (ClassName)
            if (ClassPathPosition.equalsIgnoreCase("pre")) {
              // Prepending "a.jar" to "x.jar;y.jar" gives "a.jar;x.jar;y.jar". Any position other
              // than "pre", case-insensitive, appends instead.
              ClassPathVal = ClassName + ";" + ClassPathVal;
            }  else {
              if (!ClassPathVal.endsWith(";")) ClassPathVal = ClassPathVal + ";";
              ClassPathVal = ClassPathVal + ClassName;
            }
            try {
	            Win32RegService.setStringValue(4,ClassPathKey,ClassPathLabel,true,ClassPathVal);
  			}
  			catch (ServiceException se) {
  				logEvent(this, "err", se);
  			}
		}

	    return;
    }
    if (exeAction.equalsIgnoreCase("WASpath")) {
       //build value string
       String MatchString = "";
       getEnumeration();
       // Only the last enumerated name is kept. For "5.0`6.0", MatchString is "6.0" and
       // registryKey becomes "<key>\6.0\APPSERVER_ROOT". With no names it stays "" and the path
       // gets an empty segment.
       while (e.hasMoreElements()) {
           MatchString = e.nextElement().toString();
       }
       registryKey = registryKey + "\\" + MatchString + "\\APPSERVER_ROOT";
       // The value read is left, tokenized, in e.
       getValue();
       setInstallPath(WAS_STRING);
       return;
   }
   if (exeAction.equalsIgnoreCase("HTTPpath")) {
       getEnumeration();
       // This takes the first enumerated name, where WASpath takes the last. An empty enumeration
       // makes nextElement throw NoSuchElementException.
       registryKey = registryKey + "\\" + e.nextElement() + "\\ServerRoot";
       getValue();
       setInstallPath(HTTP_STRING);
       return;
   }
   if (exeAction.equalsIgnoreCase("SETvalue")) {
	   if(debug) {
	   	System.out.println("Executing SetValue for Registry Key:\n\t "+registryKey+"\n");
	   }
       // registryKey has the form <key path>\<value name>=<value>
 	   String keywordValue  = registryKey.substring(registryKey.lastIndexOf("=")+1);
 	   // For "SOFTWARE\App\Path=C:\dir" this gives data "C:\dir", key "SOFTWARE\App" and name
 	   // "Path". The split uses the last "=", so the data cannot contain "=" but the path can. The
 	   // data has already been resolved once, together with the whole registryKey, at the start of
 	   // install.
 	   keywordValue = resolveString(keywordValue);
       registryKey = registryKey.substring(0,registryKey.lastIndexOf("="));
       String keyword      = registryKey.substring(0, registryKey.lastIndexOf("\\")) ;
       String value        = registryKey.substring(registryKey.lastIndexOf("\\")+1) ;
       keyword      = resolveString(keyword);
       value        = resolveString(value) ;
       if(debug) {
       	System.out.println("theValue = "+keywordValue+"\n");
       	System.out.println("registryKey = "+registryKey+"\n");
       	System.out.println("keyRoot = "+keyword+"\n");
       	System.out.println("valueName = "+value+"\n\n");
       }
       try {
       	Win32RegService.setStringValue(4,keyword,value,true,keywordValue);
	} catch (ServiceException se) {
		logEvent(this, "err", se);
    	}
	return;
   }

   if (exeAction.equalsIgnoreCase("DELETEvalue")) {
       // get registryKey at the parent key level
       String keyword  = registryKey.substring(0, registryKey.lastIndexOf("\\")) ;
       String value = registryKey.substring(registryKey.lastIndexOf("\\")+1)  ;
       try {
		Win32RegService.deleteValue(4,keyword,value,false);
	} catch (ServiceException se) {
    	}
       return;
   }

   if (exeAction.equalsIgnoreCase("CREATEkey")) {
       // get registryKey at the parent key level
       String keyword  = registryKey.substring(0, registryKey.lastIndexOf("\\")) ;
       String key = registryKey.substring(registryKey.lastIndexOf("\\")+1)  ;

    if (debug) {
       System.out.println("registryKey="+registryKey);
       System.out.println("Attempting to Create a Key="+keyword+" "+key);
    }
       try {
		Win32RegService.createKey(4, keyword, key);
	} catch(ServiceException w){
		logEvent(this, "err", w);
    	}

       return;
   }

   if (exeAction.equalsIgnoreCase("DELETEkey")) {
       // get registryKey at the parent key level
       String keyword  = registryKey.substring(0, registryKey.lastIndexOf("\\")) ;
       String key = registryKey.substring(registryKey.lastIndexOf("\\")+1)  ;
        try {
		// Failures are ignored, as in DELETEvalue.
		Win32RegService.deleteKey(4, keyword, key, false);
	} catch(ServiceException w){
    	}

       return;
   }

}

public void selectFeatures()
   {
       String[] features = null;
         try {
           //get a service
           ProductService productService = (ProductService)getService("productService");
           productService.getProductBeanChildren(
                "/product.xml",
                "product",
                features,
                null
       );

       } catch (ServiceException e) {
           // Lookup or query failures are printed with a stack trace and not rethrown.
           System.out.println(e.getMessage());
           e.printStackTrace();
       }
   }

public void setExeAction(String newExeAction) {
	exeAction = newExeAction;
}

public void setInstallPath(String module) {
    String installPath = "";

    try {
           //get a service
           ProductService productService = (ProductService)getService("productService");

           //get the installLocation property
           installPath = (String)productService.getProductBeanProperty(
               "/product.xml",
               "product",
               "installLocation"
           );

       } catch (ServiceException e) {
           System.out.println(e.getMessage());
           e.printStackTrace();
       }


}
public void setRegistryKey (String newRegistryKey
     )  {
   registryKey = newRegistryKey;
}

// Set a string value
private native boolean setRegKeyValueWin(int hkey,
                                         String subkey,
                                         String value ,
                                         String data);

public void uninstall(ProductActionSupport productSupport) {

    try {
		Win32RegService = (Win32RegistryService)getService("win32RegistryService");
	}
	catch (ServiceException se) {
		System.out.println("Unable to open Win32RegistryService, exception=" + se);
	}

    // Resolve any registry key values
    registryKey = resolveString(registryKey);

   try {
		// get registryKey at the parent key level
		if (!exeAction.equalsIgnoreCase("WASpath") && !exeAction.equalsIgnoreCase("HTTPpath") && Win32RegService.keyExists(4, registryKey)) {
      		String keyword  = registryKey.substring(0, registryKey.lastIndexOf("\\")) ;
			String key = registryKey.substring(registryKey.lastIndexOf("\\")+1)  ;

			// Prints the parent and the child name run together, with no separator.
			if (debug) System.out.println("Attempting to delete key : "+keyword+key+"\n");
			Win32RegService.deleteKey(4, keyword, key, false);
		}
	} catch (ServiceException se) {
		// registry errors are ignored during uninstall
    	}
	}
}
