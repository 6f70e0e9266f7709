/*
 * Declares an empty public class with no fields or methods.
 */
package com.misavia.voice;

public class RealTimeAudioRecorder {

}
