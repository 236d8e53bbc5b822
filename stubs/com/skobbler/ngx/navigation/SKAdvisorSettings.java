// Plain stand-in of the map SDK: where the spoken advices' configuration and sound files live, and
// which voice they use.
package com.skobbler.ngx.navigation;

public class SKAdvisorSettings {

	public enum SKAdvisorType { AUDIO_FILES }

	private String advisorConfigPath = null;
	private String resourcePath = null;
	private String advisorVoice = null;
	private SKAdvisorType advisorType = SKAdvisorType.AUDIO_FILES;

	public void setAdvisorConfigPath(String advisorConfigPath) {
		this.advisorConfigPath = advisorConfigPath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public void setAdvisorVoice(String advisorVoice) {
		this.advisorVoice = advisorVoice;
	}

	public void setAdvisorType(SKAdvisorType advisorType) {
		this.advisorType = advisorType;
	}
}
