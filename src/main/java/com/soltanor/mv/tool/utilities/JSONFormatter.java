/*
 * Reflows a JSON string by putting a newline before each brace or bracket and prefixing characters
 * with spaces according to the current nesting depth, which every opening brace or bracket raises
 * and every closing one lowers.
 */
package com.soltanor.mv.tool.utilities;

public class JSONFormatter {
	 public static String format(String json) {
	        StringBuilder buf = new StringBuilder();
	        String spaces = "                    ";
	        int level = 0, length = json.length();

	        for (int i = 0; i < length; i++) {
	            char c = json.charAt(i);

	            switch (c) {
	                case '{':
	                    level++;
	                    buf.append("\n");
	                    break;
	                case '[':
	                    level++;
	                    buf.append("\n");
	                    break;
	                case '}':
	                    // Depth drops before the newline, so a closer lines up with its enclosing
	                    // level; an unbalanced closer can push level to zero or below, which the
	                    // level > 0 check turns into no padding.
	                    level--;
	                    buf.append("\n");
	                    break;
	                case ']':
	                    level--;
	                    buf.append("\n");
	                    break;
	                default:
	                    break;
	            }

	            if (level > 0) {
	                // Pads with level-1 spaces, capped at the 20-space string: level 1 gives none,
	                // level 3 gives two, level 25 gives twenty; the pad is appended before each
	                // character, not only after newlines.
	                buf.append(spaces.substring(0, level>spaces.length()?spaces.length():level-1));
	            }
	            buf.append(c);
	        }
	        return buf.toString();
	    }
}
