// Plain stand-in of the map SDK: told how a navigation goes.
package com.skobbler.ngx.navigation;

public interface SKNavigationListener {

	void onUpdateNavigationState(SKNavigationState navigationState);

	void onViaPointReached(int index);

	void onVisualAdviceChanged(boolean firstVisualAdviceChanged, boolean secondVisualAdviceChanged, SKNavigationState navigationState);

	void onDestinationReached();

	void onReRoutingStarted();

	void onFreeDriveUpdated(String countryCode, String streetName, String referenceName, SKNavigationState.SKStreetType streetType,
			double currentSpeed, double speedLimit);

	void onSignalNewAdviceWithAudioFiles(String[] audioFiles, boolean specialSoundFile);

	void onSignalNewAdviceWithInstruction(String instruction);

	void onSpeedExceededWithAudioFiles(String[] adviceList, boolean speedExceeded);

	void onSpeedExceededWithInstruction(String instruction, boolean speedExceeded);

	void onTunnelEvent(boolean tunnelEntered);
}
