/*
 * A callback that receives the package name and activity name of each activity about to start.
 */
package com.IxreRex;

public interface ActivityStartingListener {
	public void onActivityStarting(String packageName, String activityName);
}
