package opt.android.sdks.upgapp;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The application version.the version structure likes 1.2.0.0 ,we split
 * the string with "." to int values to make version compare
 */
public class AppVersion {

	// ****************fields*************************
	//the version without "."
	private List<Integer> versionArray = new ArrayList<Integer>();

	// ****************constructors*************************

	/**
	 * Initializes a new instance of the {@link AppVersion} class.
	 * @param versionName The version name likes 1.2.0.0
	 */
	public AppVersion(String versionName) {
		if (!TextUtils.isEmpty(versionName)) {
			// split() takes a regex, so an unescaped "." would match every character.
			String[] strs = versionName.split("\\."); // Watch out for the escape character
			List<Integer> array = new ArrayList<Integer>();
			if (strs != null && strs.length > 0) {
				 for (String str : strs) {
				 // Parts that are not integers are dropped, not read as 0, so "1.x.3" becomes 1.3.
				 try {
				 array.add(Integer.parseInt(str));
				 } catch (Exception e) {
				 // XXX: ignore the wrong param
				 }
				 }
			}
			// A null or empty name keeps the empty list, which reads as every part being 0.
			versionArray = array;
		}
	}

	/**
	 * Initializes a new instance of the {@link AppVersion} class.
	 *
	 * @param versionArray the version array
	 */
	public AppVersion(List<Integer>  versionArray) {
		// The list is kept as passed, not copied; a null list reads as having no parts.
		this.versionArray = versionArray;
	}

	// ****************public methods*************************
	public int getVersionPart(int partIndex) {
		// Any index outside the list reads as 0, so versions of different length compare cleanly:
		// 1.2 equals 1.2.0.
		if (versionArray != null && !versionArray.isEmpty() && partIndex >= 0 && partIndex < versionArray.size()) {
			return versionArray.get(partIndex);
		}
		return 0;
	}
	
	public int getVersionParts(){
		return versionArray == null ? 0 : versionArray.size();
	}
	
	public String getString(){
		String versionStr = "";
		if(versionArray != null && !versionArray.isEmpty()){
			for(int i = 0; i < versionArray.size(); i++){
				versionStr += String.valueOf(versionArray.get(i));
				if(i != versionArray.size() - 1){
					versionStr += ".";
				}
			}
		}
		return versionStr;
	}
}
