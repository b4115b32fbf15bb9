package com.pelvaza.cjycer;

/**
 * The settings that the update file sys_cer carries, one line each: the check modes, the version,
 * the notice and the notice URL. A line that does not parse throws and leaves its fields as they
 * were.
 */
public class Sysconfig {

	/**
	 * Sized by Constants.MarketNum, and anaCheckModel accepts only a line with exactly that many
	 * flags.
	 */
	public static boolean[] bCheckModeList = new boolean[Constants.MarketNum];

	public static int nCurVersion = 0;
	public static int nMinVersion = 0;
	public static String sShowVersion = "";
	public static String sAppUrl = "";

	// 0 no notice, 1 a notice, 2 a notice with a link
	public static int nNotifyType = 0;
	public static int nNotifyNo = 0;
	public static String sShowNotify = "";
	public static String sNotifyAppUrl = "";

	// b0,b1,...,b7
	public static void anaCheckModel(String s) throws Exception {
		String[] tmp = s.split(",");
		if (tmp.length != bCheckModeList.length) {
			throw new Exception("check mode line needs 8 flags: " + s);
		}
		// Parsed into a scratch array first, so one bad flag leaves bCheckModeList unchanged.
		boolean[] b = new boolean[tmp.length];
		for (int i = 0; i < tmp.length; i++) {
			String v = tmp[i].trim();
			// Only the exact lowercase words pass after trimming, so "TRUE" throws.
			if (!v.equals("true") && !v.equals("false")) {
				throw new Exception("not a flag: " + v);
			}
			b[i] = v.equals("true");
		}
		System.arraycopy(b, 0, bCheckModeList, 0, b.length);
	}

	// curVersion,minVersion,show text,app url; the text may hold commas
	public static void anaVersion(String s) throws Exception {
		String[] tmp = s.split(",", 3);
		// With at most 3 parts, commas in the text survive, and the last comma splits off the URL.
		// "12,10,Fixes, more,u" gives 12, 10, "Fixes, more" and "u".
		int n = tmp.length < 3 ? -1 : tmp[2].lastIndexOf(',');
		if (n < 0) {
			throw new Exception("version line needs 4 fields: " + s);
		}
		// Both numbers are parsed before any field is set, so a bad number changes nothing.
		int cur = Integer.parseInt(tmp[0].trim());
		int min = Integer.parseInt(tmp[1].trim());
		nCurVersion = cur;
		nMinVersion = min;
		// The show text is kept untrimmed, while the URL is trimmed.
		sShowVersion = tmp[2].substring(0, n);
		sAppUrl = tmp[2].substring(n + 1).trim();
	}

	// notifyType,notifyNo,notice text; the text may hold commas
	public static void anaNotify(String s) throws Exception {
		String[] tmp = s.split(",", 3);
		if (tmp.length < 3) {
			throw new Exception("notice line needs 3 fields: " + s);
		}
		// Parsed before assigning, so a bad number leaves all three fields as they were.
		int type = Integer.parseInt(tmp[0].trim());
		int no = Integer.parseInt(tmp[1].trim());
		nNotifyType = type;
		nNotifyNo = no;
		sShowNotify = tmp[2];
	}

	public static void anaNotifyURL(String s) throws Exception {
		// The whole line, trimmed, is taken without any check.
		sNotifyAppUrl = s.trim();
	}
}
