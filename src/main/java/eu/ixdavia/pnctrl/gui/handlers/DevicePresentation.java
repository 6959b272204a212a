package eu.ixdavia.pnctrl.gui.handlers;

public enum DevicePresentation {
	/* default, devices drawn with large icons */
	BIG_ICONS(0, Messages.devicePresentation0),
	/* devices drawn with small icons */
	SMALL_ICONS(1, Messages.devicePresentation1);

	/**
	 * An unknown index falls back to BIG_ICONS instead of failing.
	 */
	public static DevicePresentation getByIndex(int index) {
		for (DevicePresentation value : DevicePresentation.values()) {
			if (index == value.getIndex()) {
				return value;
			}
		}
		return BIG_ICONS;
	}

	private final String userText;
	private final int 	 userIndex;

	private DevicePresentation(int index, String text) {
		userText = text;
		userIndex = index;
	}

	public int getIndex() {
		return userIndex;
	}

	/**
	 * @return The label shown in the presentation combo.
	 */
	public String getName() {
		return userText;
	}
}
