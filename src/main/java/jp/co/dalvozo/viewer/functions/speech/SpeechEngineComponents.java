/*
 * Plain holders for a speech engine's configuration: a type, its speakers, and a server address
 * with credentials. Each SpeakerComponents records an index, data file, gender and name. Gender
 * checks compare exactly with "Female" and "Male", so other spellings or case make both false, and
 * a null gender throws. toString prints the type and speakers but leaves out url, user and
 * password.
 */
package jp.co.dalvozo.viewer.functions.speech;

import java.util.Arrays;

public class SpeechEngineComponents {
	public String type = null;
	public SpeakerComponents[] speakers = null;
	public String url = null;
	public String user = null;
	public String password = null;
	
	public static class SpeakerComponents {
		final int index;
		final String dataFile;
		final String gender;
		final String name;

		public SpeakerComponents(int index, String dataFile, String gender, String name) {
			this.index = index;
			this.dataFile = dataFile;
			this.gender = gender;
			this.name = name;
		}

		public boolean isFemale() {
			return gender.equals("Female") ? true : false;
		}

		public boolean isMale() {
			return gender.equals("Male") ? true : false;
		}
		
		@Override
		public String toString() {
			return "{ index=" + index + ", name=" + name + ", dat=" + dataFile + ", gender=" + gender + " }";	
		}
	}
	
	@Override
	public String toString() {
		return "{ type=" + type + ", speakers=" + Arrays.toString(speakers) + " }";
	}
}
