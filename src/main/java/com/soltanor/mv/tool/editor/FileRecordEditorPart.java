package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.dataobjects.types.MvDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.DefaultCharacterPairMatcher;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.SourceViewerDecorationSupport;

/** 
 * @ClassName: FileRecordEditorPart 
 * @Description: This is the SWT editor part for file records.
 *   The TextEditor editor will contain the standard implementations of 
 *   Undo, Redo, Copy, Paste, Cut, etc. Its quite a powerful IDE text editor plugin.
 * 
 */
public class FileRecordEditorPart extends TextEditor {
    
	public static String EDITOR_ID = "com.soltanor.mv.tool.FileRecordEditor"; 
    
    private ProjectionSupport projectionSupport;

    private FileRecordUpdater recordUpdater;

    /**
     * Copied from the document provider during decoration setup and not refreshed when a later
     * input is loaded.
     */
    private MvDatabase type;

    
   
    public FileRecordEditorPart() {
        super();

        // need to have the type of bindings for the editor to support.  For example
        // we related the editor to the TextEditorScope. This loads bindings from preferences
        // for the eidtor such as the Ctrl-Space shortcut to the auto-complete dropdown.
        this.setKeyBindingScopes(new String[] { "org.eclipse.ui.textEditorScope" } );
        // The provider and viewer configuration must be set here, before the workbench creates the
        // part control.
        this.internal_init();
        
    }

    
    @Override
    protected void initializeEditor() {
        super.initializeEditor();
    }


    private void internal_init()
    {
        // set insert mode.
        this.configureInsertMode(SMART_INSERT, false);
        
        // configureSourceViewerDecorationSupport casts to this provider type, so it must stay a
        // FileRecordDocumentProvider.
        this.setDocumentProvider(new FileRecordDocumentProvider());
        
        // The configuration gets this editor so the completion processor can reach
        // getEditorSourceViewer.
        this.setSourceViewerConfiguration(new FileRecordSourceViewerConfiguration(this));
    }
        

