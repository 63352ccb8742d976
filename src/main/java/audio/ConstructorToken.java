/*
 * Empty marker object; each recording pass adds one to the recorder's results list.
 */
package audio;

final class ConstructorToken {
	
	ConstructorToken(AudioRecorder rec) {
		
	}
	
}
