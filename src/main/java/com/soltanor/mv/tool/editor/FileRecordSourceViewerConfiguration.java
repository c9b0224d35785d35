/*
 * Connects the editor's source viewer to the partitioning built by FileRecordPartitionScanner.
 * Content assist, coloring and formatting all name FILE_PARTITIONING, and a non-incremental
 * reconciler recomputes folding for the editor. Default-type text is colored by FileRecordScanner,
 * which is chosen by the editor's database type. Comment and quote partitions are each painted in
 * a single color.
 */
package com.soltanor.mv.tool.editor;

import com.soltanor.mv.tool.provider.EditorColorProvider;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.contentassist.ContentAssistant;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.formatter.ContentFormatter;
import org.eclipse.jface.text.formatter.IContentFormatter;
import org.eclipse.jface.text.formatter.IFormattingStrategy;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.reconciler.MonoReconciler;
import org.eclipse.jface.text.rules.BufferedRuleBasedScanner;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

/**
 * Provides color highlight over MV file record code.
 */
public class FileRecordSourceViewerConfiguration extends
		SourceViewerConfiguration {

	private FileRecordEditorPart editor;

	public FileRecordSourceViewerConfiguration(FileRecordEditorPart editor) {

		this.editor = editor;

	}

	/**
	 * Defines all supported Assist Content types.
	 */
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer) {

		ContentAssistant assistant = new ContentAssistant();
		assistant
				.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
		// Two separate processor instances serve default text and quote partitions, so comment
		// partitions get no proposals.
		assistant.setContentAssistProcessor(new FileRecordCompletionProcessor(
				this.editor), IDocument.DEFAULT_CONTENT_TYPE);
		assistant.setContentAssistProcessor(new FileRecordCompletionProcessor(
				this.editor), FileRecordPartitionScanner.FILE_QUOTE);
		assistant.enableAutoActivation(true);
		// With auto-activation on, proposals pop up 500 ms after one of the processor's activation
		// characters is typed.
		assistant.setAutoActivationDelay(500);
		assistant.setProposalPopupOrientation(ContentAssistant.PROPOSAL_OVERLAY);
		assistant
				.setContextInformationPopupOrientation(ContentAssistant.CONTEXT_INFO_ABOVE);
		assistant
				.setContextInformationPopupBackground(EditorColorProvider
						.getInstance().getColor(
								EditorColorProvider.PQL_BACKGROUD_COLOR));
		// Auto-insert applies a lone proposal directly instead of showing the popup.
		assistant.enableAutoInsert(true);
		return assistant;
	}

	/**
	 * Defines default partition by its content type.
	 */
	public String getConfiguredDocumentPartitioning(
			ISourceViewer sourceViewer) {
		// This must match the partitioning the document's partitioner is registered under. The
		// assistant, presentation reconciler and formatter all pass it on, and FileRecordUpdater
		// queries content types by the same constant.
		return FileRecordPartitionScanner.FILE_PARTITIONING;
	}

	/**
	 * Defines content type partition.
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {

		// The viewer installs per-type services, such as the text hovers below, for each type
		// listed here.
		return FileRecordPartitionScanner.FILE_PARTITION_TYPES;

	}

	/**
	 * Defines display representation for content type partitions by defining
	 * Token to use in viewer for each content type.
	 */
	public IPresentationReconciler getPresentationReconciler(
			ISourceViewer sourceViewer) {

		EditorColorProvider colors = EditorColorProvider.getInstance();

		PresentationReconciler p = new PresentationReconciler();
		p
				.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));

		// Editor text presentation information retrieved with the help of
		// FileRecordScanner
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(
				new FileRecordScanner(this.editor.getDatabaseType()));

		// One instance serves as both damager and repairer. For the default type it rescans
		// damaged regions with the keyword scanner.
		p.setDamager(dr, IDocument.DEFAULT_CONTENT_TYPE);
		p.setRepairer(dr, IDocument.DEFAULT_CONTENT_TYPE);

		// Comment text presentation information
		dr = new DefaultDamagerRepairer(
				new SingleTokenScanner(new TextAttribute(colors
						.getColor(EditorColorProvider.PQL_MULTILINE_COMMENT_COLOR))));
		p.setDamager(dr, FileRecordPartitionScanner.FILE_MULTILINE_COMMENT);
		p.setRepairer(dr, FileRecordPartitionScanner.FILE_MULTILINE_COMMENT);

		dr = new DefaultDamagerRepairer(
				new SingleTokenScanner(new TextAttribute(colors
						.getColor(EditorColorProvider.PQL_COMMENT_COLOR))));
		p.setDamager(dr, FileRecordPartitionScanner.FILE_COMMENT);
		p.setRepairer(dr, FileRecordPartitionScanner.FILE_COMMENT);

		// Quote text presentation information
		dr = new DefaultDamagerRepairer(
				new SingleTokenScanner(new TextAttribute(colors
						.getColor(EditorColorProvider.PQL_QUOTE_COLOR))));
		p.setDamager(dr, FileRecordPartitionScanner.FILE_QUOTE);
		p.setRepairer(dr, FileRecordPartitionScanner.FILE_QUOTE);

		return p;
	}

	public IReconciler getReconciler(ISourceViewer sourceViewer) {

		FileRecordReconcilingStrategy strategy = new FileRecordReconcilingStrategy(
				this.editor);

		// The false flag makes the reconciler non-incremental, so the strategy gets the whole
		// document each time and rebuilds every folding position.
		return (IReconciler) new MonoReconciler(strategy, false);
	}

	public IContentFormatter getContentFormatter(ISourceViewer sourceViewer) {
		ContentFormatter contentFormatter = new ContentFormatter();
		// Only default-type partitions get the formatting strategy; comment and quote partitions
		// have none registered.
		contentFormatter.setDocumentPartitioning(FileRecordPartitionScanner.FILE_PARTITIONING);

		IFormattingStrategy formattingStrategy = new FileRecordFormattingStrategy();

		contentFormatter.setFormattingStrategy(formattingStrategy,
				IDocument.DEFAULT_CONTENT_TYPE);

		return contentFormatter;
	}

	/**
	 * Supplies the hover shown for annotations.
	 */
	public IAnnotationHover getAnnotationHover(ISourceViewer sourceViewer) {

		return new FileRecordAnnotationHover(sourceViewer);
	}

	/**
	 * RuleBasedScanner to display a particular content type partition using TextAttribute specified.
	 */
	static class SingleTokenScanner extends BufferedRuleBasedScanner {

		public SingleTokenScanner(TextAttribute attribute) {

			// With no rules, every character falls through to the default token, so the whole
			// partition is painted with this one attribute.
			setDefaultReturnToken(new Token(attribute));
		}
	}
	
	/**
	 * Defines hover tooltips showing the hovered text.
	 */
	public ITextHover getTextHover(ISourceViewer sourceViewer, String contentType) {
		// A new hover is made for each content type. The hover ignores the type and shows the same
		// kind of text for all.
		return new FileRecordTextHover(sourceViewer, contentType);
	}

}
