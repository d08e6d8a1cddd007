import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;

import java.io.IOException;

/**
 * Class StartExternalProgram 
 *
 * derives from WizardAction
 * runs an external program 
 */   

public class StartExternalProgram extends WizardAction {


	// fields used in this class
	private String programName;
	private String result;
	private String errorMessage;
	

	/**
	* Runs the resolved program name as an external command
	* without waiting for it to finish.
	*/   

	public void execute(WizardBeanEvent evt) {
		  // Set this to a nonzero value to print trace output.
		  int localdebug = 0;

		try {
	    	if (localdebug!=0) System.out.println("StartExternalProgram:: execute - entering");
			String command = resolveString(getProgramName());
			if (localdebug!=0) System.out.println("execute - command <" + command + ">");

			// exec(String) splits the command on whitespace, so a path containing spaces becomes
			// separate arguments. The process is not waited for and its output is not read.
			Runtime.getRuntime().exec(command);

			if (localdebug!=0) System.out.println("execute - back from getRuntime().exec()");

		} catch (IOException e) { System.out.println(e); errorMessage = errorMessage + e.getMessage(); };

	}


	/**
	*
	* getErrorMessage
	* @return error message
	*/
	public String getErrorMessage() {
		return errorMessage;
	}

	  /**
	   * getProgramName
	   * @return fully pathed file name
	   */
	  public String getProgramName() {
	    return programName;
	  }

	/**
	* getResults
	* currently not used
	* @return result
	*/
	public String getResult() {
		return result;  
	}

 	/**
 	* initializeWizardBean
 	* @param evt WizardBeanEvent
 	*/
	public void initializeWizardBean( WizardBeanEvent evt ) {

		result = "";	
		// errorMessage starts with this prefix, and result starts empty.
		errorMessage = "ERROR: ";
	}

	  /**
	   * setProgramName
	   * set the program name field
	   * @param name program name
	   */
  	public void setProgramName( String name ) {
        programName = name;
  	}

}
