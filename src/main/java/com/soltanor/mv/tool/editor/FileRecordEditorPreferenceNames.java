package com.soltanor.mv.tool.editor;

/** 
 * @ClassName: FileRecordEditorPreferenceNames 
 * @Description Preference keys of the file record editor.
 */
public class FileRecordEditorPreferenceNames {
    
    /** Enable/disable the matching brackets. [boolean] */
    public final static String MATCHING_BRACKETS = "matchingBracets";

    /** The color used to display matching brackets. [color] */
    public final static String MATCHING_BRACKETS_COLOR = "matchingBracetsColor";
    
    
}
