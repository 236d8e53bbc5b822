/*
 * Gson model of a suggestion reply holding a "suggestions" array.
 */
package fi.caltetra.arcgis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArcGisResponseWrapper {

	private ArcGisSuggestResponse[] suggestions;

	public List<ArcGisSuggestResponse> getResultsAsList() {
		// A missing array gives a new empty list. Otherwise Arrays.asList returns a fixed-size
		// view backed by the array, on which add and remove throw UnsupportedOperationException.
		List<ArcGisSuggestResponse> list = suggestions == null ? new ArrayList<ArcGisSuggestResponse>() : Arrays.asList(suggestions);

		return list;
	}

	@Override
	public String toString() {
		// Prints the class name followed by each suggestion on its own line, or "null" when there
		// is no array.
		String ret = null;
		if (suggestions == null)
			ret = "null";
		else {
			StringBuilder sb = new StringBuilder();
			sb.append(""+getClass().getName());
			if (suggestions == null)
				ret = "null";
			else {
				int count = suggestions.length;

				for (int i = 0; i < count ; i++) {
					ArcGisSuggestResponse arc = suggestions[i];
					sb.append("\n"+arc.toString());
				}
				ret = sb.toString();
			}
		}
		return ret;
	}

}
