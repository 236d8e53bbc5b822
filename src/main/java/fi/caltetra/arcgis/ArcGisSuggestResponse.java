package fi.caltetra.arcgis;

/**
 * Gson target for one element of the suggest response's "suggestions" array, so field names must
 * match the JSON keys. magicKey identifies the suggestion in a later find request.
 */
public class ArcGisSuggestResponse {

	private String text = null;
	private String magicKey = null;
	private boolean isCollection = false;

	public String getText() {
		return text;
	}

	public String getMagicKey() {
		return magicKey;
	}

	@Override
	public String toString() {
		return "ArcGisSuggestResponse [text=" + text + ", magicKey="
				+ magicKey + ", isCollection=" + isCollection + "]";
	}

}
