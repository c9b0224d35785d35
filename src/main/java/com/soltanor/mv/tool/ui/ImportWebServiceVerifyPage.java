/*
 * Checks each web service operation chosen for import against its MV database and lists the
 * results in a read-only text area. The verify button and refresh() both call verifyServicesCmd,
 * which runs verifyServices on a worker thread inside a progress dialog. The worker never touches
 * widgets: it puts each message into a blocking queue, and the UI thread drains that queue into
 * the text area once the dialog returns. For each operation it checks connect and logon, then
 * either asks the utility to list the AQL columns or checks that the cataloged subroutine exists,
 * has precision 4 and has the same argument count. The failures are summed into
 * operationErrorCount; isValid holds only when that sum is 0, and setChanged resets it to -1 so
 * the page stays invalid until the next run.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.dataobjects.AqlDescriptor;
import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.OutputDescriptor;
import com.soltanor.mv.tool.dataobjects.SelectionDescriptor;
import com.soltanor.mv.tool.dataobjects.SortDescriptor;
import com.soltanor.mv.tool.dataobjects.SubroutineDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.dataobjects.types.OperationType;
import com.soltanor.mv.tool.utilities.TLUtil;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.xml.xquery.XQException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

public class ImportWebServiceVerifyPage extends WizardPage {
	
	/**
	 * Each page instance has its own map. Each decorated control maps to one error
	 * decoration.
	 */
	private HashMap<Control,ControlDecoration> decoratorMap = new HashMap<Control,ControlDecoration>();
	
	private Text 					filePath;
	private StyledText     			messages;
	private Button					verifyButton;
	private ImportWebServiceWizard 	parentWiz;
	/**
	 * Shared by the three msg overloads, which clear it on each call and queue a String copy, so
	 * one message never carries text from the one before.
	 */
	private final StringBuilder 	msgBuffer = new StringBuilder();
	/**
	 * -1 means "not verified yet". isValid is false for -1 and for any positive count, so only a
	 * finished run with no failures makes the page valid.
	 */
	private int 					operationErrorCount = -1;
	/**
	 * Set by setChanged and cleared by verifyServices. verifyServicesCmd always passes all=true,
	 * so the verification runs whatever this flag holds.
	 */
	private boolean 				changed = false;
	/**
	 * Hands messages from the progress dialog's worker thread to the UI thread. The queue is
	 * unbounded, so put never waits for space.
	 */
	private final BlockingQueue<String>    msgQueue = new LinkedBlockingQueue<String>();
	private WebServiceProviderDescriptor    provider;
	private final TLUtil			tlUtil = TLUtil.getInstance();
	/**
	 * Looked up once in init and used only for the connect and logon checks. The list of
	 * operations is fetched again from the wizard on each run.
	 */
	private ImportWebServiceOperationsPage importWebServiceOperationsPage;
	
	/**
	 * Uses the default page title and description messages.
	 */
	public ImportWebServiceVerifyPage(Wizard wizard) {
		super(Messages.ExportService_Page_Title);
		setDescription(Messages.ImportService_VerifyPage_Description);
		init(wizard);
	}
	
	/**
	  * Constructor
	  * 
	  * @param wizard
	  *            the wizard that contains this page
	  * @param pageName
	  *            the name of the page
	  * @param description
	  *            wizard description
	  */
    public ImportWebServiceVerifyPage(Wizard wizard,String pageName, String description) {
        super(pageName);
        setDescription(description);
        init(wizard);
    }
    
    /**
     * The cast throws ClassCastException unless the wizard is an ImportWebServiceWizard. The
     * provider and the operations page are captured here once, so this page keeps these references
     * even if the wizard later replaces them.
     */
    private void init(Wizard wizard) {
        // set the parent to the wizard that contains this page
        parentWiz = (ImportWebServiceWizard) wizard;
    	provider = parentWiz.getProvider();
        // set the page title
        setTitle("");
        // set the flag to show this page is not complete
        setPageComplete(false);
        importWebServiceOperationsPage = parentWiz.getOperationsPage();
    }
	
	/**
     * Creates the internal GUI control.
     */
    public void createControl(Composite parent) {
    	
    	Composite container = new Composite(parent, SWT.NONE);
        
     // set this control as the composite container
        setControl(container);
    	
        // set the layout for the container
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(container);
        
        Group grp = new Group(container, SWT.NONE);
        grp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        grp.setText(Messages.ImportService_Location);
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(grp);
        // In paste mode filePath is never created. refresh() makes the same check before using it,
        // because the field stays null in that mode.
        if (parentWiz.isPaste() == false) {
	        filePath = new Text(grp, SWT.NONE);
	        filePath.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	        filePath.setText(parentWiz.getFilePage().getFilePath());
	        filePath.setEnabled(false);
	        // The error decoration starts hidden and is kept in decoratorMap under its control.
	        createControlDecoration(filePath);
        }
        
        GridData fillAll = new GridData(GridData.FILL_BOTH);
        
        Group messageGroup = new Group(container, SWT.NONE);
        messageGroup.setLayoutData(fillAll);
        messageGroup.setText(Messages.ImportService_Message);
        GridLayoutFactory.swtDefaults().numColumns(2).spacing(10, 5).generateLayout(messageGroup);
        GridData fillAll2 = new GridData(GridData.FILL_HORIZONTAL);
        fillAll2.heightHint = 300;
        // Enabled but not editable, so users can scroll and select the results but cannot type
        // into them.
        messages = new StyledText(messageGroup, SWT.V_SCROLL);
        messages.setLayoutData(fillAll2);
        StringBuilder text = new StringBuilder();
        messages.setText(text.toString());
        messages.setEnabled(true);
        messages.setEditable(false);
        
        // add the verify button
        Group verifyButtonGroup = new Group(container, SWT.NONE);
        verifyButtonGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(0, 5).generateLayout(verifyButtonGroup);
		verifyButton = new Button(verifyButtonGroup, SWT.PUSH);
		verifyButton.setText(Messages.ImportService_Verify_Services);
		verifyButton.setLayoutData(new GridData(SWT.LEFT));
		verifyButton.setSize(150, 30);
		
		// wire the verifyButton to do the processing
		verifyButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				verifyServicesCmd();
			}
		});
    }
    
    private void createControlDecoration(Control control) {

        ControlDecoration decorator = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
        decorator.setImage(FieldDecorationRegistry.getDefault().
                        getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
        decorator.hide();

        decoratorMap.put(control, decorator);
         
    }
    
    /**
     * Copies the file page's current path into the field, then re-verifies everything.
     */
    public void refresh() {
    	if (parentWiz.isPaste() == false) {
    		filePath.setText(parentWiz.getFilePage().getFilePath());
    	}
    	verifyServicesCmd();
    }
    
    public boolean isValid() {
    	if (operationErrorCount == 0) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Resetting the count to -1 makes isValid false. updateButtons then lets the wizard container
     * re-read the page state, so the user cannot move on until verification runs again.
     */
    public void setChanged(boolean changed) {
    	this.changed = changed;
		operationErrorCount = -1;
		getWizard().getContainer().updateButtons();
    }
    
    /**
     * Clears the old text and any queued messages first, so the drain below only shows output from
     * this run.
     */
    private void verifyServicesCmd() {
    	messages.setText("");
    	msgQueue.clear();

    	ProgressMonitorDialog pmDialog = new ProgressMonitorDialog(getShell());

    	try {
    		// fork=true runs the work off the UI thread, and cancelable=false means the user
    		// cannot stop it. run returns only after the worker ends, so the drain below sees
    		// every message.
    		pmDialog.run(true, false, new IRunnableWithProgress() {
    		   public void run(IProgressMonitor monitor) {
    			  verifyServices(monitor, true);
    		      // Fills the bar after the per-operation worked(1) calls made inside
    		      // verifyServices.
    		      monitor.worked(9999);
    		      monitor.done();
    		   }
    		});
    	} catch(Exception e) {
    		// An exception thrown by the worker arrives here, wrapped by the dialog. The drain
    		// still follows and shows whatever was queued before the failure; with no "done"
    		// marker, poll() returning null ends it.
    		MessageDialog.openError(getShell(), Messages.Error, e.getMessage());
    	}
    	
    	boolean done = false;
		// Drains what the worker queued, in order, until the "done" marker or an empty queue. verifyServices always
		// queues that marker last. A real message whose text is exactly "done" would also end the
		// drain.
		do {
			String s = msgQueue.poll();
			if (s == null || s.equals("done")) {
				done = true;
			} else {
				setMessages(s);
			}
		} while (!done);
    	
    	// Fires for -1 as well as for real failures.
    	if (operationErrorCount != 0) {
        	MessageDialog.openError(getShell(), Messages.Error, "Please correct the service operation errors before continuing.");
    	}

        getWizard().getContainer().updateButtons();
    }
    
    private void setMessages(String text) {
		// Each message starts on a new line, so the text area always begins with an empty first
		// line.
		messages.setText(messages.getText() + '\n' + text);
    }

	/**
	 * Runs on the worker thread and reports only through msg(...), never by touching widgets.
	 */
	private void verifyServices(IProgressMonitor monitor, boolean all) {
		if (all || changed) {
			changed = false;
			List<WebServiceOperationDescriptor> operations = parentWiz.getOperationsPage().getOperations();
			// One work unit per operation, to match the monitor.worked(1) call at the end of each
			// pass.
			if (monitor != null) monitor.beginTask(Messages.ImportService_Verifying_Services, operations.size());
			// Reset before the loop so the sum counts only this run.
			operationErrorCount = 0;
			int count = 0;
			for (WebServiceOperationDescriptor operation : operations) { 
				msg(operation);
				int operationError = 0;
				MvConnectionDescriptor conDesc = operation.getMvConnection();
	    		msg("connecting to host "+ conDesc.getHost() +" port "+ conDesc.getPort() 
	    				+" user "+ conDesc.getUser() +" account "+ operation.getMvAccount());
				// Both checks always run, even after a failed connect, and their results decide
				// which failure message is shown.
				boolean connected = importWebServiceOperationsPage.canConnect(operation);
				boolean logon = importWebServiceOperationsPage.canLogon(operation);
				if (connected && logon) {
					if (operation.getOperationType() == OperationType.AQL) {
						// -- Begin Verifying Catalog ADI Exists -----------------------------------------------------------
					    StringBuilder colNames = new StringBuilder();
			    		AqlDescriptor aqlDesc = operation.getAql();
			    		// Example: selections A and B, sort C and output D give ("A","B","C","D").
			    		// A comma goes in only once something follows "(", no entries give "()",
			    		// and a column listed in several groups appears more than once.
			    		colNames.append("("); // all col names in one statement: ("col1","col2", ..., "colx")
			            for (int i=0; i < aqlDesc.getSelectionCount(); i++) {
			            	SelectionDescriptor colDesc = aqlDesc.getSelection(i);
			        		if (colNames.length() > 1) {
			        			colNames.append(",");
			        		}
			        		colNames.append("\"");
			        		colNames.append(colDesc.getAttributeName());
			        		colNames.append("\"");
			            }
			            for (int i=0; i < aqlDesc.getSortCount(); i++) {
			            	SortDescriptor colDesc = aqlDesc.getSort(i);
			        		if (colNames.length() > 1) {
			        			colNames.append(",");
			        		}
			        		colNames.append("\"");
			        		colNames.append(colDesc.getAttributeName());
			        		colNames.append("\"");
			            }
			            for (int i=0; i < aqlDesc.getOutputCount(); i++) {
			            	OutputDescriptor colDesc = aqlDesc.getOutput(i);
			        		if (colNames.length() > 1) {
			        			colNames.append(",");
			        		}
			        		colNames.append("\"");
			        		colNames.append(colDesc.getAttributeName());
			        		colNames.append("\"");
			            }
			    		colNames.append(")");
			        	String data;
						try {
							data = tlUtil.listADIs(provider, conDesc, operation, aqlDesc, colNames.toString());
						} catch (XQException e) {
							data = "Error: "+ e.getLocalizedMessage();
						}
						// Errors from the utility and from the caught exception both carry the
						// "Error: " prefix, so one test covers both.
						if (data.startsWith("Error: ")) {
							msg(data);
							operationError++;
						}
						
					} else if (operation.getOperationType() == OperationType.SUB) {
						// -- Begin Verify Subroutine Exists ---------------------------------------------------------------
						SubroutineDescriptor subDesc = operation.getSubroutine();
						boolean skipNextTest = false;
						String subName = subDesc.getName();
			        	String data;
						try {
							data = tlUtil.getSubInfo(provider, conDesc, operation, subName);
						} catch (XQException e) {
							data = "Error: "+ e.getLocalizedMessage();
						}
		        		// A reply shorter than two characters is taken to mean the subroutine is
		        		// not cataloged in the account.
		        		if (data.length() < 2) {
							msg("subroutine "+ subName +" not found in "+ operation.getMvAccount() +" account.");
							operationError++;
							skipNextTest = true;
		        		} else if (data.startsWith("Error: ")) {
							msg(data);
							operationError++;
							skipNextTest = true;
		        		}
		        		// -- Begin Verify subroutine precision and argument count ---------------------------------------
		        		if (skipNextTest == false) {
			        		// The reply must be two space-separated numbers. For example, "4 3"
			        		// passes the precision check and then compares 3 with the imported
			        		// argument count. A non-numeric part makes parseInt throw
			        		// NumberFormatException, which ends the worker, and the error dialog
			        		// then shows it.
			        		String[] list = data.split(" ");
			        		if (list.length != 2) {
								msg("subroutine "+ subName +" unable to determine precision and argument count");
								operationError++;
								skipNextTest = true;
			        		} else {
			        			if (Integer.parseInt(list[0]) != 4) {
									msg("subroutine "+ subName +" precision must be 4");
									operationError++;
									skipNextTest = true;
			        			} else {
			        				int catSubArgCount = Integer.parseInt(list[1]);
			        				if (catSubArgCount != subDesc.getArgumentCount()) {
										msg("subroutine "+ subName +" argument count is different than the currently cataloged subroutine");
										msg("Existing subroutine has "+ catSubArgCount +" arguments, imported subroutine has "+ subDesc.getArgumentCount() +" arguments.");
										operationError++;
										skipNextTest = true;
			        				}
			        			}
			        		}
		        		}
					}
					
				} else {
					// A failed connect or a failed logon each count as one error for the
					// operation.
					if (!connected) {
						msg("Provider "+ provider.getName() +" was unable to connect to MV database on "+ conDesc.getHost() +" "+ conDesc.getPort() +" "+ operation.getMvAccount());
					} else {
						msg("Provider "+ provider.getName() +" was unable to logon to MV database on "+ conDesc.getHost() +" "+ conDesc.getPort() +" "+ operation.getMvAccount());
					}
					operationError++;
				}
				
				if (monitor != null) {
					count++;
					monitor.worked(1);
				}
				// Each branch adds at most one error, so the total equals the number of operations
				// that failed.
				operationErrorCount = operationErrorCount + operationError; 
				
			} // end for loop
			
			if (operationErrorCount == 0) {
				// "\n" plus the newline that setMessages adds leaves a gap before the summary
				// line.
				msg("\n");
				msg("Operations verified, no errors found.");
			} else {
				msg("\n");
				msg("Please correct these errors before proceeding with the import.");
			}
		}
		// Queued on every call, even when nothing was checked, so the UI-thread drain always has a
		// point at which to stop.
		msg("done");
    }
	
	/**
	 * Header that starts each operation's block in the output. Its leading newline separates it
	 * from the block before it.
	 */
	private void msg(WebServiceOperationDescriptor operation) {
		msgBuffer.setLength(0);
		msgBuffer.append("\n======= verify service: "+ operation.getServiceName());
		msgBuffer.append(" operation: "+ operation.getName());
		msgBuffer.append(" =======");
		try {
			// If the thread is interrupted, the stack trace is printed and the message is lost.
			msgQueue.put(msgBuffer.toString());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Adds the service and operation names in front of the given text.
	 */
	private void msg(WebServiceOperationDescriptor operation, String text) {	
		msgBuffer.setLength(0);
		msgBuffer.append("service: "+ operation.getServiceName());
		msgBuffer.append(" operation: "+ operation.getName());
		msgBuffer.append(" "+ text);
		try {
			msgQueue.put(msgBuffer.toString());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	private void msg(String text) {	
		msgBuffer.setLength(0);
		msgBuffer.append(text);
		try {
			msgQueue.put(msgBuffer.toString());
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
    
}
