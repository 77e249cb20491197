package kgs.sdk;

/* Part of the stand-in for the maker's browser SDK (kgs.sdk), written from its callers in TextPage. */
/** One group's setting: whether it is on. */
public class GroupSetting {
	public boolean enabled;
	public int limit;

	public GroupSetting(boolean enabled, int limit) {
		this.enabled = enabled;
		this.limit = limit;
	}
}
