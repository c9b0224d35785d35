/*
 * Dialog wrapper for editing one dynamic array of an operation, with a single page that holds the
 * grid. It seeds its text from the operation model and holds it in data. XML and JSON conversion,
 * the parser and saving are all delegated to that page. The page exists only after addPages has
 * run, so getXmlData, getJSON, getFormattedData, getParser and save must not be called before
 * then.
 */
package com.soltanor.mv.tool.ui;

import com.drabenix.server.dataobjects.mv.MVDynamicArrayDescriptor;
import com.soltanor.mv.tool.dataobjects.WebServiceProviderDescriptor;
import com.soltanor.mv.tool.editor.OperationModel;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class DynamicArrayInputWizard extends Wizard {
	/**
	 * Its name feeds the description built in setType, and the page reads it back through
	 * getDynamicArrayDescriptor.
	 */
	private final MVDynamicArrayDescriptor mvDynamicArrayDescriptor;
	private DynamicArrayInputSelectPage dynamicArrayInputSelectPage;

	private DynamicArrayEditLevel dynamicArrayEditLevel;
	private String description;
	
	private String data;
	private String xmlData;
    private OperationModel model;
    private boolean isJSON;
    private final WebServiceProviderDescriptor provider;

    /**
     * Model and descriptor must be non-null, since the constructor reads the model's current
     * dynamic array and setType reads the descriptor's name.
     */
    public DynamicArrayInputWizard(WebServiceProviderDescriptor provider, MVDynamicArrayDescriptor mvDynamicArrayDescriptor, OperationModel model, boolean isJSON) {
		this.provider = provider;
		this.mvDynamicArrayDescriptor = mvDynamicArrayDescriptor;
        this.model = model;
        this.data = model.getDynamicArray();
        this.isJSON = isJSON;
		setType();
	}

    @Override
	public void addPages() {
		// This is the only page, and the delegating getters below depend on this field being set.
		dynamicArrayInputSelectPage = new DynamicArrayInputSelectPage(this);
		addPage(dynamicArrayInputSelectPage);
	}

    @Override
    public String getWindowTitle() {
        return Messages.DynamicArrayEditor_Page_Title;
    }

    @Override
	public boolean performFinish() {
		return true;
	}

	/**
	 * Returning null for both directions disables Next and Back, so the dialog stays on its one
	 * page.
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		return null;
	}

	@Override
	public IWizardPage getPreviousPage(IWizardPage page) {
		return null;
	}

	/**
	 * Finish is always enabled, whatever state the page is in.
	 */
	@Override
	public boolean canFinish() {
		return true;
	}

	public DynamicArrayInputSelectPage getDynamicArrayInputSelectPage() {
		return dynamicArrayInputSelectPage;
	}

	public MVDynamicArrayDescriptor getDynamicArrayDescriptor() {
		return mvDynamicArrayDescriptor;
	}

	private void setType() {
		description = "";
		description = "Edit " + mvDynamicArrayDescriptor.getName() + " dynamic array"; //$NON-NLS-1$ //$NON-NLS-2$
		dynamicArrayEditLevel = DynamicArrayEditLevel.DynamicArray;
	}
	
	public DynamicArrayEditLevel getDynamicArrayEditLevel() {
		return dynamicArrayEditLevel;
	}
	
	public String getDescription() {
		return description;
	}

	public String getData() {
		return this.data;
	}
	
	/**
	 * JSON is flattened to one line by trimming and dropping newlines and tabs, so
	 * "{\n\t\"a\":1\n}" becomes "{\"a\":1}". XML is requested non-pretty instead.
	 */
	public String getFormattedData() {
		if (isJSON) {
			return getJSON().trim().replace("\n", "").replace("\t", "");
		} else {
			return getXmlData(false);
		}
	}

	/**
	 * Converts the current data string, not the page's grid, so call setData first if the grid has
	 * changed.
	 */
	public String getXmlData(boolean pretty) {
		return dynamicArrayInputSelectPage.toXml(this.data, pretty);
	}
	
	public String getJSON() {
		return dynamicArrayInputSelectPage.toJSON(this.data);
	}

	public void setData(String data) {
		this.data = data;
	}

	public void setXmlData(String xmlData) {
		this.xmlData = xmlData;
	}

	public DynamicArrayParser getParser() {
		return dynamicArrayInputSelectPage.getParser();
	}

	public WebServiceProviderDescriptor getProvider() {
		return provider;
	}

    public void save() {
        dynamicArrayInputSelectPage.save();
    }
    
    public boolean isJSON() {
    	return isJSON;
    }

    /**
     * Needs the model's part to be non-null.
     */
    public String getPartName() {
        return model.getPart().getName();
    }
}
