/*
 * Shared column headings and choice lists used by the tool's table viewers. The label providers
 * map column index to array position, and AqlOutputSorter matches headings by their text.
 * Reordering or renaming an entry therefore changes which field a column shows or sorts. The
 * arrays are public, static and not final, so any code can replace them or change their contents.
 */
package com.soltanor.mv.tool.provider;

public class ViewerConstants {

	/**
	 * The positions match DynamicArrayLabelProvider: index 4, "Element", shows the association and
	 * index 5, "Sub Element", the sub-association.
	 */
	public static String[] DYNAMIC_ARRAY_COLUMN_NAMES = { "Name", "Attribute", "Data Type", "Type", "Element", "Sub Element" };

	/**
	 * The positions match SubroutineViewerLabelProvider; for example, index 5 holds the dynamic
	 * array name.
	 */
	public static String[] SUBROUTINE_COLUMN_NAMES = { "Arg#", "Name", "Usage", "Binding Mode", "Data Type", "Dynamic Array Name" };

	/**
	 * AqlOutputSorter compares against these exact strings, and AqlOutputLabelProvider uses the
	 * same positions. For example, index 3, "Attribute", sorts and shows the numeric attribute.
	 */
	public static String[] AQL_OUTPUT_COLUMN_NAMES = { "ID", "Substitute-ID", "Type", "Attribute", "Substitute-Header", "Conversion", "Correlative", "Justification",
			"Length" };

	public static String[] AQL_SELECTION_COLUMN_NAMES = { "Logical Operator", "Attribute Name", "Relational Operator", "Value" };

	public static String[] AQL_SORT_COLUMN_NAMES = { "Attribute Name", "Sort Order" };

	public static String[] AQL_LOGICAL_OPERATORS = { "AND", "OR" };

	public static String[] AQL_RELATIONAL_OPERATORS = { "<", "<=", "=", ">=", ">", "#" };

	public static String[] AQL_SORT_ORDERS = { "Ascending", "Descending", "Exploding", "Exploding Descending" };

	/**
	 * The positions match GroupLabelProvider: index 0 is the id and index 1 the description.
	 */
	public static String[] GROUP_VIEWER_COLUMN_NAMES = { "ID", "Description" };

	public static String[] URI_VIEWER_COLUMN_NAMES = { "Path", "HTTP Methods", "Groups" };
	
	public static String[] WEB_SERVICE_USER_COLUMN_NAMES = { "User ID", "User Name", "Group Membership" };

	public static String[] WEB_SERVICE_GROUP_COLUMN_NAMES = { "Group ID", "Description", "Users" };

	/**
	 * The positions match WebServiceExportViewerLabelProvider: the name is at index 0 and the
	 * endpoint at index 1.
	 */
	public static String[] WEB_SERVICE_EXPORT_COLUMN_NAMES = { "Name", "URL Endpoint" };

	public static String[] WEB_SERVICE_IMPORT_COLUMN_NAMES = { "Name", "Import Name", "URL Endpoint" };

	public static String[] WEB_SERVICE_PASTE_COLUMN_NAMES = { "Name", "URL Endpoint" };

	public static String[] WEB_SERVICE_IMPORT_OPERATION_COLUMN_NAMES = { "Import To", "Import From", "Resource/Operation" };

	public static String[] WEB_SERVICE_IMPORT_DBCONNECTION_COLUMN_NAMES = { "Service", "Operation", "MV Connection", "User ID", "Password", "Host Name", "Port",
			"Status" };
}
