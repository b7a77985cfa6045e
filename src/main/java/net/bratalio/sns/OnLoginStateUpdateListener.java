package net.bratalio.sns;

/**
 * Told when a network's login state may have changed; the state itself is read from SNSInfo.
 */
public interface OnLoginStateUpdateListener {

	void OnLoginStateUpdate();
}