    /**
     * 
     * @return MvDatabase type taken from the document provider.
     */
    public MvDatabase getDatabaseType() {
        return this.type;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.texteditor.AbstractTextEditor#configureSourceViewerDecorationSupport(org.eclipse.ui.texteditor.SourceViewerDecorationSupport)
     */
    @Override
    protected void configureSourceViewerDecorationSupport(SourceViewerDecorationSupport support)
    {
        // Snapshot of the provider's database type at the time decoration support is configured.
        this.type = ((FileRecordDocumentProvider)this.getDocumentProvider()).getDatabaseType();
        support.setCharacterPairMatcher(this.createCharacterPairMatcher());
        support.setMatchingCharacterPainterPreferenceKeys(FileRecordEditorPreferenceNames.MATCHING_BRACKETS,
        		FileRecordEditorPreferenceNames.MATCHING_BRACKETS_COLOR);
        
        super.configureSourceViewerDecorationSupport(support);
    }

    
    /** 
     * Brace matching facility.  Sets the FileRecord matching braces () and "".
     * 
     * @return ICharacterPairMatcher
     */
    private ICharacterPairMatcher createCharacterPairMatcher() {
        // Entries are open/close pairs: parentheses, and a double quote paired with itself.
        ICharacterPairMatcher ch = new DefaultCharacterPairMatcher(new char[] { '(', ')', '"', '"' });
        return ch;
    }
    
    
    protected void editorContextMenuAboutToShow(IMenuManager menu) {
        // need to register the edit menu items to this editor.
        this.addAction(menu, ActionFactory.UNDO.getId());
        this.addAction(menu, ActionFactory.REVERT.getId());
        this.addAction(menu, ActionFactory.SAVE.getId());
        menu.add(new Separator());

        this.addAction(menu, ActionFactory.CUT.getId());
        this.addAction(menu, ActionFactory.COPY.getId());
        this.addAction(menu, ActionFactory.PASTE.getId());
        menu.add(new Separator());
        this.addAction(menu, ActionFactory.SELECT_ALL.getId());
        
        
        
            
    }
    
    /**
     * Sets the editor input and sets up the partitions of the new document.
     */
    @Override
    protected void doSetInput(IEditorInput input) throws CoreException
    {
        // Before switching input, the old markers are removed and the updater is detached from the
        // old document.
        if (this.recordUpdater != null) {
            this.recordUpdater.removeMarkers();
            this.getSourceViewer().getDocument().removeDocumentListener(this.recordUpdater);
        }

        super.doSetInput(input);
        
        IDocumentProvider pr = this.getDocumentProvider();
        if (pr != null)
        {
            // Each new document gets the "__file_partitioning" partitioner, which content assist
            // relies on to skip comments and quotes.
            IDocument d = pr.getDocument(input);
            if (d != null)
            {
                (new FileRecordDocumentSetupParicipant()).setup(d);
            }
        }

        // The updater is reattached to the new document and rerun at once.
        if (this.recordUpdater != null) {
            this.getSourceViewer().getDocument().addDocumentListener(this.recordUpdater);
            this.recordUpdater.run();
        }
    }
        
    @Override
    public void dispose() {
        if (this.recordUpdater != null) {
            IPreferenceStore pref = this.getPreferenceStore();
            if (pref != null) {
                pref.removePropertyChangeListener(this.recordUpdater);
            }
            ISourceViewer sv = this.getSourceViewer();
            if (sv != null && sv.getDocument() != null) {
                sv.getDocument().removeDocumentListener(this.recordUpdater);
            }
        }
        super.dispose();
    }

    /**
     * Creates the updater only once. It must run after createPartControl because it needs the
     * viewer's document.
     */
    private void installPQLUpdater() {
        try
        {
            if (this.recordUpdater == null) {
                this.recordUpdater = new FileRecordUpdater(this);
                this.getSourceViewer().getDocument().addDocumentListener(this.recordUpdater);
                
                IPreferenceStore pref = this.getPreferenceStore();
                
                if (pref != null) {
                    // The updater also reacts to preference changes, not only to document edits.
                    pref.addPropertyChangeListener(this.recordUpdater);
                	}
                
                this.recordUpdater.run();
            	}
        }
        catch (Throwable e) {
        }
    }
    /**
     * Create the ancestor visual components.
     * Called by the workbench to create the control hierarchy in this part.
     */
    public void createPartControl(Composite parent) {
        super.createPartControl(parent);
        // This cast holds because createSourceViewer always returns a ProjectionViewer.
        ProjectionViewer sourceviewer = (ProjectionViewer) this.getSourceViewer();
        
        //install projection support. 
        this.projectionSupport = new ProjectionSupport(sourceviewer, this.getAnnotationAccess(), this.getSharedColors());
        this.projectionSupport.install();

        //turn projection mode on
        sourceviewer.doOperation(ProjectionViewer.TOGGLE);
        this.installPQLUpdater();
    
    }

    /**
     * Creates the source viewer for this editor
     */    
    protected ISourceViewer createSourceViewer(Composite parent,
            IVerticalRuler ruler, int styles) {
        ProjectionViewer v = new ProjectionViewer(parent, ruler,
                this.getOverviewRuler(), this.isOverviewRulerVisible(), styles);
        
        // ensure decoration support has been created and configured.
        this.getSourceViewerDecorationSupport(v);
        
        return v;       
    }

    
    /**
     * Process fold positions
     * @param positions
     */
    public void updateFoldingStructure(List<Position> positions) {
        
        Annotation[] annotations = new Annotation[positions.size()];
        
        // these items must be of type ProjectionAnnotation
       
        Map<ProjectionAnnotation, Position> annotationmap = new HashMap<ProjectionAnnotation, Position>();
        for (int i=0; i< positions.size(); i++) {
           
            ProjectionAnnotation annotation = new ProjectionAnnotation();
            annotationmap.put(annotation, (Position)positions.get(i));
            annotations[i] = annotation;
        }

    }
    

    /**
     * Returns the source viewer of the encapsulated text editor
     * @return the source viewer of this pane
     */
    public ISourceViewer getEditorSourceViewer() {
        // Public access to the protected getSourceViewer, used by the completion processor.
        return this.getSourceViewer();
    }    
}
