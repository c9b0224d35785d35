package com.soltanor.mv.tool.editor;

/**
 * A code template offered by content assist in the file record editor, for example a FOR...NEXT
 * loop. The pattern uses the ${name} variables of Eclipse templates; the type names the
 * template's context type.
 */
public class FileRecordTemplate {

	private String name;

	private String type;

	private String description;

	private String pattern;

	public FileRecordTemplate(String name, String type, String description, String pattern) {
		this.name = name;
		this.type = type;
		this.description = description;
		this.pattern = pattern;
	}

	/**
	 * The word the template is proposed for.
	 */
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getPattern() {
		return pattern;
	}
}
