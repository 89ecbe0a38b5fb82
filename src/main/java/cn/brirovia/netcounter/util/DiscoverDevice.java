/*
 * Probes known interface names through SystemConfig.isexist and remembers the first match for
 * cellular and the first for wifi.
 */
package cn.brirovia.netcounter.util;

class DiscoverDevice extends Device {

	private String cell = null;
	private String wifi = null;
	/**
	 * Array order is priority: the first name that exists wins, so rmnet0 is chosen over ppp0 when
	 * both exist.
	 */
	private final String[] CELL_INTERFACES = { "rmnet0", "rmnet1", "rmnet2",
			"rmnet3", "cdma_rmnet4", "pdp0", "ppp0" };
	private final String[] WIFI_INTERFACES = { "eth0", "tiwlan0", "wlan0",
			"athwlan0", "eth1" };

	@Override
	public String getcellphone() {
		// Only a found name is cached; while none exists, every call probes all names again.
		if (cell == null) {
			for (String dev : CELL_INTERFACES) {
				if (SystemConfig.isexist(dev)) {
					cell = dev;
					break;
				}
			}
		}
		return cell;
	}

	@Override
	public String getwifi() {
		if (wifi == null) {
			for (String dev : WIFI_INTERFACES) {
				if (SystemConfig.isexist(dev)) {
					wifi = dev;
					break;
				}
			}
		}
		return wifi;
	}

	@Override
	public synchronized String[] getDevicelist() {
		return super.getDevicelist();
	}

}
