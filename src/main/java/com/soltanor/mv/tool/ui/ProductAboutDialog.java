/*
 * Extends the Eclipse About dialog so that its about text carries the installed product version.
 * createDialogArea builds the standard dialog and finds the first StyledText by a depth-first walk
 * of the composite tree. It then reads the version from InstallInfo.properties, one directory
 * above the install location, merges it into the text through Messages.ProductAboutDialog_Version,
 * and resizes the scrolled area to fit.
 */
package com.soltanor.mv.tool.ui;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.internal.ProductProperties;
import org.eclipse.ui.internal.dialogs.AboutDialog;

public class ProductAboutDialog extends AboutDialog {
    
    public ProductAboutDialog(Shell parentShell) {
        super(parentShell);
    }
    
    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite)super.createDialogArea(parent);
        
        // add version number
        StyledText styledTextControl = getStyledTextControl(composite);
        String aboutText = ProductProperties.getAboutText(Platform.getProduct());
		// Pick up version number from InstallInfo.properties, in the parent of the install directory
		String insallDirName = Platform.getInstallLocation().getURL().getFile();
		File p = new File(insallDirName);
		p = p.getParentFile();
		
		Properties props = new Properties();
		// A missing or unreadable file is ignored. props then stays empty, and the about text is
		// shown without a version.
		try (FileInputStream in = new FileInputStream(p.getAbsolutePath()+File.separator+"InstallInfo.properties")) { //$NON-NLS-1$
			props.load(in);
		} catch (IOException e1) {
		}
		
		String versionNumber = (String) props.get("INSTALLED_PRODUCT_VERSION_NUMBER"); //$NON-NLS-1$
		if (versionNumber != null)
			aboutText = NLS.bind(Messages.ProductAboutDialog_Version, aboutText, versionNumber);
     
        styledTextControl.setText(aboutText);
        // The about text sits in a ScrolledComposite sized to the product text alone: size it to the
        // text with the version, or the version line is cut off.
        ScrolledComposite scrolled = (ScrolledComposite) styledTextControl.getParent().getParent();
        scrolled.setMinHeight(styledTextControl.getParent().computeSize(400, SWT.DEFAULT).y);
        ((GridData) scrolled.getParent().getLayoutData()).heightHint = SWT.DEFAULT;
        
        return composite;
    }
    
    /**
     * Searches depth-first in child order and returns the first StyledText found, or null when the
     * tree holds none. createDialogArea relies on the base dialog containing one.
     */
    private StyledText getStyledTextControl(Composite composite) {
        if (composite instanceof StyledText) {
            return (StyledText)composite;
        }
        
        for(Control control : composite.getChildren()) {
            if (control instanceof Composite) {
                StyledText styledTextControl = getStyledTextControl((Composite)control);
                if (styledTextControl != null) {
                    return styledTextControl;
                }
            }
        }
        
        return null;
    }
}
