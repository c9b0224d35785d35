/*
 * Supplies text for an eight-column table of operations and their database connections. The
 * columns are service name, operation name, then the connection's name, user, password, host and
 * port. The last column is a status that the owning import page works out for each operation. No
 * images are shown, and other indexes give an empty string.
 */
package com.soltanor.mv.tool.provider;

import com.soltanor.mv.tool.dataobjects.MvConnectionDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceOperationDescriptor;
import com.soltanor.mv.tool.ui.ImportWebServiceOperationsPage;
import com.soltanor.mv.tool.utilities.TLUtil;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class WebServiceViewerDBConnectionLabelProvider extends LabelProvider
		implements ITableLabelProvider {
	private ImportWebServiceOperationsPage page;
	public WebServiceViewerDBConnectionLabelProvider(ImportWebServiceOperationsPage page) {
		this.page = page;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		WebServiceOperationDescriptor operation = (WebServiceOperationDescriptor) element;
		// The connection is fetched for every column, but only columns 2 to 6 dereference it.
		MvConnectionDescriptor mvConnection = operation.getMvConnection();
		if(columnIndex == 0){
			return operation.getServiceName();
		}else if(columnIndex == 1){
			return operation.getName();
		}else if(columnIndex == 2){
			return mvConnection.getName();
		}else if(columnIndex == 3){
			return mvConnection.getUser();
		}else if(columnIndex == 4){
			// The stored password value is shown as it is. The one exception is a non-empty value
			// that TLUtil.decrypt turns into an empty string, which shows as a blank cell.
			String password = mvConnection.getPassword();
			if(password != null && password.length() > 0 && TLUtil.decrypt(password).length() == 0)
				password = "";
			return password;
		}else if(columnIndex == 5){
			return mvConnection.getHost();
		}else if(columnIndex == 6){
			return mvConnection.getPort();
		}else if(columnIndex == 7){
			// Delegates to the page, so this column shows the page's current status each time the
			// viewer asks for the text.
			return page.getConnectionStatus(operation);
		}
		return "";
	}

}
