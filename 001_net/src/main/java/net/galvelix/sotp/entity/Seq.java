/*
 * Shared synchronized counter for frame sequence numbers: returns 1 through 65535, then 0, then
 * starts again at 1.
 */
package net.galvelix.sotp.entity;

public class Seq {
	private static int seq ;

	public synchronized static int get(){
		seq = seq>=65535?0:++seq ;
		return seq ;
	}

}
