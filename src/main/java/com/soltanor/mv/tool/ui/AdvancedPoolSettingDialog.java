/*
 * A dialog that edits three connection pool integers: minimum connections, maximum connections and
 * idle timeout. The starting values come from the constructor and are written into text fields
 * when the dialog area is built. Each later edit runs valid(), which keeps OK disabled while any
 * check fails and passes each field's error decoration to NumericValidator. When OK is pressed,
 * the fields are parsed into the int fields, and callers read the results through the getters.
 */
package com.soltanor.mv.tool.ui;

import com.soltanor.mv.tool.validator.NumericValidator;

import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AdvancedPoolSettingDialog extends TitleAreaDialog {
	/**
	 * Holds one error decoration per text field, created in createControlDecoration and handed to
	 * NumericValidator by valid() so the marker appears on the field that failed.
	 */
	private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();

	/**
	 * These fields start as the constructor values; valid() rewrites min and max after the first
	 * range checks, and okPressed rewrites all three.
	 */
	private int minConnections;
	private int maxConnections;

	private int idleTimeout;

	private Text minConnectionsText;

	private Text maxConnectionsText;

	private Text idleTimeoutText;

	public AdvancedPoolSettingDialog(Shell parentShell,
			int minConnections, int maxConnections, int idleTimeout) {
		super(parentShell);
		this.minConnections = minConnections;
		this.maxConnections = maxConnections;
		this.idleTimeout = idleTimeout;
	}

	private void createControlDecoration(Control ctrl){
		ControlDecoration deco = new ControlDecoration(ctrl, SWT.TOP
				| SWT.LEFT);
		deco.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR)
		.getImage());
		// Starts hidden, so a field shows no error marker until validation reports one.
		deco.hide();
		decoratorMap.put(ctrl, deco);
	}

	 @Override
	protected Control createContents(Composite parent) {
			// The title and message are set only after super.createContents, which builds the
			// title area they are shown in.
			Control contents = super.createContents(parent);
			setMessage(Messages.AdvancedPoolSettingDialog_Description);
			setTitle(Messages.AdvancedPoolSettingDialog_Connection_Pool_Setting);
			getShell().setText(Messages.AdvancedPoolSettingDialog_Connection_Pool_Setting);
			return contents;
	}

	 @Override
	protected Control createDialogArea(Composite parent) {
		Composite res = (Composite) super.createDialogArea(parent);

		Composite inner = new Composite(res, SWT.NONE);
		GridLayoutFactory.swtDefaults().numColumns(2)
				.spacing(10, 5).generateLayout(inner);
		inner.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label lmin = new Label(inner, SWT.NONE);
		lmin.setText(Messages.Min_Connections);
		minConnectionsText = new Text(inner, SWT.BORDER);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		minConnectionsText.setLayoutData(gd);
		createControlDecoration(minConnectionsText);
		// The initial text is set before the listener is added, so building the area does not call
		// valid(), which uses the OK button and would fail if that button did not exist yet.
		minConnectionsText.setText(String.valueOf(minConnections));
		minConnectionsText.addModifyListener(new ModifyListener() {

			 @Override
			public void modifyText(ModifyEvent e) {
				valid();

			}
		});

		Label lmax = new Label(inner, SWT.NONE);
		lmax.setText(Messages.Max_Connections);
		maxConnectionsText = new Text(inner, SWT.BORDER);
		GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
		maxConnectionsText.setLayoutData(gd1);
		createControlDecoration(maxConnectionsText);
		maxConnectionsText.setText(String.valueOf(maxConnections));
		maxConnectionsText.addModifyListener(new ModifyListener() {

			 @Override
			public void modifyText(ModifyEvent e) {
				valid();

			}
		});

		Label lIdle = new Label(inner, SWT.NONE);
		lIdle.setText(Messages.Idle_Timeout);
		idleTimeoutText = new Text(inner, SWT.BORDER);
		GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
		idleTimeoutText.setLayoutData(gd2);
		createControlDecoration(idleTimeoutText);
		idleTimeoutText.setText(String.valueOf(idleTimeout));
		idleTimeoutText.addModifyListener(new ModifyListener() {

			 @Override
			public void modifyText(ModifyEvent e) {
				valid();
			}
		});

		return res;
	}

	public int getMinConnections() {
		return minConnections;
	}

	public int getMaxConnections() {
		return maxConnections;
	}

	public int getIdleTimeout() {
		return idleTimeout;
	}

	private boolean valid() {
		// OK is disabled first and re-enabled only at the end, so any failed check leaves it off.
		getButton(Dialog.OK).setEnabled(false);

		String strMin = minConnectionsText.getText();
		// The first pass checks min and max each against 0..65535 on its own, so the parseInt
		// calls below run only after both texts have passed that check.
		if (!NumericValidator.validateDialog(this,
				decoratorMap.get(minConnectionsText),
				Messages.Min_Connections, strMin, 0, 65535))
			return false;

		String strMax = maxConnectionsText.getText();
		if (!NumericValidator.validateDialog(this,
				decoratorMap.get(maxConnectionsText),
				Messages.Max_Connections, strMax, 0, 65535))
			return false;

		minConnections = Integer.parseInt(minConnectionsText.getText());
		maxConnections = Integer.parseInt(maxConnectionsText.getText());

		strMin = minConnectionsText.getText();
		// The second pass checks the pair against each other: min must lie in 0..max and max in
		// min..65535. For example, min 10 and max 5 fail here on the min field, because 10 is
		// above 5.
		if (!NumericValidator.validateDialog(this,
				decoratorMap.get(minConnectionsText),
				Messages.Min_Connections, strMin, 0,
				maxConnections))
			return false;

		strMax = maxConnectionsText.getText();
		if (!NumericValidator.validateDialog(this,
				decoratorMap.get(maxConnectionsText),
				Messages.Max_Connections, strMax,
				minConnections, 65535))
			return false;

		// The idle timeout is checked last against its own range; it is stored only in okPressed.
		String idleTimeout = idleTimeoutText.getText();
		if (!NumericValidator.validateDialog(this,
				decoratorMap.get(idleTimeoutText),
				Messages.Idle_Timeout, idleTimeout, 0, 65535))
			return false;

		getButton(Dialog.OK).setEnabled(true);
		return true;
	}

	 @Override
	protected void okPressed() {
		// Reads the final text of all three fields into the int fields before closing, so the
		// getters report what was entered.
		minConnections = Integer.parseInt(minConnectionsText.getText());
		maxConnections = Integer.parseInt(maxConnectionsText.getText());
		idleTimeout = Integer.parseInt(idleTimeoutText.getText());

		super.okPressed();
	}

}
