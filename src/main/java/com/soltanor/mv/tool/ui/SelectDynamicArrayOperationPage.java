package com.soltanor.mv.tool.ui;

import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;

/**
 * Wizard page used to select a MV element for add or delete operation
 *
 */
public class SelectDynamicArrayOperationPage extends WizardPage {
    /**
     * Keep track of controls and their error decorations
     */
    private HashMap<Control, ControlDecoration> decoratorMap = new HashMap<Control, ControlDecoration>();
    
    /**
     * Elements offered in the combo; must hold at least one entry, because createControl reads the
     * first one.
     */
    private final List<String> parts;
    private final boolean isAdd;
    private Combo mvCombo;
    private String selectedPart;
    
    /**
     * Create the page with proper title values
     * @param parts list of MV element
     * @param isAdd to determine if this is add or delete operation
     */
    public SelectDynamicArrayOperationPage(List<String> parts, boolean isAdd) {
        // The title string is used as the page name; the visible title is cleared below and the
        // description carries the prompt.
        super(Messages.DynamicArrayEditor_Page_Title);
        
        this.parts = parts;
        this.isAdd = isAdd;

        setTitle(""); //$NON-NLS-1$
        setDescription(Messages.DynamicArrayEditor_Select_Description + " " + 
                (isAdd ? Messages.DynamicArrayEditor_Select_Add : Messages.DynamicArrayEditor_Select_Delete));
    }
    
    /**
     * Create wizard page controls
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        setControl(composite);
        GridLayoutFactory.swtDefaults().numColumns(1).spacing(10, 5).generateLayout(composite);

        Group pGroup = new Group(composite, SWT.NONE);
        pGroup.setText(Messages.DynamicArrayEditor_Element);
        pGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        GridLayoutFactory.swtDefaults().numColumns(4).spacing(10, 5).generateLayout(pGroup);
        
        // Create all the controls used in this page and add listeners
        mvCombo = new Combo(pGroup, SWT.DROP_DOWN | SWT.READ_ONLY);
        
        mvCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // parts.get(0) on the next lines throws IndexOutOfBoundsException for an empty list.
        mvCombo.setItems(parts.toArray(new String[parts.size()]));
        mvCombo.setText(parts.get(0));
        // Preset to the first element because the selection listener only fires on a user change.
        // Without this, getSelectedPart would return null when the user accepts the default.
        selectedPart = parts.get(0);
        mvCombo.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                selectedPart = mvCombo.getText();
            }
        });        
        // The combo gets a hidden error marker that can be shown later for validation.
        createControlDecoration(mvCombo);
    }
    
    /**
     * Attach a hidden error decoration to the given control
     * @param control control to decorate
     */
    private void createControlDecoration(Control control) {
        // The error icon sits at the control's top-left corner and stays invisible until shown.
        ControlDecoration controlDecoration = new ControlDecoration(control, SWT.TOP | SWT.LEFT);
        controlDecoration.setImage(FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR).getImage());
        controlDecoration.hide();
        
        decoratorMap.put(control, controlDecoration);
    }
    
    /**
     * Return selected MV element
     * @return selected part
     */
    public String getSelectedPart() {
        return selectedPart;
    }
    
}
